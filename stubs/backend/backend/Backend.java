package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stands in for the POS app's REST backend, which cannot be had: a small HTTP server on 127.0.0.1
 * that answers every path the app calls (see the *Routes classes), from what it holds in
 * {@link Store}, seeded from seed.json. It also serves the signed-URL blob store (/blob/...) and
 * the card payment service that the SDK engine calls ({@link CardServiceRoutes}, /mcm/...).
 *
 * Envelope: every answer is {"ResponseCode":{"statusCode":int,"desc":str}, ...payload}, with
 * statusCode {@link #OK} on success; warnings go in "ResponseWarnings" [{statusCode,desc}].
 * Routing is on the path alone; GET, POST and PUT are all accepted. The "APISecret" header is not
 * checked. A resend of a queued call (same path, DeviceId, X-POS-USID and body) gets the first
 * answer again without being applied twice.
 *
 * Process: java -cp <classes>:gson.jar backend.Backend PORT [seed.json]
 * In-process: Backend b = new Backend(); int port = b.start(0); ... b.stop();
 */
public final class Backend {
    public static final int OK = 200;

    public interface Route {
        JsonObject handle(Call c);
    }

    /** One request as the routes see it. */
    public static final class Call {
        public final String path;
        public final Headers headers;
        public final JsonObject body;
        /** The merchant the request acts for: from the body, else the device's sign-in. */
        public final long merchantId;

        Call(String path, Headers headers, JsonObject body, long merchantId) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.merchantId = merchantId;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String zone() {
            return header("TimeZone");
        }

        public String device() {
            String d = header("DeviceId");
            return d == null ? "" : d;
        }

        public String now() {
            return Store.date(System.currentTimeMillis(), zone());
        }
    }

    private static final Set<String> QUEUED = new HashSet<>(Arrays.asList("/order/saveorder", "/order/deleteorder",
            "/payment/processPayment", "/payment/batchUpdateTIP", "/payment/capturePayment", "/payment/settle/all",
            "/payment/savesignature", "/authentication/recordUserSession", "/generalsettings/editgeneralsettings"));

    final Store db = new Store();
    /** The sign-in routes, which also tell who a request's signed-in employee is. */
    final AccountRoutes accounts;
    /** Security tokens: token -> {employeeId, merchantId, expires}. */
    final Map<String, JsonObject> tokens = new HashMap<>();
    /** Devices by their DeviceId header: {merchantId, lastCGID, cashDrawerId}. */
    final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> replies = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, Long> blobTimes = new HashMap<>();
    private HttpServer http;

    /** Loads the default seed (backend/seed.json on the class path, else stubs/backend/backend/seed.json). */
    public Backend() throws IOException {
        this(null);
    }

    public Backend(String seedPath) throws IOException {
        InputStream in = seedPath != null ? new FileInputStream(seedPath) : Backend.class.getResourceAsStream("/backend/seed.json");
        if (in == null) in = new FileInputStream("stubs/backend/backend/seed.json");
        try (InputStream seed = in) {
            db.load(seed);
        }
        accounts = new AccountRoutes(this);
        new CatalogRoutes(this);
        new OrderRoutes(this);
        new PaymentRoutes(this);
        new ReportRoutes(this);
        new CardServiceRoutes(this);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 1 ? args[1] : null);
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts serving on 127.0.0.1; port 0 picks a free one. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public Store store() {
        return db;
    }

    /** Makes every security token expired, so the next call carrying one gets 6002. */
    public synchronized void expireTokens() {
        for (JsonObject t : tokens.values()) t.addProperty("expires", 0);
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    // ---- envelope helpers ----

    public static JsonObject ok() {
        return err(OK, "Success");
    }

    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    public static JsonObject err(int code, String desc) {
        JsonObject rc = new JsonObject();
        rc.addProperty("statusCode", code);
        rc.addProperty("desc", desc);
        JsonObject o = new JsonObject();
        o.add("ResponseCode", rc);
        return o;
    }

    public static JsonObject warn(JsonObject response, int code, String desc) {
        if (!response.has("ResponseWarnings")) response.add("ResponseWarnings", new JsonArray());
        response.getAsJsonArray("ResponseWarnings").add(err(code, desc).getAsJsonObject("ResponseCode"));
        return response;
    }

    public JsonObject merchant(long merchantId) {
        return db.get("merchants", merchantId, 0);
    }

    /** The device record for the request, made on first sight. */
    synchronized JsonObject device(Call c) {
        return devices.computeIfAbsent(c.device(), k -> new JsonObject());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = readAll(ex.getRequestBody());
            if (path.startsWith("/blob/")) {
                blob(ex, path, raw);
                return;
            }
            if (!path.startsWith("/")) path = "/" + path;
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, err(404, "No route " + path).toString());
                return;
            }
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            Headers h = ex.getRequestHeaders();
            String usid = h.getFirst("X-POS-USID");
            String key = QUEUED.contains(path) && usid != null && !usid.isEmpty() && !"null".equals(usid)
                    ? path + "|" + h.getFirst("DeviceId") + "|" + usid + "|" + text : null;
            String answer;
            synchronized (this) {
                synchronized (db) { // a call's edits land whole before a reader of the store sees the record
                    answer = key == null ? null : replies.get(key);
                    if (answer == null) {
                        Call call = new Call(path, h, body, merchantFor(body, h));
                        JsonObject expired = expiredToken(call);
                        answer = (expired != null ? expired : route.handle(call)).toString();
                        if (key != null && expired == null) replies.put(key, answer);
                    }
                }
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, err(500, String.valueOf(e)).toString());
        }
    }

    private long merchantFor(JsonObject body, Headers h) {
        long mid = Store.lng(body, "merchantId");
        if (mid > 0 && merchant(mid) != null) return mid;
        JsonObject d = devices.get(h.getFirst("DeviceId") == null ? "" : h.getFirst("DeviceId"));
        if (d != null && Store.lng(d, "merchantId") > 0) return Store.lng(d, "merchantId");
        JsonObject t = h.getFirst("securityToken") == null ? null : tokens.get(h.getFirst("securityToken"));
        if (t != null) return Store.lng(t, "merchantId");
        List<JsonObject> all = db.list("merchants", 0, o -> true);
        return all.isEmpty() ? 0 : Store.lng(all.get(0), "id");
    }

    /** 6002 for a known token past its time (never on the token call itself, which renews it). */
    private JsonObject expiredToken(Call c) {
        JsonObject t = c.header("securityToken") == null ? null : tokens.get(c.header("securityToken"));
        if (t == null || c.path.equals("/authentication/getSecurityToken") || Store.lng(t, "expires") > System.currentTimeMillis()) {
            return null;
        }
        return err(6002, "Security token expired");
    }

    private synchronized void blob(HttpExchange ex, String path, byte[] raw) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("PUT") || method.equals("POST")) {
            blobs.put(path, raw);
            blobTimes.put(path, System.currentTimeMillis() / 1000 * 1000);
            send(ex, 200, "");
            return;
        }
        byte[] data = blobs.get(path);
        if (data == null) {
            send(ex, 404, "");
            return;
        }
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        long sinceMs = -1;
        try {
            if (since != null && !since.equals("0")) sinceMs = java.time.ZonedDateTime.parse(since,
                    java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
            // an unreadable date asks for the blob
        }
        if (sinceMs >= blobTimes.get(path)) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                java.time.Instant.ofEpochMilli(blobTimes.get(path)).atZone(java.time.ZoneOffset.UTC)));
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
