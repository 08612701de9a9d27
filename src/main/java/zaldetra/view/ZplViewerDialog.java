/*
 * A debug preview that turns ZPL typed into a text area into an image. The text is written to a
 * cache file and sent through Zpl's api, which writes a PDF. Page 0 of that PDF is rendered at 72
 * DPI into a label beside the editor. The accept button redraws without closing the dialog, so the
 * text can be edited and previewed again and again. Any failure is shown as an error dialog.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.lib.Archivo;
import zaldetra.lib.SwingUtil;
import zaldetra.model.Zpl;

/**
 * Visor ZPL (modo debug): el texto ZPL se manda a ZplViewer y se muestra la primera etiqueta.
 */
public class ZplViewerDialog extends Dialogo {

    /**
     * Starts with a one-label sample, so a preview works without typing anything.
     */
    final JTextArea txtZpl = new JTextArea("^XA\n^FO50,50^FDHola^FS\n^XZ", 12, 30);
    final JLabel lblEtiqueta = new JLabel();

    public ZplViewerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("zpl.titulo"));
        JScrollPane vista = new JScrollPane(lblEtiqueta);
        // Only the preferred size is fixed; a larger rendered label scrolls inside this pane.
        vista.setPreferredSize(new Dimension(420, 560));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(txtZpl), vista));
        add(botones("zpl.ver", true), BorderLayout.SOUTH);
    }

    /** Dibuja el texto y deja el dialogo abierto. */
    @Override
    protected void aceptar() {
        // Both files have fixed names in the cache folder, so each preview overwrites the files
        // from the previous one.
        File zpl = Archivo.file(Conf.PATH_CACHE, "visor.zpl");
        File pdf = Archivo.file(Conf.PATH_CACHE, "visor.pdf");
        try {
            Archivo.write(zpl, txtZpl.getText());
            new Zpl().api().requestToFile(zpl, pdf);
            try (PDDocument doc = PDDocument.load(pdf)) {
                // At 72 DPI one PDF point becomes one pixel. Only page 0, the first label, is
                // drawn.
                lblEtiqueta.setIcon(new ImageIcon(new PDFRenderer(doc).renderImageWithDPI(0, 72)));
            }
        } catch (Exception e) {
            // Any exception from writing, requesting or rendering ends up here before setIcon, so
            // the previous image stays on screen.
            SwingUtil.mostrar_error(this, e);
        }
    }
}
