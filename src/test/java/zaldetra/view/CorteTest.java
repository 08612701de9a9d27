/*
 * Drives MainFrame's cut processing with a template that has two 144 x 216 cuts and one image,
 * over a two-page PDF of 288 x 432 pages. Export must write one 144 x 216 page per cut and page,
 * each carrying an image XObject, and then show a success toast. Printing to the PDF queue must
 * add a file to ~/PDF. An empty template must fail with the no-layers message, and an unknown
 * printer must fail with a failure toast.
 */
package zaldetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JWindow;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

import zaldetra.Pruebas;
import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.swing.PDPanelView;

public class CorteTest {

    /** Plantilla con dos cortes y una imagen, abierta con un PDF de dos paginas. */
    private MainFrame abrir(String nombre, String impresora) throws Exception {
        File dir = Pruebas.carpeta(nombre);
        PdfTemplate t = Pruebas.plantilla(dir.getName(), dir);
        t.impresora = impresora;
        // The top-left and bottom-right quarters of a 288 x 432 page.
        t.cuts.add(new PdfCut(0, 0, 144, 216));
        t.cuts.add(new PdfCut(144, 216, 144, 216));
        t.images.add(new PdfImg(Pruebas.png(new File(dir, "logo.png")), 20, 10));
        MainFrame frame = Pruebas.ventana(t);
        frame.setFile(Pruebas.pdf(new File(dir, "hoja.pdf"), 2));
        return frame;
    }

    /**
     * A toast is a showing JWindow whose first JLabel holds the localized text. The Pruebas timer
     * closes only JDialogs, so toasts stay visible long enough to be found.
     */
    private static boolean toast(String key) {
        for (Window w : Window.getWindows()) {
            JLabel lbl = w instanceof JWindow && w.isShowing() ? Pruebas.buscar((JWindow) w, JLabel.class) : null;
            if (lbl != null && lbl.getText().equals(Lang.get(key))) return true;
        }
        return false;
    }

    @Test
    public void exportaUnaPiezaPorCorteYPaginaConLaImagen() throws Exception {
        MainFrame frame = abrir("Exportar", "");
        frame.rbtnExportar.setSelected(true);

        // Called with the template and the view currently in the window, as a user would trigger
        // it.
        frame.procesarCorte(frame.getTemplateSelected(), Pruebas.buscar(frame.getContentPane(), PDPanelView.class));

        // Export output goes to a folder named after the template under PATH_APP_HOME; the first
        // file found there is opened.
        try (PDDocument piezas = PDDocument.load(new File(Conf.PATH_APP_HOME, frame.getTemplateSelected().nombre).listFiles()[0])) {
            // 2 cuts times 2 pages gives 4 pieces.
            assertEquals(4, piezas.getNumberOfPages());
            for (PDPage pieza : piezas.getPages()) {
                assertEquals(144f, pieza.getMediaBox().getWidth(), 0);
                assertEquals(216f, pieza.getMediaBox().getHeight(), 0);
                // At least one named XObject in each piece means the image was placed on it.
                assertTrue(pieza.getResources().getXObjectNames().iterator().hasNext());
            }
        }
        // Polled rather than checked once, so a toast that appears later still counts.
        Pruebas.esperar("aviso de exito", () -> toast("imp_terminada"));
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void imprimeEnLaColaPdf() throws Exception {
        File salida = new File(System.getenv("HOME"), "PDF");
        // Files already in ~/PDF are counted, so only a new job passes the wait below.
        int antes = salida.isDirectory() ? salida.list().length : 0;
        MainFrame frame = abrir("Imprimir", "PDF");
        frame.rbtnImprimir.setSelected(true);

        frame.procesarCorte(frame.getTemplateSelected(), Pruebas.buscar(frame.getContentPane(), PDPanelView.class));

        Pruebas.esperar("aviso de exito", () -> toast("corte_terminado"));
        // The job file appears outside this test's control, so it is polled for up to 30 seconds.
        Pruebas.esperar("trabajo en ~/PDF", () -> salida.isDirectory() && salida.list().length > antes);
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    public void sinCortesOSinImpresoraNoSeCorta() throws Exception {
        // "NoExiste" is the printer name meant to fail.
        MainFrame frame = abrir("Falla", "NoExiste");
        PDPanelView vista = Pruebas.buscar(frame.getContentPane(), PDPanelView.class);

        // A new template has no cuts, so export returns false and shows the message that the
        // Pruebas timer records.
        assertFalse(frame.exportarMiniaturas(new PdfTemplate(), vista));
        Pruebas.esperar("mensaje sin cortes", () -> Pruebas.vistos.contains(Lang.get("no_hay_capas")));

        frame.rbtnImprimir.setSelected(true);
        // The window's own template, which has cuts but the unknown printer.
        frame.procesarCorte(frame.getTemplateSelected(), vista);
        Pruebas.esperar("aviso de falla", () -> toast("no_fue_impreso"));
        EventQueue.invokeAndWait(frame::dispose);
    }
}
