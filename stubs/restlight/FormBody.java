// Small working replacement for the restlight library, which no registry serves: url-encoded UTF-8 form body.
package restlight;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class FormBody {
    private final StringBuilder sb = new StringBuilder();

    public FormBody add(String name, Object value) {
        if (sb.length() > 0) sb.append('&');
        sb.append(enc(name)).append('=').append(enc(String.valueOf(value)));
        return this;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] bytes() {
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
