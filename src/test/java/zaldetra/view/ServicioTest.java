/*
 * Tests the folder-watching service run by MainFrame.watchFiles. The first test watches a PDF
 * folder with unzip on and a ZPL folder whose after-action is 1. It drops in a PDF, a zip and a
 * ZPL text, then waits for the pieces and for each folder's after-action. The second test checks
 * that hidden, lock and unsupported files are left alone. A broken PDF must raise a question; it
 * is answered No and the service keeps going. A print failure must leave the file in place.
 */
package zaldetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.ZplServer;
import zaldetra.Pruebas;
import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.lib.Archivo;
import zaldetra.model.PdfTemplate;

public class ServicioTest {

    /**
     * One output folder per template name under PATH_APP_HOME. A missing folder gives an empty
     * array, so the waits keep polling instead of failing on null.
     */
    private static File[] piezas(String plantilla) {
        File[] f = new File(Conf.PATH_APP_HOME, plantilla).listFiles();
        return f == null ? new File[0] : f;
    }

    @Test
    public void cortaLoQueLlegaALasCarpetasYAplicaLaAccion() throws Exception {
        // The ZPL text is turned into a PDF through this local server.
        HttpServer servidor = ZplServer.start(18089);
        File pdfs = Pruebas.carpeta("vigilaPdf"), zpls = Pruebas.carpeta("vigilaZpl");
        PdfTemplate a = Pruebas.plantilla(pdfs.getName(), pdfs);
        PdfTemplate b = Pruebas.plantilla(zpls.getName(), zpls);
        // With action 1, the test expects etiquetas.txt to become etiquetas.txt.bak.
        b.postProccesingFieAction = 1;
        a.isUnzip = true;
        MainFrame frame = Pruebas.ventana(a, b);
        frame.rbtnExportar.setSelected(true);
        frame.watchFiles.start(frame);
        try {
            File hoja = Pruebas.pdf(new File(Pruebas.carpeta("origen"), "hoja.pdf"), 2);
            FileUtils.copyFileToDirectory(hoja, pdfs);
            // Un zip sin entrada de carpeta para "sub/"
            File zip = new File(hoja.getParentFile(), "lote.zip");
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
                // The file inside the zip sits under sub/, and the test later expects sub/otra.pdf
                // not to remain in the folder.
                zos.putNextEntry(new ZipEntry("sub/otra.pdf"));
                FileUtils.copyFile(hoja, zos);
            }
            FileUtils.copyFileToDirectory(zip, pdfs);
            Archivo.write(new File(zpls, "etiquetas.txt"), "^XA^FO10,10^FDUno^FS^XZ^XA^FO10,10^FDDos^FS^XZ");

            // Two pieces: one from the loose hoja.pdf and one from the copy inside the zip.
            Pruebas.esperar("piezas del PDF", () -> piezas(pdfs.getName()).length == 2);
            // The ZPL text with two labels gives a single output file, which holds 2 pages.
            Pruebas.esperar("piezas del ZPL", () -> piezas(zpls.getName()).length == 1);
            // With the default action, the cut PDFs must be gone from the watched folder.
            Pruebas.esperar("PDF en la papelera", () -> !new File(pdfs, "hoja.pdf").exists() && !new File(pdfs, "sub/otra.pdf").exists());
            Pruebas.esperar("extension cambiada", () -> new File(zpls, "etiquetas.txt.bak").isFile());
            try (PDDocument doc = PDDocument.load(piezas(zpls.getName())[0])) {
                assertEquals(2, doc.getNumberOfPages());
            }
        } finally {
            // Service, server and window are shut down even when a wait fails, so later tests do
            // not pick up this watcher.
            frame.watchFiles.stop();
            servidor.stop(0);
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void dejaLosRechazadosYSigueTrasUnError() throws Exception {
        File dir = Pruebas.carpeta("filtros");
        MainFrame frame = Pruebas.ventana(Pruebas.plantilla(dir.getName(), dir));
        frame.rbtnExportar.setSelected(true);
        // The question after an error is answered No, so the service keeps running; it is restored
        // in finally.
        Pruebas.respuesta = JOptionPane.NO_OPTION;
        frame.watchFiles.start(frame);
        try {
            File origen = Pruebas.carpeta("origen");
            // Each file is a valid PDF, but its name or extension is refused: leading dot, leading
            // tilde, .doc.
            for (String nombre : Arrays.asList(".oculto.pdf", "~bloqueo.pdf", "nota.doc")) {
                FileUtils.copyFileToDirectory(Pruebas.pdf(new File(origen, nombre), 1), dir);
            }
            // Text saved with a .pdf name cannot be loaded as a PDF, which raises the error
            // question.
            Archivo.write(new File(dir, "roto.pdf"), "no es un pdf");
            Pruebas.esperar("error del PDF roto", () -> Pruebas.vistos.contains(Lang.get("desea_detener_servicios_corte")));

            FileUtils.copyFileToDirectory(Pruebas.pdf(new File(origen, "bueno.pdf"), 1), dir);
            Pruebas.esperar("piezas del bueno", () -> piezas(dir.getName()).length == 1);
            Pruebas.esperar("bueno en la papelera", () -> !new File(dir, "bueno.pdf").exists());
            // A file that failed stays in the folder.
            assertTrue(new File(dir, "roto.pdf").isFile());

            // Sin impresora no se imprime: es un error y el archivo se queda
            frame.rbtnImprimir.setSelected(true);
            FileUtils.copyFileToDirectory(Pruebas.pdf(new File(origen, "sinImpresora.pdf"), 1), dir);
            // The test's template sets no printer, so printing fails with this message.
            Pruebas.esperar("error de impresion", () -> Pruebas.vistos.contains("Failed printing 'sinImpresora.pdf'"));
            String[] quedan = dir.list();
            Arrays.sort(quedan);
            // Sorted, the names order as dot, n, r, s, tilde. Only bueno.pdf is gone; every
            // refused or failed file remains.
            assertEquals(Arrays.asList(".oculto.pdf", "nota.doc", "roto.pdf", "sinImpresora.pdf", "~bloqueo.pdf"), Arrays.asList(quedan));
        } finally {
            Pruebas.respuesta = JOptionPane.YES_OPTION;
            frame.watchFiles.stop();
            EventQueue.invokeAndWait(frame::dispose);
        }
    }
}
