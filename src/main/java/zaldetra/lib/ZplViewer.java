/*
 * Sends a ZPL file by HTTP POST to a rendering service and writes the PDF it returns to a file.
 * The request path carries the density and the label size. Any status other than 200 becomes an
 * exception that holds the status and the error body.
 */
package zaldetra.lib;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Manda el texto ZPL al servicio que lo dibuja y guarda el PDF que responde.
 * La direccion se cambia con la propiedad del sistema "zaldetra.zpl".
 */
public class ZplViewer {

    /**
     * Read once when the class loads, so later changes to the property have no effect. The base
     * must end in a slash, because the path is appended to it directly.
     */
    public static final String URL = System.getProperty("zaldetra.zpl", "http://zpl.example/v1/");
    final int dpmm;
    final float ancho, alto;

    public ZplViewer(int dpmm, float ancho, float alto) {
        this.dpmm = dpmm;
        this.ancho = ancho;
        this.alto = alto;
    }

    public void requestToFile(File zpl, File pdf) throws Exception {
        // The float sizes print through %s, so 8 dpmm with a 4 x 6 label gives
        // "printers/8dpmm/labels/4.0x6.0/" after the base address.
        URL url = new URL(String.format(Locale.US, "%sprinters/%ddpmm/labels/%sx%s/", URL, dpmm, ancho, alto));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Accept", "application/pdf");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            // The whole file is read into memory and written as the body as-is.
            out.write(FileUtils.readFileToByteArray(zpl));
        }
        if (con.getResponseCode() != 200) {
            InputStream err = con.getErrorStream();
            // When the error stream is null, the message holds only the status code.
            throw new Exception("ZPL " + con.getResponseCode() + ": " + (err == null ? "" : IOUtils.toString(err, "UTF-8")));
        }
        try (InputStream in = con.getInputStream()) {
            FileUtils.copyInputStreamToFile(in, pdf);
        }
    }
}
