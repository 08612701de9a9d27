/*
 * Shared helpers for the GUI tests. Loading the class starts a Swing timer that closes each
 * visible JDialog every 200 ms. An option pane is given the value in respuesta and its message is
 * logged; any other dialog is logged by class name. This lets tests run without a user and check
 * vistos for what appeared. esperar polls a condition for up to 30 seconds. ventana saves
 * templates and opens a ready MainFrame. The remaining helpers build template objects, PDFs, PNGs
 * and unique temporary folders.
 */
package zaldetra;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import zaldetra.model.PdfTemplate;
import zaldetra.model.Regedit;
import zaldetra.view.MainFrame;

/**
 * Ayudas de las pruebas: contesta los dialogos que se abren, espera condiciones y crea archivos.
 */
public final class Pruebas {

    /** Lo que se contesta a cada JOptionPane (YES_OPTION = OK_OPTION = 0). */
    public static volatile int respuesta = JOptionPane.YES_OPTION;
    /** Mensajes de los JOptionPane y clases de los demas dialogos, en orden. */
    public static final List<String> vistos = new CopyOnWriteArrayList<>();

    static {
        // A Swing Timer repeats by default and fires on the EDT, so cerrarDialogos always runs
        // there, 200 ms apart.
        new Timer(200, e -> cerrarDialogos()).start();
    }

    private static void cerrarDialogos() {
        for (Window w : Window.getWindows()) {
            // Frames, JWindow toasts and hidden dialogs are left alone; only showing JDialogs are
            // answered.
            if (!(w instanceof JDialog) || !w.isShowing()) continue;
            JOptionPane pane = buscar((JDialog) w, JOptionPane.class);
            if (pane != null) {
                vistos.add(String.valueOf(pane.getMessage()));
                // The value set here is what the JOptionPane.show* call that opened the pane reads
                // back, so the caller sees respuesta as the user's choice.
                pane.setValue(respuesta);
            } else {
                // Non-option dialogs are logged by simple class name, for example
                // "TutorialDialog".
                vistos.add(w.getClass().getSimpleName());
            }
            // Dispose closes the dialog, so a modal caller blocked on it can continue.
            w.dispose();
        }
    }

    /**
     * Depth-first search in component order. It returns the first component of the given type and
     * null when none is found; for example, a JDialog yields the JOptionPane nested in its
     * content.
     */
    public static <T> T buscar(Container c, Class<T> tipo) {
        for (Component hijo : c.getComponents()) {
            if (tipo.isInstance(hijo)) return tipo.cast(hijo);
            if (hijo instanceof Container) {
                T t = buscar((Container) hijo, tipo);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static void esperar(String que, BooleanSupplier condicion) throws InterruptedException {
        long fin = System.currentTimeMillis() + 30000;
        // Checks every 100 ms until the condition holds or 30 s have passed since the call.
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
        }
        // Evaluated once more, so a condition that turns true right at the deadline still passes;
        // otherwise the test fails with "Sin " plus que.
        assertTrue("Sin " + que, condicion.getAsBoolean());
    }

    /** La ventana principal como la abre el programa, con estas plantillas guardadas y la primera elegida. */
    public static MainFrame ventana(PdfTemplate... plantillas) throws Exception {
        PdfTemplate.write(Arrays.asList(plantillas));
        // The tutorial flag and the first layout are saved before the window is built, so the
        // window opens with them.
        Regedit.get().setTutorialVisto(true);
        Regedit.get().layoutIndex = 0;
        Regedit.get().guardar();
        // A one-element array lets the EDT lambda hand the frame back to the test thread.
        MainFrame[] frame = new MainFrame[1];
        EventQueue.invokeAndWait(() -> {
            frame[0] = new MainFrame();
            frame[0].setVisible(true);
        });
        esperar("plantilla elegida", () -> frame[0].getTemplateSelected() != null);
        // La apertura sigue en el EDT (guardarPlantillas reinicia el servicio); se espera a que acabe.
        EventQueue.invokeAndWait(() -> { });
        return frame[0];
    }

    public static PdfTemplate plantilla(String nombre, File carpeta) {
        PdfTemplate t = new PdfTemplate();
        t.nombre = nombre;
        // The template's path is the folder given here.
        t.rutaArchivo = carpeta.getPath();
        return t;
    }

    /** PDF de paginas 288x432 con el texto "Pagina n". */
    public static File pdf(File archivo, int paginas) throws Exception {
        archivo.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= paginas; i++) {
                // 288 x 432 points is 4 x 6 inches at 72 points per inch.
                PDPage page = new PDPage(new PDRectangle(288, 432));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    // PDF coordinates start at the bottom left, so y 400 puts the text near the
                    // top of the 432-point page.
                    cs.newLineAtOffset(20, 400);
                    cs.showText("Pagina " + i);
                    cs.endText();
                }
            }
            doc.save(archivo);
        }
        return archivo;
    }

    public static File png(File archivo) throws Exception {
        archivo.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all zero pixels, so this writes a plain 20 x 10 black PNG.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", archivo);
        return archivo;
    }

    public static File carpeta(String nombre) {
        // The nanoTime suffix makes each call a new folder, such as "zpl" followed by digits, so
        // tests do not share files.
        File f = new File(System.getProperty("java.io.tmpdir"), nombre + System.nanoTime());
        f.mkdirs();
        return f;
    }
}
