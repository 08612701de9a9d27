/*
 * Shows rendered PDF pages stacked vertically in a scrollable canvas and lets the user draw, move,
 * resize and focus rectangular cut and image nodes held by a NodesModel. Pages arrive through
 * addPage and are kept in a lock-guarded list that other code reads through snapshots. Painting,
 * hit-testing and scrolling all place each page with origen. Node coordinates are relative to a
 * page's top-left corner, and every node is painted on every page. The Raton listener keeps
 * press-drag-release state, edits node fields directly and reports changes to the model, whose
 * list listeners repaint the canvas; without setModel no mouse editing happens.
 */
package zaldetra.swing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.pdfbox.pdmodel.PDPage;

import zaldetra.lang.Lang;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;

public class PDPanelView extends JPanel {

    public boolean crear_cut_default = true;

    /**
     * GAP is the pixel spacing between pages and around the canvas edge; ASA is how near, in
     * pixels on each axis, a point must be to a node's bottom-right corner to grab it for
     * resizing.
     */
    private static final int GAP = 10, ASA = 8;
    private static final Color C_CORTE = new Color(220, 30, 30), C_IMG = new Color(30, 90, 220),
            C_FOCO = new Color(255, 140, 0), C_RANGO = new Color(0, 120, 215);

    /**
     * Guarded by its own monitor, since addPage and clearPages synchronize on it; readers iterate
     * copia snapshots. Entries stay in ascending y because addPage only appends below the last
     * one.
     */
    private final List<Pagina> paginas = new ArrayList<>();
    private final JButton btnAbrir = new JButton(Lang.getIcon("open_file-24.png"));
    private final JButton btnImprimir = new JButton(Lang.getIcon("printer_24.png"));
    private final Lienzo lienzo = new Lienzo();
    private NodesModel model;
    /**
     * Node drawn with the orange frame and resize handle; marco compares it by identity.
     */
    private PDNodeView foco;

    /**
     * One rendered page: its number, source PDF page, raster and y, its top edge on the canvas.
     * enRango is set by paintBorde and decides whether pages returns it.
     */
    private static class Pagina {
        final int numero, y;
        final PDPage page;
        final BufferedImage imagen;
        volatile boolean enRango = true;

        Pagina(int numero, PDPage page, BufferedImage imagen, int y) {
            this.numero = numero;
            this.page = page;
            this.imagen = imagen;
            this.y = y;
        }
    }

