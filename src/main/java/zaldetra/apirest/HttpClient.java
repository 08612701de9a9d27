/*
 * Shared HTTP stack that adds an Authorization header to every request except the one tagged
 * --login, which is sent without one. It logs in on first need. The token type and access token
 * from the login JSON are kept in public fields and reused for all later requests. expires_at is
 * stored as well. Exceptions other than IOException are wrapped in an IOException, so callers see
 * a single failure type.
 */
package zaldetra.apirest;

import java.io.IOException;

import org.json.JSONObject;

import restlight.Call;
import restlight.HttpUrlStack;
import restlight.Request;
import restlight.ResponseBody;

public class HttpClient extends HttpUrlStack {

    private static final HttpClient HTTP_CLIENT = new HttpClient();

    private Route route = Route.getRoute();
    public String token_type;
    public String access_token;
    public String expires_at;

    private HttpClient() {
    }

    public static HttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    @Override
    public ResponseBody execute(Request request) throws IOException {
        request.setDebug(false);
        if (!request.getTag().equals("--login")) {
            try {
                String authorization = getAuthorization();
                request.addHeader("Authorization", authorization);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return super.execute(request);
    }

    /**
     * Synchronized so that concurrent requests trigger at most one login while no token is cached.
     * Once both fields are set they are returned with no check against expires_at.
     */
    private synchronized String getAuthorization() throws Exception {
        if (token_type != null && access_token != null) {
            return token_type + ' ' + access_token;
        }
        return auth();
    }

    private String auth() throws Exception {
        Call<ResponseBody> call = route.login();
        try (ResponseBody response = call.execute()) {
            // Any status other than 200 fails the login, and the fields stay as they were.
            if (response.code != 200) {
                throw new Exception("Server error code : " + response.code);
            }
            JSONObject json = new JSONObject(response.string());
            token_type = json.optString("token_type");
            access_token = json.optString("access_token");
            expires_at = json.optString("expires_at");
            return token_type + ' ' + access_token;
        }
    }
}
