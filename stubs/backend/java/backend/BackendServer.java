/*
 * Stand-in for the app's marketplace server, which can't be had. It serves, on 127.0.0.1 only,
 * the paths of retrofit2/ApiInterface.kt that the app calls, the file-upload targets
 * (/add_image, /add_video_url and the upload URL it hands out) and the Google place calls, doing
 * the work on the state it keeps in memory (State), seeded from stubs/backend/seed.json.
 * Start: BackendServer.start(port) in a test, or `java backend.BackendServer [port]` (8089).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static backend.J.fail;

public final class BackendServer {

    /** One route's work; answers a JsonObject (sent as JSON) or a Raw body. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer: pages, stored files, redirects. */
    static final class Raw {
        final int code;
        final String type, location;
        final byte[] body;

        Raw(int code, String type, byte[] body, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        static Raw html(String text) {
            return new Raw(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private final HttpServer http;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();

    private BackendServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        AccountApi account = new AccountApi(state);
        account.register(this);
        new BookingApi(state, account).register(this);
        new ContentApi(state).register(this);
        new MoneyApi(state).register(this);
        route("POST", "/add_image", this::addImage);
        route("POST", "/add_video_url", this::addVideoUrl);
        route("PUT", "/files/*", this::putFile);
        route("GET", "/files/*", this::getFile);
        route("GET", "/maps/api/place/autocomplete/json", this::autocomplete);
        route("GET", "/maps/api/place/details/json", this::placeDetails);
        route("GET", "/maps/api/geocode/json", this::geocode);
        http.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer server = new BackendServer(http, State.seeded());
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stub could not bind 127.0.0.1:" + port, e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.state.log = System.out::println;
        System.out.println("Backend stand-in on " + s.url() + " (seed expert: "
                + J.s(s.state.experts().get(0), "email") + " / " + J.s(s.state.experts().get(0), "_password") + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's merchant.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange x) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = new Req(x, state);
            Handler h = find(r);
            synchronized (state) {
                out = h.handle(r);
            }
        } catch (J.Fail f) {
            code = f.code < 200 ? 401 : f.code; // the app's own codes below 200 (101: expired session) travel in the body
            out = J.o("status", f.code, "statusCode", f.code, "message", f.getMessage(), "data", new JsonObject());
        } catch (NumberFormatException | IllegalStateException | ClassCastException | UnsupportedOperationException e) {
            code = 400; // a field of the wrong type or shape
            out = J.o("status", 400, "statusCode", 400, "message", "Invalid request: " + e.getMessage(), "data", new JsonObject());
        } catch (Exception e) {
            code = 500;
            out = J.o("status", 500, "statusCode", 500, "message", "Server error: " + e, "data", new JsonObject());
        }
        Headers rh = x.getResponseHeaders();
        byte[] body;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            code = raw.code;
            body = raw.body;
            rh.set("Content-Type", raw.type);
            if (raw.location != null) rh.set("Location", raw.location);
        } else {
            body = ((JsonElement) out).toString().getBytes(StandardCharsets.UTF_8);
            rh.set("Content-Type", "application/json; charset=utf-8");
        }
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(body);
        }
    }

    private Handler find(Req r) {
        String p = r.path;
        // Paths the app builds without a leading "/" are appended to the base URL's path: match the
        // part from "/api/" on when the base URL carries a path of its own.
        for (String cand : new String[]{p, p.contains("/api/") ? p.substring(p.indexOf("/api/")) : p}) {
            Handler h = routes.get(r.method + " " + cand);
            int slash = cand.indexOf('/', 1);
            if (h == null && slash > 0) h = routes.get(r.method + " " + cand.substring(0, slash) + "/*");
            if (h != null) return h;
        }
        for (String k : routes.keySet())
            if (k.endsWith(" " + p)) throw fail(405, "Method " + r.method + " not allowed on " + p);
        throw fail(404, "No such path: " + p);
    }

    // ---------------------------------------------------------------- uploads and files

    /** Multipart: part "key" names the stored file, the file part holds the bytes. */
    private Object addImage(Req r) {
        String key = r.req("key", "key is required");
        Req.Part file = r.files.values().stream().findFirst().orElseThrow(() -> fail(400, "file is required"));
        if (file.bytes.length == 0) throw fail(400, "The file is empty");
        state.files.put(key, file);
        String url = fileUrl(r, key);
        return J.o("status", 200, "message", "Uploaded", "url", url, "data", J.o("url", url));
    }

    /** Hands out a URL of this server that takes the video by PUT. */
    private Object addVideoUrl(Req r) {
        String key = r.req("key", "key is required");
        String url = fileUrl(r, key);
        state.pendingUploads.add(key);
        return J.o("status", 200, "message", "Upload url created", "upload_url", url, "url", url, "data", J.o("upload_url", url));
    }

    private static String fileUrl(Req r, String key) {
        StringBuilder s = new StringBuilder(r.base()).append("/files");
        for (String seg : key.split("/"))
            s.append('/').append(java.net.URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        return s.toString();
    }

    private Object putFile(Req r) {
        String key = r.path.substring("/files/".length());
        if (!state.pendingUploads.remove(key) && !state.files.containsKey(key))
            throw fail(403, "This upload URL was not handed out");
        Req.Part part = r.files.isEmpty() ? new Req.Part(key, r.contentType(), r.body) : r.files.values().iterator().next();
        state.files.put(key, part);
        return J.o("status", 200, "message", "Stored");
    }

    private Object getFile(Req r) {
        Req.Part f = state.files.get(r.path.substring("/files/".length()));
        if (f == null) throw fail(404, "No such file");
        return new Raw(200, f.type == null ? "application/octet-stream" : f.type, f.bytes, null);
    }

    // ---------------------------------------------------------------- Google places (from the seed's table)

    private Object autocomplete(Req r) {
        if (r.p("key") == null || r.p("key").isBlank())
            return J.o("status", "REQUEST_DENIED", "predictions", J.a());
        String input = r.p("input") == null ? "" : r.p("input").trim().toLowerCase();
        if (input.isEmpty()) return J.o("status", "INVALID_REQUEST", "predictions", J.a());
        com.google.gson.JsonArray out = J.a();
        // Predictions come only from the seed's place table, by a case-insensitive substring match
        // on name plus address, so any input that matches no seeded place gives ZERO_RESULTS,
        // unlike Google, which matches against its own place data.
        for (JsonElement e : state.places()) {
            JsonObject p = e.getAsJsonObject();
            String name = J.s(p, "name"), addr = J.s(p, "address");
            if ((name + " " + addr).toLowerCase().contains(input))
                out.add(J.o("place_id", J.s(p, "place_id"), "description", name + ", " + addr,
                        "structured_formatting", J.o("main_text", name, "secondary_text", addr)));
        }
        return J.o("status", out.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", out);
    }

    private Object placeDetails(Req r) {
        if (r.p("key") == null || r.p("key").isBlank() || r.p("key").equals("null"))
            return J.o("status", "REQUEST_DENIED");
        for (JsonElement e : state.places()) {
            JsonObject p = e.getAsJsonObject();
            if (!J.s(p, "place_id").equals(r.p("placeid"))) continue;
            double lat = J.d(p, "lat", 0), lng = J.d(p, "lng", 0);
            JsonObject loc = J.o("lat", lat, "lng", lng);
            // Unlike Google, which fills these from its place data, this stub gives an empty icon,
            // no address_components, the stored address as adr_address, and a viewport whose two
            // corners are both the place's own point.
            return J.o("status", "OK", "result", J.o("place_id", J.s(p, "place_id"), "id", J.s(p, "place_id"),
                    "name", J.s(p, "name"), "formatted_address", J.s(p, "address"), "adr_address", J.s(p, "address"),
                    "icon", "", "address_components", J.a(),
                    "geometry", J.o("location", loc, "viewport", J.o("northeast", loc, "southwest", loc))));
        }
        return J.o("status", "NOT_FOUND");
    }

    /** Reverse geocoding: the address of the seed's place nearest to latlng, within about a kilometre. */
    private Object geocode(Req r) {
        if (r.p("key") == null || r.p("key").isBlank()) return J.o("status", "REQUEST_DENIED", "results", J.a());
        String[] ll = (r.p("latlng") == null ? "" : r.p("latlng")).split(",");
        if (ll.length != 2) return J.o("status", "INVALID_REQUEST", "results", J.a());
        // Unlike Google's reverse geocoding, which answers with several results at different
        // levels of detail, this stub gives at most one result: the seeded place nearest in plain
        // degree distance, and only if it lies under 0.01 of a degree away.
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), best = 0.01;
        JsonObject found = null;
        for (JsonElement e : state.places()) {
            JsonObject p = e.getAsJsonObject();
            double d = Math.hypot(J.d(p, "lat", 0) - lat, J.d(p, "lng", 0) - lng);
            if (d < best) {
                best = d;
                found = p;
            }
        }
        if (found == null) return J.o("status", "ZERO_RESULTS", "results", J.a());
        JsonObject loc = J.o("lat", J.d(found, "lat", 0), "lng", J.d(found, "lng", 0));
        return J.o("status", "OK", "results", J.a(J.o("place_id", J.s(found, "place_id"),
                "formatted_address", J.s(found, "name") + ", " + J.s(found, "address"), "geometry", J.o("location", loc))));
    }

    // ---------------------------------------------------------------- the request

    /** What the app sent: method, path, query, form or multipart fields, JSON body, headers. */
    static final class Req {
        /** An uploaded file: its name, content type and bytes. */
        static final class Part {
            final String name, type;
            final byte[] bytes;

            Part(String name, String type, byte[] bytes) {
                this.name = name;
                this.type = type;
                this.bytes = bytes;
            }
        }

        final String method, path;
        final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        final State st;
        JsonObject json;

        Req(HttpExchange x, State st) throws IOException {
            this.st = st;
            method = x.getRequestMethod().toUpperCase();
            String p = x.getRequestURI().getPath();
            p = p.replaceAll("[\\s/]+$", "");
            path = p.startsWith("/") ? p : "/" + p;
            headers = x.getRequestHeaders();
            body = x.getRequestBody().readAllBytes();
            decode(x.getRequestURI().getRawQuery(), query);
            String ct = contentType();
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(body, StandardCharsets.UTF_8), form);
            } else if (ct.startsWith("multipart/")) {
                multipart(ct);
            } else if (body.length > 0) {
                JsonElement e = J.parse(new String(body, StandardCharsets.UTF_8));
                if (e != null && e.isJsonObject()) {
                    json = e.getAsJsonObject();
                    json.entrySet().forEach(en -> form.put(en.getKey(), en.getValue().isJsonPrimitive()
                            ? en.getValue().getAsString() : en.getValue().toString()));
                }
            }
        }

        String contentType() {
            String ct = headers.getFirst("Content-Type");
            return ct == null ? "" : ct.toLowerCase();
        }

        /** "http://host:port" as the app reached this server. */
        String base() {
            String host = headers.getFirst("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A form field, JSON body field or query value. */
        String p(String k) {
            String v = form.get(k);
            return v != null ? v : query.get(k);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null ? def : v;
        }

        String req(String k, String message) {
            String v = p(k);
            if (v == null || v.isBlank()) throw fail(400, message);
            return v.trim();
        }

        int i(String k, int def) {
            String v = p(k);
            try {
                return v == null || v.isBlank() ? def : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw fail(400, k + " must be a number");
            }
        }

        /** The field holding a JSON object (the app sends nested objects as JSON text). */
        JsonObject obj(String k) {
            JsonElement e = J.parse(p(k));
            if (e == null || !e.isJsonObject()) throw fail(400, k + " is required");
            return e.getAsJsonObject();
        }

        com.google.gson.JsonArray arr(String k) {
            JsonElement e = J.parse(p(k));
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new com.google.gson.JsonArray();
        }

        /** The signed-in expert: SESSIONTOKEN header, or a session_token field. */
        JsonObject me() {
            String t = header("SESSIONTOKEN");
            if (t == null || t.isBlank()) t = p("session_token");
            JsonObject e = st.expertByToken(t);
            if (e == null) throw fail(st.sessionExpiredStatus, "Your session has expired. Please login again.");
            return e;
        }

        String token() {
            String t = header("SESSIONTOKEN");
            return t == null || t.isBlank() ? p("session_token") : t;
        }

        private static void decode(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(String ct) {
            int bi = ct.indexOf("boundary=");
            if (bi < 0) throw fail(400, "multipart body without boundary");
            String boundary = headers.getFirst("Content-Type").substring(bi + 9).replace("\"", "").split(";")[0].trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                String name = attr(head, "name"), filename = attr(head, "filename"), type = null;
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                if (filename != null) files.put(name == null ? filename : name, new Part(filename, type, content));
                else if (name != null) form.put(name, new String(content, StandardCharsets.UTF_8));
                pos = next + 2;
            }
        }

        private static String attr(String head, String a) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
