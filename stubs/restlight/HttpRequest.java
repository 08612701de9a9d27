// Small working replacement for the restlight library, which no registry serves: a plain HTTP request.
package restlight;

public class HttpRequest extends Request {
    public HttpRequest(String method, String url, FormBody body) {
        super(method, url, body);
    }
}
