// Stand-in for a ZPL label renderer (loopback only): draws each label's ^FD fields at their ^FO positions into a PDF.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ZplServer {
    private static final Pattern PATH = Pattern.compile("/v1/printers/(\\d+)dpmm/labels/(\\d+(?:\\.\\d+)?)x(\\d+(?:\\.\\d+)?)/?");
    private static final Pattern LABEL = Pattern.compile("\\^XA(.*?)\\^XZ", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ZplServer on " + s.getAddress());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", ZplServer::handle);
        s.start();
        return s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String zpl = new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8);
            Matcher p = PATH.matcher(ex.getRequestURI().getPath());
            if (!"POST".equals(ex.getRequestMethod()) || !p.matches()) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int dpmm = Integer.parseInt(p.group(1));
            float w = Float.parseFloat(p.group(2)), h = Float.parseFloat(p.group(3));
            if (dpmm <= 0 || w <= 0 || h <= 0 || w > 15 || h > 15) {
                send(ex, 400, "text/plain", "Bad density or label size".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] pdf = render(zpl, dpmm, w, h);
            if (pdf == null) {
                send(ex, 400, "text/plain", "ERROR: no ^XA...^XZ label found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/pdf", pdf);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static byte[] render(String zpl, int dpmm, float w, float h) throws IOException {
        float k = 72f / 25.4f / dpmm;
        Matcher m = LABEL.matcher(zpl);
        PDType1Font font = PDType1Font.HELVETICA;
        try (PDDocument doc = new PDDocument()) {
            while (m.find()) {
                PDPage page = new PDPage(new PDRectangle(w * 72, h * 72));
                doc.addPage(page);
                float x = 0, y = 0, size = 10;
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // Only ^FO, ^A, ^FD and ^FS are acted on. Every other command is skipped,
                    // including barcode commands such as ^BC, graphic boxes such as ^GB and field
                    // blocks such as ^FB, which a full ZPL renderer draws or wraps. A barcode
                    // field's data is therefore printed here as one line of plain text.
                    for (String c : m.group(1).split("\\^")) {
                        String[] a = c.length() > 2 ? c.substring(2).split(",") : new String[0];
                        if (c.startsWith("FO") && a.length > 1) {
                            x = num(a[0]) * k;
                            y = num(a[1]) * k;
                        } else if (c.startsWith("A") && !c.startsWith("A@") && c.length() > 1 && a.length > 1) {
                            // Only the height argument of ^A is used, converted from dots to
                            // points. ZPL's named font and its width argument are ignored, and all
                            // text is drawn in Helvetica.
                            size = num(a[1]) > 0 ? num(a[1]) * k : 10;
                        } else if (c.startsWith("FD")) {
                            cs.beginText();
                            cs.setFont(font, size);
                            cs.newLineAtOffset(x, h * 72 - y - size);
                            cs.showText(clean(font, c.substring(2)));
                            cs.endText();
                        } else if (c.startsWith("FS")) {
                            size = 10;
                        }
                    }
                }
            }
            if (doc.getNumberOfPages() == 0) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static float num(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String clean(PDType1Font font, String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.replaceAll("[\\r\\n\\t]", " ").toCharArray()) {
            try {
                font.encode(String.valueOf(ch));
                sb.append(ch);
            } catch (Exception e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }
}
