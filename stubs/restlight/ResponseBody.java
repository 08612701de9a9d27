// Small working replacement for the restlight library, which no registry serves: status code and body of a response.
package restlight;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public class ResponseBody implements Closeable {
    public int code;
    private final byte[] data;

    public ResponseBody(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public String string() {
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
    }
}
