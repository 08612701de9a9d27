// Small working replacement for the restlight library, which no registry serves: a request run through Restlight's stack.
package restlight;

public abstract class Request {
    private final String method;
    private final String url;
    private final FormBody body;
    private final Headers headers = new Headers();
    private Object tag = "";
    private boolean debug;

    protected Request(String method, String url, FormBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setTag(Object tag) {
        this.tag = tag == null ? "" : tag;
    }

    public Object getTag() {
        return tag;
    }

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    public void setHeaders(Headers h) {
        for (int i = 0; i < h.size(); i++) headers.add(h.name(i), h.value(i));
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public FormBody getBody() {
        return body;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Call<ResponseBody> newCall() {
        return new Call<ResponseBody>() {
            @Override
            public ResponseBody execute() throws Exception {
                return Restlight.get().stack.execute(Request.this);
            }
        };
    }
}
