package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the app's backend (stand-in, see README): a small HTTP server on the JDK's
 * HttpServer that answers the JSON the app reads, with users, sessions, OTPs, balances and orders
 * held in memory (Store) and seeded from stubs/seed.json. Every path lives under /api/, a trailing
 * "?" is ignored. POSTs carry a JSON body and get a JSON object back; GETs (the payment page)
 * get HTML.
 */
public class StubServer {

    /** A POST endpoint: the request's JSON body in, the reply out. */
    public interface Route {
        JSONObject handle(JSONObject body) throws Exception;
    }

    /** A POST endpoint of a signed-in user: the user of the body's sessid and the body in. */
    public interface UserRoute {
        JSONObject handle(Store.User user, JSONObject body) throws Exception;
    }

    /** A GET page: the query parameters in, HTML out. */
    public interface Page {
        String handle(Map<String, String> query) throws Exception;
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer http;

    public StubServer(Store store) {
        this.store = store;
        Accounts.register(this);
        Gateway.register(this);
        Offers.register(this);
        Orders.register(this);
        Profile.register(this);
        Wallet.register(this);
        Payment.register(this);
        Dth.register(this);
        Bills.register(this);
        Recharge.register(this);
        Eko.register(this);
        Fees.register(this);
        Transfers.register(this);
    }

    public void post(String path, Route route) {
        routes.put(path, route);
    }

    /** Answers 420 "Session expired" unless the body's sessid names a session. */
    public void postSignedIn(String path, UserRoute route) {
        post(path, b -> {
            Store.User u = store.session(b.optString("sessid"));
            return u == null ? reply("420", "Session expired") : route.handle(u, b);
        });
    }

    public void get(String path, Page page) {
        pages.put(path, page);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            synchronized (store) {
                if (store.down.contains(path)) {
                    code = 503;
                    out = reply("0", "Service unavailable: " + path).toString();
                } else if ("GET".equals(ex.getRequestMethod()) && pages.containsKey(path)) {
                    type = "text/html; charset=utf-8";
                    out = pages.get(path).handle(query(ex.getRequestURI().getRawQuery()));
                } else if ("POST".equals(ex.getRequestMethod()) && routes.containsKey(path)) {
                    String body = read(ex.getRequestBody());
                    System.out.println("stub server: POST " + path + " " + body);
                    out = routes.get(path).handle(body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
                } else {
                    code = 404;
                    out = reply("0", "No such endpoint: " + path).toString();
                }
            }
        } catch (Exception e) {
            code = 500;
            out = reply("0", "Server error: " + e).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** {"Status": status, "Message": message}, the reply every endpoint starts from. */
    public static JSONObject reply(String status, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("Status", status);
            o.put("Message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A reply with its rows under "data". */
    public static JSONObject data(String status, String message, JSONArray rows) throws Exception {
        return reply(status, message).put("data", rows);
    }

    /** Starts the server on the port given (default 8080) and keeps it running. */
    public static void main(String[] args) throws Exception {
        String url = new StubServer(Store.seeded()).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server: listening at " + url);
    }
}
