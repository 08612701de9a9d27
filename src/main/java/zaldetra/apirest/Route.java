/*
 * Builds the REST calls the app sends: a login form post and a license activation form post. A
 * static initializer registers, through Restlight.set, a Restlight over the shared HttpClient,
 * with 1 as its second argument. It runs once, when the class is first initialized. Each URL joins
 * a server base with a relative path; the base comes from the zaldetra.server system property or a
 * default.
 */
package zaldetra.apirest;

import zaldetra.config.Conf;
import zaldetra.lib.Utils;
import zaldetra.model.Regedit;

import restlight.Call;
import restlight.FormBody;
import restlight.Headers;
import restlight.HttpRequest;
import restlight.ResponseBody;
import restlight.Restlight;

public class Route {

    private static final Route ROUTE = new Route();

    static {
        HttpClient client = HttpClient.getHttpClient();
        Restlight rest = new Restlight(client, 1);
        Restlight.set(rest);
    }

    private Route() {}
    
    public static Route getRoute() {
        return ROUTE;
    }

    /**
     * No separator is inserted, so the base must end in a slash and the path must not start with
     * one. For example, the default base plus api/activar gives one well-formed URL.
     */
    public static String url(String path) {
        String server = System.getProperty("zaldetra.server", "http://payments.example/");
        return server+path;
    }

    public Call<ResponseBody> login() {
        FormBody body = new FormBody()
                .add("email", "no-reply@mail.example")
                .add("password", "YOUR_PASSWORD");
        final HttpRequest request = new HttpRequest("POST", url("api/auth/login"), body);
        // HttpClient.execute checks this tag to skip adding the Authorization header.
        request.setTag("--login");
        return request.newCall();
    }

    public Call<ResponseBody> activar(String licencia, String correo, boolean promociones) {
        // The MAC is formatted with Utils.fmac, and the license and email are trimmed before being
        // sent.
        final FormBody body = new FormBody()
                .add("mac", Utils.fmac(Regedit.get().macAddr()))
                .add("version", Conf.APP_VERSION)
                .add("licencia", licencia.trim())
                .add("software_id", 2)
                .add("correo",correo.trim())
                .add("promociones", promociones ? 1 : 0);
        final HttpRequest request = new HttpRequest("POST", url("api/activar"), body);
        request.setHeaders(Headers.of("Accept","application/json",
                "X-Requested-With","XMLHttpRequest"));
        return request.newCall();
    }
}
