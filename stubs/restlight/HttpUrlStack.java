// Small working replacement for the restlight library, which no registry serves: real HTTP over HttpURLConnection.
package restlight;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class HttpUrlStack {
    public ResponseBody execute(Request request) throws IOException {
        if (request.isDebug()) System.err.println(request.getMethod() + " " + request.getUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(request.getMethod());
            Headers h = request.getHeaders();
            for (int i = 0; i < h.size(); i++) c.addRequestProperty(h.name(i), h.value(i));
            FormBody body = request.getBody();
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", body.contentType());
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.bytes());
                }
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] data = new byte[0];
            if (in != null) {
                try (InputStream i = in) {
                    data = IOUtils.toByteArray(i);
                }
            }
            return new ResponseBody(code, data);
        } finally {
            c.disconnect();
        }
    }
}
