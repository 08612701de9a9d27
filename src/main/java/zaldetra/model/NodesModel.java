/*
 * Exposes the linked template's cut and image lists as Swing list models that edit those same
 * lists in place, so every change made through them lands in the template. Each add, remove or
 * content change fires the matching list event to the listeners registered on both models.
 * setTemplate must be called before the models hold anything, and fireContentsChanged sends a node
 * to the model of its type.
 */
package zaldetra.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataListener;

import zaldetra.swing.PDNodeView;

/**
 * Cortes e imagenes de la plantilla enlazada, como modelos de lista; cada cambio
 * llega a los escuchas (la ventana guarda las plantillas).
 */
public class NodesModel {

    public final Nodos<PdfCut> cuts = new Nodos<>();
    public final Nodos<PdfImg> images = new Nodos<>();
    /**
     * Assigning this field directly does not re-point the lists; only setTemplate does.
     */
    public PdfTemplate template;

    public void addListDataListener(ListDataListener l) {
        // One listener receives the events of both models.
        cuts.addListDataListener(l);
        images.addListDataListener(l);
    }

    public void setTemplate(PdfTemplate template) {
        this.template = template;
        // The template's lists are shared, not copied, so edits through the models change
        // template.cuts and template.images.
        cuts.setLista(template.cuts);
        images.setLista(template.images);
    }

    public void fireContentsChanged(PDNodeView node) {
        // Any node that is not a PdfImg is treated as a cut.
        if (node instanceof PdfImg) {
            images.fireContentsChanged(node);
        } else {
            cuts.fireContentsChanged(node);
        }
    }

    public static class Nodos<T> extends AbstractListModel<T> {

        /**
         * This starts as an empty list until setLista replaces it.
         */
        private List<T> lista = new ArrayList<>();

        void setLista(List<T> lista) {
            this.lista = lista;
            fireContentsChanged(null);
        }

        @Override
        public int getSize() {
            return lista.size();
        }

        @Override
        public T getElementAt(int index) {
            return lista.get(index);
        }

        public T get(int index) {
            return lista.get(index);
        }

        public boolean isEmpty() {
            return lista.isEmpty();
        }

        public int indexOf(Object node) {
            return lista.indexOf(node);
        }

        public void add(T node) {
            lista.add(node);
            // The node is appended, so the event covers only the last index.
            fireIntervalAdded(this, lista.size() - 1, lista.size() - 1);
        }

        public void remove(int index) {
            lista.remove(index);
            fireIntervalRemoved(this, index, index);
        }

        /** Con null avisa de toda la lista. */
        public void fireContentsChanged(Object node) {
            // A null node, or one not in the list, gives -1, and the event then covers the whole
            // list: three items give 0 to 2, and an empty list gives 0 to 0.
            int i = lista.indexOf(node);
            fireContentsChanged(this, Math.max(i, 0), i < 0 ? Math.max(lista.size() - 1, 0) : i);
        }
    }
}
