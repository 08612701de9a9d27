/*
 * Edits a node's x, y, width and height through four unbounded spinners. setModel copies the
 * node's fields in. Accepting writes the values back into the same node object and closes; cancel
 * leaves the node untouched.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import zaldetra.lang.Lang;
import zaldetra.swing.PDNodeView;

/**
 * Posicion y tamaño de un corte o imagen, en puntos PDF.
 */
public class NodeDialog extends Dialogo {

    private PDNodeView model;
    final JSpinner spnX = spinner(0.0, null, 1.0);
    final JSpinner spnY = spinner(0.0, null, 1.0);
    final JSpinner spnAncho = spinner(0.0, null, 1.0);
    final JSpinner spnAlto = spinner(0.0, null, 1.0);

    public NodeDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("nodo.titulo"));
        JPanel p = new JPanel(new GridBagLayout());
        fila(p, "nodo.x", spnX);
        fila(p, "nodo.y", spnY);
        fila(p, "nodo.ancho", spnAncho);
        fila(p, "nodo.alto", spnAlto);
        add(p);
        add(botones("aceptar", true), BorderLayout.SOUTH);
    }

    public void setModel(PDNodeView node) {
        model = node;
        // Floats are widened to double to match the Double values the spinners were created with.
        spnX.setValue((double) node.x);
        spnY.setValue((double) node.y);
        spnAncho.setValue((double) node.width);
        spnAlto.setValue((double) node.height);
    }

    @Override
    protected void aceptar() {
        // Without a model the dialog still closes as accepted.
        if (model != null) {
            model.x = valor(spnX);
            model.y = valor(spnY);
            model.width = valor(spnAncho);
            model.height = valor(spnAlto);
        }
        super.aceptar();
    }
}
