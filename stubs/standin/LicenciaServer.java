// Stand-in for the licence server (loopback only): issues login tokens and always refuses activation.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenciaServer {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RND = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("LicenciaServer on " + s.getAddress());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", LicenciaServer::handle);
        s.start();
        return s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = form(new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject out = new JSONObject();
            int code;
            if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
                out.put("message", "Method not allowed.");
            } else if (path.equals("/api/auth/login")) {
                if (form.get("email") == null || form.get("password") == null) {
                    code = 422;
                    out.put("message", "email and password are required.");
                } else {
                    byte[] b = new byte[24];
                    RND.nextBytes(b);
                    String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
                    // Tokens are kept in memory only and never removed, so a token stays accepted
                    // until the process stops; the expires_at value sent back is not enforced
                    // here.
                    TOKENS.add(token);
                    code = 200;
                    out.put("token_type", "Bearer").put("access_token", token)
                            .put("expires_at", new java.sql.Timestamp(System.currentTimeMillis() + 86400000L).toString());
                }
            } else if (path.equals("/api/activar")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !TOKENS.contains(auth.substring(7))) {
                    code = 401;
                    out.put("message", "Unauthenticated.");
                } else {
                    code = 422;
                    out.put("message", "Licencia no valida").put("licencia", form.getOrDefault("licencia", ""));
                }
            } else {
                code = 404;
                out.put("message", "Not found.");
            }
            byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