    public PDPanelView() {
        super(new BorderLayout());
        JToolBar barra = new JToolBar();
        barra.setFloatable(false);
        barra.setOpaque(false);
        btnAbrir.addActionListener(this::openFileActionPerformed);
        btnImprimir.addActionListener(this::toPrintActionPerformed);
        barra.add(btnAbrir);
        barra.add(btnImprimir);
        add(barra, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(lienzo);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        scroll.getHorizontalScrollBar().setUnitIncrement(16);
        add(scroll, BorderLayout.CENTER);
        // A single Raton handles presses, releases, drags and moves, so gesture state survives
        // between events; it must be the canvas's first mouse listener because Lienzo.raton
        // fetches index 0.
        Raton raton = new Raton();
        lienzo.addMouseListener(raton);
        lienzo.addMouseMotionListener(raton);
    }

    public void openFileActionPerformed(ActionEvent evt) {
    }

    public void toPrintActionPerformed(ActionEvent evt) {
    }

    public void openMenu(Point locationOnScreen, PdfCut cut) {
    }

    public void openMenu(Point locationOnScreen, PdfImg img) {
    }

    public void enabledOpenButton(boolean b) {
        btnAbrir.setEnabled(b);
    }

    public void enabledTopButtons(boolean b) {
        btnImprimir.setEnabled(b);
    }

    /**
     * One listener on both cuts and images repaints on any add, remove or change, so model edits
     * made elsewhere show up without explicit repaints.
     */
    public void setModel(NodesModel model) {
        this.model = model;
        ListDataListener l = new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                lienzo.repaint();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                lienzo.repaint();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                lienzo.repaint();
            }
        };
        model.cuts.addListDataListener(l);
        model.images.addListDataListener(l);
        lienzo.repaint();
    }

    /**
     * Notifies the cuts list's listeners, which repaint, for callers that changed node fields
     * directly.
     */
    public void nodosCambiados() {
        if (model != null) model.cuts.fireContentsChanged(null);
        lienzo.repaint();
    }

    public void clearPages() {
        synchronized (paginas) {
            paginas.clear();
        }
        actualizar();
    }

    /**
     * Each page goes GAP below the previous one: with GAP 10 and a first page 800 high, the first
     * gets y 10 and the second y 820. Layout follows call order, not numero.
     */
    public void addPage(int numero, PDPage page, BufferedImage imagen) {
        synchronized (paginas) {
            int y = GAP;
            if (!paginas.isEmpty()) {
                Pagina u = paginas.get(paginas.size() - 1);
                y = u.y + u.imagen.getHeight() + GAP;
            }
            paginas.add(new Pagina(numero, page, imagen, y));
        }
        actualizar();
    }

    /**
     * Range is desde through hasta inclusive; hasta of zero or less leaves it open above, so desde
     * 3, hasta 0 keeps page 3 and every later page.
     */
    public void paintBorde(int desde, int hasta) {
        for (Pagina p : copia()) {
            p.enRango = p.numero >= desde && (hasta <= 0 || p.numero <= hasta);
        }
        lienzo.repaint();
    }

    public List<PDPage> pages() {
        List<PDPage> lista = new ArrayList<>();
        for (Pagina p : copia()) {
            if (p.enRango) lista.add(p.page);
        }
        return lista;
    }

    public void requestFocusCut(int index) {
        if (model != null && index >= 0 && index < model.cuts.getSize()) enfocar(model.cuts.get(index));
    }

    public void requestFocusImg(int index) {
        if (model != null && index >= 0 && index < model.images.getSize()) enfocar(model.images.get(index));
    }

    /**
     * The copy keeps the size and sits directly below: a cut at y 50, height 100 yields one at y
     * 150. Adding it triggers the repaint listener.
     */
    public void duplicateCutDown(PdfCut cut) {
        if (model != null && cut != null) {
            model.cuts.add(new PdfCut(cut.x, cut.y + cut.height, cut.width, cut.height));
        }
    }

    public void addPicture(File file) throws IOException {
        BufferedImage img = ImageIO.read(file);
        // ImageIO.read returns null for formats it cannot read, so that case becomes an
        // IOException.
        if (img == null) throw new IOException("Imagen no valida: " + file);
        float w = img.getWidth(), h = img.getHeight();
        List<Pagina> lista = copia();
        // Images wider than the first page are scaled to its width keeping the aspect ratio:
        // 1200x600 on a 600-wide page becomes 600x300. Narrower images, or no pages at all, keep
        // their own size.
        if (!lista.isEmpty()) {
            float ancho = lista.get(0).imagen.getWidth();
            if (w > ancho) {
                h = h * ancho / w;
                w = ancho;
            }
        }
        if (model != null) model.images.add(new PdfImg(file, w, h));
    }

    /**
     * Scrolling uses the first page's origin, since node coordinates are page-relative, and pads
     * the node's rectangle by GAP on each side.
     */
    private void enfocar(PDNodeView n) {
        foco = n;
        lienzo.repaint();
        List<Pagina> lista = copia();
        if (!lista.isEmpty()) {
            Point o = origen(lista.get(0));
            lienzo.scrollRectToVisible(new Rectangle(o.x + (int) n.x - GAP, o.y + (int) n.y - GAP,
                    (int) n.width + 2 * GAP, (int) n.height + 2 * GAP));
        }
    }

    private List<Pagina> copia() {
        synchronized (paginas) {
            return new ArrayList<>(paginas);
        }
    }

    private void actualizar() {
        lienzo.revalidate();
        lienzo.repaint();
    }

    /**
     * Centers the page horizontally but never closer than GAP to the left edge; it depends on the
     * current canvas width, so it is recomputed on each call.
     */
    private Point origen(Pagina p) {
        return new Point(Math.max(GAP, (lienzo.getWidth() - p.imagen.getWidth()) / 2), p.y);
    }

    private Pagina paginaEn(Point pt) {
        for (Pagina p : copia()) {
            Point o = origen(p);
            if (new Rectangle(o.x, o.y, p.imagen.getWidth(), p.imagen.getHeight()).contains(pt)) return p;
        }
        return null;
    }

    /**
     * True within ASA pixels on both axes of the bottom-right corner, even just outside the node:
     * for x 100 and width 50 any x from 142 to 158 qualifies.
     */
    private static boolean enEsquina(PDNodeView n, float x, float y) {
        return Math.abs(x - (n.x + n.width)) <= ASA && Math.abs(y - (n.y + n.height)) <= ASA;
    }

    /**
     * Walks from the end so later nodes win, and a corner hit counts before the bounds test. Needs
     * a non-null model; callers only reach it after activo has checked that.
     */
    private PDNodeView nodoEn(float x, float y) {
        List<PDNodeView> nodos = nodos();
        for (int i = nodos.size() - 1; i >= 0; i--) {
            PDNodeView n = nodos.get(i);
            if (enEsquina(n, x, y) || n.bounds().contains(x, y)) return n;
        }
        return null;
    }

    /** Cortes primero e imagenes despues: el ultimo es el de arriba. */
    private List<PDNodeView> nodos() {
        List<PDNodeView> l = new ArrayList<>();
        for (int i = 0; i < model.cuts.getSize(); i++) l.add(model.cuts.get(i));
        for (int i = 0; i < model.images.getSize(); i++) l.add(model.images.get(i));
        return l;
    }

    private class Lienzo extends JComponent {

        private Rectangle nuevo;

        @Override
        public Dimension getPreferredSize() {
            // Width is the widest page plus GAP on each side; height is the last page's bottom
            // plus GAP, since entries are ordered by y. With no pages it is 20 by 10.
            int w = 0, h = 0;
            for (Pagina p : copia()) {
                w = Math.max(w, p.imagen.getWidth());
                h = p.y + p.imagen.getHeight();
            }
            return new Dimension(w + 2 * GAP, h + GAP);
        }

        @Override
        protected void paintComponent(Graphics g0) {
            // A copy keeps the hints, colors and strokes set here from leaking into the caller's
            // Graphics.
            Graphics2D g = (Graphics2D) g0.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            Rectangle clip = g.getClipBounds();
            for (Pagina p : copia()) {
                Point o = origen(p);
                int w = p.imagen.getWidth(), h = p.imagen.getHeight();
                // Skips pages whose rectangle, widened by GAP to cover border and number, misses
                // the repaint clip.
                if (clip != null && !clip.intersects(o.x - GAP, o.y - GAP, w + 2 * GAP, h + 2 * GAP)) continue;
                g.drawImage(p.imagen, o.x, o.y, null);
                if (p.enRango) {
                    g.setColor(C_RANGO);
                    g.setStroke(new BasicStroke(3));
                    g.drawRect(o.x - 3, o.y - 3, w + 5, h + 5);
                } else {
                    // Out-of-range pages get a translucent white wash and a thin grey outline
                    // instead of the blue border.
                    g.setColor(new Color(255, 255, 255, 140));
                    g.fillRect(o.x, o.y, w, h);
                    g.setColor(Color.GRAY);
                    g.setStroke(new BasicStroke(1));
                    g.drawRect(o.x - 1, o.y - 1, w + 1, h + 1);
                }
                // Translated to the page origin and clipped to the page, so nodes paint in page
                // coordinates and repeat on every page.
                Graphics2D gp = (Graphics2D) g.create(o.x, o.y, w, h);
                pintarNodos(gp);
                // The rectangle being drawn appears only on the page where the drag started.
                if (nuevo != null && p == raton().pagina) {
                    gp.setColor(C_CORTE);
                    gp.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{4, 4}, 0));
                    gp.draw(nuevo);
                }
                gp.dispose();
                g.setColor(Color.DARK_GRAY);
                g.drawString(String.valueOf(p.numero), o.x + w + 4, o.y + 12);
            }
            g.dispose();
        }

        private void pintarNodos(Graphics2D g) {
            if (model == null) return;
            // Images are painted before cut frames, so cut frames appear above images.
            for (int i = 0; i < model.images.getSize(); i++) {
                PdfImg img = model.images.get(i);
                Rectangle r = img.bounds().getBounds();
                try {
                    Graphics2D gi = (Graphics2D) g.create();
                    // Clamped to 0 to 1, the range AlphaComposite.getInstance accepts.
                    gi.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                            Math.max(0f, Math.min(1f, img.opacidad))));
                    gi.drawImage(img.imagen(), r.x, r.y, r.width, r.height, null);
                    gi.dispose();
                } catch (IOException e) {
                    // An image that cannot be loaded is shown as a grey box with a cross.
                    g.setColor(new Color(200, 200, 200, 160));
                    g.fill(r);
                    g.setColor(Color.GRAY);
                    g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
                    g.drawLine(r.x + r.width, r.y, r.x, r.y + r.height);
                }
                marco(g, img, C_IMG, null);
            }
            for (int i = 0; i < model.cuts.getSize(); i++) {
                // Cuts are labeled with their 1-based list position.
                marco(g, model.cuts.get(i), C_CORTE, String.valueOf(i + 1));
            }
        }

        /**
         * Focused nodes get a 2-pixel orange frame and an 8-pixel square centered on the
         * bottom-right corner; texto, when given, is drawn white on a tab filled with the frame
         * color.
         */
        private void marco(Graphics2D g, PDNodeView n, Color c, String texto) {
            boolean f = n == foco;
            Rectangle r = n.bounds().getBounds();
            g.setColor(f ? C_FOCO : c);
            g.setStroke(new BasicStroke(f ? 2 : 1));
            g.draw(r);
            if (f) g.fillRect(r.x + r.width - 4, r.y + r.height - 4, 8, 8);
            if (texto != null) {
                int tw = g.getFontMetrics().stringWidth(texto) + 6;
                g.fillRect(r.x, r.y, tw, 15);
                g.setColor(Color.WHITE);
                g.drawString(texto, r.x + 3, r.y + 12);
            }
        }

        private Raton raton() {
            return (Raton) getMouseListeners()[0];
        }
    }

    /**
     * Carries one gesture: pagina is the start page, nodo the grabbed node, inicio the press point
     * in page coordinates, and ox, oy, ow, oh the node's geometry at press.
     */
    private class Raton extends MouseAdapter {

        Pagina pagina;
        private PDNodeView nodo;
        private boolean redimensionar, menu;
        private Point inicio;
        private float ox, oy, ow, oh;

        private boolean activo() {
            return isEnabled() && model != null;
        }

        private Point relativo(Pagina p, Point pt) {
            Point o = origen(p);
            return new Point(pt.x - o.x, pt.y - o.y);
        }

        /**
         * Focuses the node under the point and opens its menu at the screen position; returns
         * false when the point misses every page or node.
         */
        private boolean abrirMenu(MouseEvent e) {
            Pagina p = paginaEn(e.getPoint());
            if (p == null) return false;
            Point r = relativo(p, e.getPoint());
            PDNodeView n = nodoEn(r.x, r.y);
            if (n == null) return false;
            foco = n;
            lienzo.repaint();
            Point s = e.getPoint();
            SwingUtilities.convertPointToScreen(s, lienzo);
            if (n instanceof PdfImg) openMenu(s, (PdfImg) n);
            else openMenu(s, (PdfCut) n);
            return true;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Remembers whether the press opened a menu, so release does not open it again.
            menu = false;
            if (!activo()) return;
            // The platform popup trigger or a right click opens the node menu and ends the gesture
            // without a drag.
            if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                menu = true;
                abrirMenu(e);
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e)) return;
            pagina = paginaEn(e.getPoint());
            if (pagina == null) return;
            inicio = relativo(pagina, e.getPoint());
            nodo = nodoEn(inicio.x, inicio.y);
            // Geometry at press lets drags apply offsets from it and lets release detect a change;
            // a press in the corner zone resizes instead of moving.
            if (nodo != null) {
                redimensionar = enEsquina(nodo, inicio.x, inicio.y);
                ox = nodo.x;
                oy = nodo.y;
                ow = nodo.width;
                oh = nodo.height;
                foco = nodo;
            } else {
                // A press on empty page area starts a zero-size rectangle for a new cut.
                lienzo.nuevo = new Rectangle(inicio);
            }
            lienzo.repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (pagina == null || !activo()) return;
            Point r = relativo(pagina, e.getPoint());
            // Offsets are measured from the press point, not the previous event, so rounding does
            // not accumulate.
            int dx = r.x - inicio.x, dy = r.y - inicio.y;
            if (nodo != null) {
                if (redimensionar) {
                    nodo.width = Math.max(1, ow + dx);
                    nodo.height = Math.max(1, oh + dy);
                } else {
                    nodo.x = ox + dx;
                    nodo.y = oy + dy;
                }
            } else if (lienzo.nuevo != null) {
                // setFrameFromDiagonal normalizes the corners, so dragging up or left still gives
                // positive width and height.
                lienzo.nuevo.setFrameFromDiagonal(inicio, r);
            }
            lienzo.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Where the popup trigger arrives on release, the menu opens here unless the press
            // already opened it.
            if (activo() && !menu && e.isPopupTrigger()) {
                abrirMenu(e);
            } else if (activo() && pagina != null) {
                if (nodo != null) {
                    // The model is notified only if the node actually changed, so a plain click
                    // fires nothing.
                    if (nodo.x != ox || nodo.y != oy || nodo.width != ow || nodo.height != oh) {
                        model.fireContentsChanged(nodo);
                    }
                } else {
                    Rectangle r = lienzo.nuevo;
                    // Rectangles of 5 pixels or less on a side are dropped, so a click adds no
                    // cut. Focus is set before adding so the listener's repaint already shows the
                    // new cut highlighted.
                    if (r != null && r.width > 5 && r.height > 5) {
                        PdfCut cut = new PdfCut(r.x, r.y, r.width, r.height);
                        foco = cut;
                        model.cuts.add(cut);
                    }
                }
            }
            // State is reset whatever the outcome, menu gestures included.
            pagina = null;
            nodo = null;
            lienzo.nuevo = null;
            lienzo.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            int c = Cursor.DEFAULT_CURSOR;
            Pagina p = activo() ? paginaEn(e.getPoint()) : null;
            if (p != null) {
                Point r = relativo(p, e.getPoint());
                PDNodeView n = nodoEn(r.x, r.y);
                // Crosshair over empty page area, resize arrow over a corner zone, move cursor
                // over a node; the default elsewhere or when inactive.
                c = n == null ? Cursor.CROSSHAIR_CURSOR
                        : enEsquina(n, r.x, r.y) ? Cursor.SE_RESIZE_CURSOR : Cursor.MOVE_CURSOR;
            }
            lienzo.setCursor(Cursor.getPredefinedCursor(c));
        }
    }
}
