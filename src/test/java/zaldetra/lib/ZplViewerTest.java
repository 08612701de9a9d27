/*
 * Tests the ZPL-to-PDF request of Zpl's api. With a local ZplServer on port 18089, two labels must
 * come back as a two-page PDF, four inches wide, that holds both texts. With no server started,
 * the request must throw and write no PDF.
 */
package zaldetra.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.ZplServer;
import zaldetra.Pruebas;
import zaldetra.model.Zpl;

public class ZplViewerTest {

    static File dosEtiquetas(File dir) throws Exception {
        File zpl = new File(dir, "dos.txt");
        // Two ^XA...^XZ blocks, one label each, with the texts Uno and Dos.
        Archivo.write(zpl, "^XA^FO50,50^FDUno^FS^XZ\n^XA^FO50,80^FDDos^FS^XZ\n");
        return zpl;
    }

    @Test
    public void dibujaUnaPaginaPorEtiqueta() throws Exception {
        // Stopped in finally, so the port is released even when an assertion fails.
        HttpServer servidor = ZplServer.start(18089);
        try {
            File dir = Pruebas.carpeta("zpl");
            File pdf = new File(dir, "dos.pdf");

            new Zpl().api().requestToFile(dosEtiquetas(dir), pdf);

            try (PDDocument doc = PDDocument.load(pdf)) {
                assertEquals(2, doc.getNumberOfPages());
                // 4 * 72 = 288 points, a 4-inch page width, within half a point.
                assertEquals(4 * 72f, doc.getPage(0).getMediaBox().getWidth(), 0.5);
                String texto = new PDFTextStripper().getText(doc);
                assertTrue(texto.contains("Uno") && texto.contains("Dos"));
            }
        } finally {
            servidor.stop(0);
        }
    }

    @Test
    public void sinServidorFallaYNoDejaPdf() throws Exception {
        File dir = Pruebas.carpeta("zpl");
        File pdf = new File(dir, "nada.pdf");
        File zpl = dosEtiquetas(dir);
        // This test starts no server, so the request has nothing to answer it.
        assertThrows(Exception.class, () -> new Zpl().api().requestToFile(zpl, pdf));
        // A failed request must not leave a PDF behind.
        assertFalse(pdf.exists());
    }
}
