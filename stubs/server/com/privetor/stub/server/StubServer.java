/*
 * Stand-in for the app's own backend servers, which cannot be reached here: the main API host
 * (DataLoader.CURRENT_SERVER / TEST_SERVER), the open/ad host (getOpenURL(), AD_*), the agreement
 * host and the picture host. It answers the app's calls on 127.0.0.1 from a small seed data set
 * (seed.json beside this file) and from what the app creates while it runs (users who log in by
 * SMS code, devices, roles, ad counters ...), kept in memory.
 *
 * Start: java -cp <classes>:<gson.jar>:stubs/server com.privetor.stub.server.StubServer [port]
 * (port 0 or none = a free port). In-process (tests): int port = StubServer.start(0).
 * The app is pointed at it by the system property "privetor.server" (read by DataLoader).
 *
 * Paths are matched case-insensitively, and /api/v289/X, /api/lib/X and X are the same call.
 * Replies use the envelope {"status":true,"code":1,"msg":"ok","data":...} unless the app reads
 * a bare body; the signatures the app adds are not checked. "*_authorized" calls need a logged-in
 * user; a tel without a session here gets the header that makes the app log out. The calls
 * themselves are registered by the *Calls classes beside this one.
 */
package com.privetor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    /** One call of the app: computes the reply (a JSON element, sent as is) from the request. */
    public interface Call {
        Object answer(Req req) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Call> ROUTES = new LinkedHashMap<>();
    private static final Map<String, Call> PREFIX_ROUTES = new LinkedHashMap<>();
    static JsonObject seed;
    /**
     * The app's native route prefix (its scheme + "://open/native/"), handed in by whoever starts the
     * server (the tests take it from the app's Router); the app's session headers carry the same name.
     */
    static final String NATIVE_PREFIX = System.getProperty("privetor.native.prefix", "");

    static String headerPrefix() {
        String scheme = NATIVE_PREFIX.contains("://") ? NATIVE_PREFIX.substring(0, NATIVE_PREFIX.indexOf("://")) : "";
        return scheme.isEmpty() ? "" : Character.toUpperCase(scheme.charAt(0)) + scheme.substring(1);
    }
    private static HttpServer server;

    // ------------------------------------------------------------------ state kept in memory

    /** A user, created on the first SMS-code login of a phone number. */
    public static final class User {
        public final int id;
        public String tel;
        public final String zhugeId;
        public final String commonId;
        public boolean loggedIn;
        public final String sid;
        /** Free-form fields (my car, role, nickname ...) and lists (favourites, orders ...). */
        public final JsonObject fields = new JsonObject();
        private final Map<String, List<JsonObject>> lists = new HashMap<>();

        User(int id, String tel) {
            this.id = id;
            this.tel = tel;
            this.zhugeId = "z" + id;
            this.commonId = "c" + id;
            this.sid = Long.toHexString(Double.doubleToLongBits(Math.random())) + id;
        }

        public synchronized List<JsonObject> list(String name) {
            List<JsonObject> list = lists.get(name);
            if (list == null) {
                list = new ArrayList<>();
                lists.put(name, list);
            }
            return list;
        }
    }

    public static final Map<String, User> USERS = new LinkedHashMap<>();
    /** tel -> {code, expires (ms)} of the SMS codes sent. */
    public static final Map<String, String[]> CODES = new HashMap<>();
    /** device_id -> the parameters it registered with (and its chosen role). */
    public static final Map<String, JsonObject> DEVICES = new LinkedHashMap<>();
    /** Counters: ad shows/clicks, monitor hits ... */
    public static final Map<String, Integer> COUNTERS = new LinkedHashMap<>();
    private static int nextUserId = 10001;
    private static int nextId = 1;

    public static synchronized User userByTel(String tel, boolean create) {
        User user = USERS.get(tel);
        if (user == null && create) {
            user = new User(nextUserId++, tel);
            USERS.put(tel, user);
        }
        return user;
    }

    /** The user of this id (as the app sends it in user_id), or null. */
    public static synchronized User userById(String id) {
        for (User u : USERS.values()) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** A new id for things the app creates (orders, posts, comments ...). */
    public static synchronized int nextId() {
        return nextId++;
    }

    public static synchronized int count(String key) {
        Integer n = COUNTERS.get(key);
        n = n == null ? 1 : n + 1;
        COUNTERS.put(key, n);
        return n;
    }

    // ------------------------------------------------------------------ start and routes

    static {
        seed = loadSeed();
        StartCalls.register();
        CarCalls.register();
        AssessCalls.register();
        OrderCalls.register();
        UserCalls.register();
        SaleRateCalls.register();
        InspectCalls.register();
        ValuationCalls.register();
        TradeCalls.register();
        QueryCalls.register();
        MyCarCalls.register();
        SocialCalls.register();
        ValueBuyCalls.register();
        CarBasicInfoCalls.register();
        RequireSelectCalls.register();
        DetailCalls.register();
        ResultCalls.register();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        log("listening on http://127.0.0.1:" + port + " (" + (ROUTES.size() + PREFIX_ROUTES.size())
                + " calls); point the app at it with -Dprivetor.server=http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Registers a call under the path the app writes; a trailing "/*" matches any rest. */
    public static void route(String path, Call call) {
        String key = normalize(path);
        if (key.endsWith("/*")) {
            PREFIX_ROUTES.put(key.substring(0, key.length() - 1), call);
        } else {
            ROUTES.put(key, call);
        }
    }

    /** Lower case, no leading "/", and "api/v289/" or "api/lib/" dropped. */
    static String normalize(String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        String rest = p.replaceFirst("^api/(v\\d+|lib)/", "");
        return rest.equals(p) ? p : normalize(rest);
    }

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
        System.out.flush();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath();
        try {
            byte[] uploaded = MyCarCalls.uploaded(rawPath);
            if (uploaded != null) {
                send(ex, 200, "application/octet-stream", uploaded);
                return;
            }
            if (rawPath.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
                send(ex, 200, "image/png", picture(rawPath));
                return;
            }
            if (rawPath.matches("(?i).*\\.mp4$")) {
                log(ex.getRequestMethod() + " " + rawPath + " -> 200 (video)");
                send(ex, 200, "video/mp4", clip());
                return;
            }
            Req req = new Req(ex);
            JsonObject page = page(req.path);
            if (page != null) {
                log(ex.getRequestMethod() + " " + rawPath + " -> 200 (page)");
                send(ex, 200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = ROUTES.get(req.path);
            String longest = null;
            for (Map.Entry<String, Call> e : PREFIX_ROUTES.entrySet()) {
                if (ROUTES.get(req.path) == null && req.path.startsWith(e.getKey())
                        && (longest == null || e.getKey().length() > longest.length())) {
                    longest = e.getKey();
                    call = e.getValue();
                }
            }
            Object reply;
            int status = 200;
            if (call == null) {
                status = 404;
                reply = fail("no such call: " + req.path);
            } else if (req.path.contains("_authorized") && req.user() == null) {
                String tel = req.str("tel", String.valueOf(req.headers.get("tel")));
                if (tel.matches("\\d+")) {
                    // The app thinks it is logged in but this server has no session for it:
                    // the header makes the app log out and show the (Base64) message.
                    String prefix = headerPrefix();
                    ex.getResponseHeaders().set(prefix + "-Code", "-1");
                    ex.getResponseHeaders().set(prefix + "-Msg", java.util.Base64.getEncoder()
                            .encodeToString("登录已过期，请重新登录".getBytes(StandardCharsets.UTF_8)));
                }
                reply = fail("请先登录");
            } else {
                reply = call.answer(req);
            }
            log(ex.getRequestMethod() + " " + rawPath + " -> " + status);
            for (String cookie : req.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
            send(ex, status, "application/json; charset=utf-8",
                    GSON.toJson(reply instanceof JsonElement ? (JsonElement) reply : GSON.toJsonTree(reply))
                            .getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + rawPath + " -> 500 " + e);
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Any picture path gets a small PNG whose colour follows from the path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x808080 | (path.hashCode() & 0x7f7f7f));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Any video path gets the placeholder clip beside the seed: a second of a plain grey picture. */
    private static byte[] clip() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("placeholder.mp4");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/server/com/privetor/stub/server/placeholder.mp4").toPath());
        }
        try (InputStream clip = in) {
            return readAll(clip);
        }
    }

    /** The seed's web page (agreements ...) at this normalized path, or null. */
    private static JsonObject page(String path) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
            if (normalize(e.getKey()).equals(path)) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static String html(JsonObject page) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(page.get("title").getAsString()).append("</title></head><body><h3>")
                .append(page.get("title").getAsString()).append("</h3>");
        for (JsonElement p : page.getAsJsonArray("paragraphs")) {
            sb.append("<p>").append(p.getAsString()).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    // ------------------------------------------------------------------ requests

    /** A request: normalized path, query + form/JSON body parameters, cookies. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        /** Request headers, by lower-case name (some clients send the common parameters as headers). */
        final Map<String, String> headers = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        /** The raw request body (a multipart upload is not parsed into params). */
        byte[] body;
        private final String host;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = normalize(ex.getRequestURI().getRawPath());
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            parseForm(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("json") || text.startsWith("{")) {
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else if (!type.contains("multipart")) {
                parseForm(text);
            } else if (type.contains("boundary=")) {
                parseMultipart(text, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** The text fields of a multipart form; a file field gives its file name. */
        private void parseMultipart(String body, String boundary) {
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (end < 0 || !name.find() || name.start() > end) {
                    continue;
                }
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
                String value = part.substring(end + 4).replaceFirst("\r\n$", "");
                params.put(name.group(1), file.find() && file.start() < end ? file.group(1) : value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                // The app sends some query values unencoded.
                return s;
            }
        }

        public String str(String name) {
            return str(name, "");
        }

        public String str(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int integer(String name, int def) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** This server's own base URL, as the app reached it. */
        public String base() {
            return "http://" + host;
        }

        /** A path of this server (starting with "/") made absolute; other strings unchanged. */
        public String url(String path) {
            return path != null && path.startsWith("/") ? base() + path : path;
        }

        /**
         * The logged-in user of this request: by its tel (parameter or header), else by its
         * user_id or session cookie; null when none.
         */
        public User user() {
            synchronized (StubServer.class) {
                User user = USERS.get(str("tel", String.valueOf(headers.get("tel"))));
                if (user != null && user.loggedIn) {
                    return user;
                }
                String sid = cookies.get("sid");
                for (User u : USERS.values()) {
                    if (u.loggedIn && (u.sid.equals(sid) || String.valueOf(u.id).equals(str("user_id")))) {
                        return u;
                    }
                }
                return null;
            }
        }

        public void setCookie(String cookie) {
            setCookies.add(cookie);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ replies

    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("code", 1);
        o.addProperty("msg", "ok");
        o.addProperty("message", "ok");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.addProperty("error", msg);
        return o;
    }

    /** A JSON object from key, value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add(String.valueOf(kv[i]), v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    // ------------------------------------------------------------------ seed data

    private static JsonObject loadSeed() {
        try {
            InputStream in = StubServer.class.getResourceAsStream("seed.json");
            if (in == null) {
                // Run from the project folder (mvn test compiles the sources but copies no JSON).
                File file = new File(System.getProperty("privetor.server.seed",
                        "stubs/server/com/privetor/stub/server/seed.json"));
                in = Files.newInputStream(file.toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    public static JsonArray seedArray(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The element of a seed list whose "id" equals the given id (compared as text), or null. */
    public static JsonObject byId(String key, Object id) {
        for (JsonElement e : seedArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(String.valueOf(id))) {
                return o;
            }
        }
        return null;
    }

    /** The city of this id (with "prov_id" and "prov_name" added), or null. */
    public static JsonObject city(int id) {
        for (JsonElement p : seedArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                if (city.get("id").getAsInt() == id) {
                    JsonObject copy = city.deepCopy();
                    copy.add("prov_id", p.getAsJsonObject().get("id"));
                    copy.add("prov_name", p.getAsJsonObject().get("name"));
                    return copy;
                }
            }
        }
        return null;
    }

    /** A native route of the app (the link prefix comes with the seed). */
    public static String nativeLink(String route) {
        return route == null || route.isEmpty() ? "" : NATIVE_PREFIX + route;
    }

    /** Model, its series and brand names, joined: {model, series, brand}. */
    public static JsonObject[] modelChain(Object modelId) {
        JsonObject model = byId("models", modelId);
        JsonObject series = model == null ? null : byId("series", model.get("series_id").getAsString());
        JsonObject brand = series == null ? null : byId("brands", series.get("brand_id").getAsString());
        return new JsonObject[]{model, series, brand};
    }

    // ------------------------------------------------------------------ valuation

    /** Whole months from a "yyyy-MM" (or "yyyy-MM-dd") date to now; 0 if unreadable or later. */
    public static int ageMonths(String regDate) {
        try {
            Calendar reg = Calendar.getInstance();
            reg.setTime(new SimpleDateFormat("yyyy-MM", Locale.ROOT).parse(regDate));
            Calendar now = Calendar.getInstance();
            int months = (now.get(Calendar.YEAR) - reg.get(Calendar.YEAR)) * 12
                    + now.get(Calendar.MONTH) - reg.get(Calendar.MONTH);
            return Math.max(0, months);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The value (in 10k yuan) of a used car: the model's new price, less 10% on registration and
     * 12% a year of age, adjusted by 2% for each 10k km driven above or below 15k km a year, and by
     * the city's market factor. Never below 5% of the new price.
     */
    public static double evalPrice(double newPrice, String regDate, double mileWan, int cityId) {
        double years = ageMonths(regDate) / 12.0;
        double value = newPrice * 0.90 * Math.pow(0.88, years);
        double mileFactor = 1 - 0.02 * (mileWan - 1.5 * years);
        value *= Math.max(0.70, Math.min(1.06, mileFactor));
        JsonObject city = city(cityId);
        if (city != null && city.has("factor")) {
            value *= city.get("factor").getAsDouble();
        }
        return round2(Math.max(value, newPrice * 0.05));
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
