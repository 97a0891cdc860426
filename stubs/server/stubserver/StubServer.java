// Stand-in for the company's server (tests and the start run it on 127.0.0.1): HTTP front, routing, token check, main.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small stand-in for the car-sharing company's server. It binds 127.0.0.1 only, keeps its state
 * in memory (seeded from stubs/data/seed.json) and computes every answer from the request and
 * that state.
 *
 * <pre>
 *   StubServer server = StubServer.start();      // free port
 *   String base = server.url();                  // "http://127.0.0.1:PORT/"
 *   server.state().requests();                   // what the app sent
 *   server.stop();
 * </pre>
 *
 * Paths are matched without regard to case, with runs of "/" folded into one and a trailing "/"
 * dropped, because the app joins base addresses and paths both with and without a slash.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final ServerState state;
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefix = new LinkedHashMap<>();

    /** One endpoint. */
    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method; // null = any
        final boolean auth;
        final Handler handler;

        Route(String method, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private StubServer(int port, ServerState state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        state.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        new AccountApi(state).register(this);
        new DataApi(state).register(this);
        new RentApi(state).register(this);
        new PaymentApi(state).register(this);
        new ServiceApi(state).register(this);
        new MapApi(state).register(this);
        new HistoryApi(state).register(this);
        new StreetViewApi().register(this);
        http.start();
    }

    /** Starts on a free port with the seed from {@link ServerState#defaultSeedPath()}. */
    public static StubServer start() {
        return start(0);
    }

    public static StubServer start(int port) {
        return start(port, ServerState.defaultSeedPath());
    }

    public static StubServer start(int port, String seedPath) {
        try {
            return new StubServer(port, ServerState.load(seedPath));
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    /** Base address with a trailing "/", e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return state.baseUrl();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    void post(String path, boolean auth, Handler h) {
        add("POST", path, auth, h);
    }

    void get(String path, boolean auth, Handler h) {
        add("GET", path, auth, h);
    }

    void any(String path, boolean auth, Handler h) {
        add(null, path, auth, h);
    }

    /** A path ending in "/*" matches everything below it; Req.tail() gives the rest. */
    private void add(String method, String path, boolean auth, Handler h) {
        String key = path.toLowerCase(Locale.ROOT);
        Route route = new Route(method, auth, h);
        if (key.endsWith("/*")) {
            prefix.put(key.substring(0, key.length() - 1), route);
        } else {
            exact.put(key, route);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = readRequest(ex);
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "stub server error: " + e);
        }
        if (req != null) state.record(req, reply);
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Reply dispatch(Req req) throws Exception {
        String key = req.path.toLowerCase(Locale.ROOT);
        Route route = exact.get(key);
        if (route == null) {
            String best = null;
            for (String p : prefix.keySet()) {
                if (key.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            }
            if (best != null) {
                route = prefix.get(best);
                req.tail = req.path.substring(best.length());
            }
        }
        if (route == null) {
            System.err.println("stubserver: no such endpoint: " + req.method + " " + req.path);
            return Reply.text(404, "no such endpoint: " + req.path);
        }
        if (route.method != null && !route.method.equals(req.method)) {
            return Reply.text(405, "method " + req.method + " not allowed on " + req.path);
        }
        String authHeader = req.header("Authorization");
        if (authHeader != null && !authHeader.isEmpty()) {
            if (!authenticate(req, authHeader)) return Reply.text(401, "");
        } else if (route.auth) {
            return Reply.text(401, "");
        }
        return route.handler.handle(req);
    }

    /** Bearer JWT (the normal case) or Basic "company+user:password" (the app's fallback). */
    private boolean authenticate(Req req, String header) {
        if (header.startsWith("Bearer ")) {
            String token = header.substring(7).trim();
            JsonObject payload = state.jwt().verify(token, state.now());
            if (payload == null || state.isRevoked(payload.get("jti").getAsString())) return false;
            JsonObject user = state.findUser(payload.get("company").getAsString(), payload.get("sub").getAsString());
            if (user == null) return false;
            req.user = user;
            req.tokenId = payload.get("jti").getAsString();
            return true;
        }
        if (header.startsWith("Basic ")) {
            String decoded;
            try {
                decoded = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return false;
            }
            int colon = decoded.indexOf(':');
            if (colon < 0) return false;
            String login = decoded.substring(0, colon);
            String password = decoded.substring(colon + 1);
            int plus = login.indexOf('+');
            String company = plus >= 0 ? login.substring(0, plus) : state.companyName();
            String user = plus >= 0 ? login.substring(plus + 1) : login;
            JsonObject u = state.findUser(company, user);
            if (u == null || !password.equals(ServerState.str(u, "Password"))) return false;
            req.user = u;
            return true;
        }
        return false;
    }

    private static Req readRequest(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = ex.getRequestURI();
        String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath();
        // "//client/x" parses as authority "client" + path "/x": put the authority back.
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            rawPath = "/" + uri.getRawAuthority() + rawPath;
        }
        String path = decode(rawPath).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.isEmpty()) path = "/";
        req.path = path;
        req.rawQuery = uri.getRawQuery();
        if (req.rawQuery != null) {
            for (String pair : req.rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                req.query.put(k.toLowerCase(Locale.ROOT), v);
            }
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            req.bodyBytes = buf.toByteArray();
        }
        req.body = new String(req.bodyBytes, StandardCharsets.UTF_8);
        return req;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- request / reply

    /** One received request, as the handlers and the tests see it. */
    public static final class Req {
        public String method;
        /** Normalized path ("/client/getConfigData"). */
        public String path;
        public String rawQuery;
        /** Query parameters, keys in lower case. */
        public final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] bodyBytes;
        public String body;
        /** Set for authenticated requests. */
        JsonObject user;
        String tokenId;
        /** The part of the path after a "/*" route. */
        String tail = "";

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String q(String name) {
            return query.get(name.toLowerCase(Locale.ROOT));
        }

        public String userName() {
            return user == null ? null : ServerState.str(user, "Login");
        }

        /** The body as a JSON object (keys as sent), or an empty object. */
        JsonObject json() {
            JsonElement e = jsonElement();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        JsonElement jsonElement() {
            if (body == null || body.trim().isEmpty()) return null;
            try {
                return com.google.gson.JsonParser.parseString(body);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The segments after the route prefix, e.g. "12/pl" gives ["12", "pl"]. */
        String[] tailParts() {
            return tail.isEmpty() ? new String[0] : tail.split("/");
        }
    }

    /** One answer. */
    public static final class Reply {
        public final int status;
        public final String body;
        final String contentType;
        /** A binary answer's bytes (sent instead of the body, which then only describes them for the record). */
        final byte[] bytes;

        private Reply(int status, String body, String contentType) {
            this(status, body, contentType, null);
        }

        private Reply(int status, String body, String contentType, byte[] bytes) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, e == null ? "null" : ServerState.GSON.toJson(e), "application/json; charset=utf-8");
        }

        /** A String endpoint's answer: a JSON string. */
        static Reply string(String s) {
            return json(new JsonPrimitive(s));
        }

        /** A Boolean endpoint's answer. */
        static Reply bool(boolean b) {
            return json(new JsonPrimitive(b));
        }

        /**
         * A Void endpoint's answer: JSON null, as a document ending in a line break. DataEngine reads it as no value
         * on both its parse paths (a bare "null" body is an empty answer to requestAndDispatch, and any other value
         * fails as Void).
         */
        static Reply ok() {
            return new Reply(200, "null\n", "application/json; charset=utf-8");
        }

        /** The app's error rule: a bare negative integer body. */
        static Reply error(int code) {
            return new Reply(200, Integer.toString(code), "application/json; charset=utf-8");
        }

        /** The other error form: {Code, Description}. */
        static Reply errorObject(int code, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("Code", code);
            o.addProperty("Description", description);
            return json(o);
        }

        static Reply html(String html) {
            return new Reply(200, html, "text/html; charset=utf-8");
        }

        static Reply text(int status, String text) {
            return new Reply(status, text, "text/plain; charset=utf-8");
        }

        /** Binary data; the recorded answer reads as the description. */
        static Reply data(byte[] bytes, String contentType, String description) {
            return new Reply(200, description, contentType, bytes);
        }
    }

    // ---------------------------------------------------------------- standalone

    /**
     * {@code java -cp ... stubserver.StubServer [port]} (0 or no port: a free one). The seed comes
     * from -Dstubserver.seed or stubs/data/seed.json under the working directory.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
