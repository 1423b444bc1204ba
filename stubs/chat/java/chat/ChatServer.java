/*
 * Stand-in for the chat SDK's server (REST API and live channel), which can't be had. On
 * 127.0.0.1 only, one port serves the paths of com.eltabex.retrofit.ApiInterface (ChatApi), the
 * upload targets it hands out (PUT/GET /chat-files/...), and on any path a WebSocket upgrade speaking
 * the Bayeux messages of the Faye protocol as JSON text frames (the clients in stubs/libs/faye and
 * stubs/libs/socket/io). Everything answers from the state it keeps (State), seeded from
 * stubs/chat/seed.json. Built on OkHttp's MockWebServer, whose Dispatcher does the real
 * WebSocket upgrade. Any other path goes on to the marketplace backend stand-in, so that one
 * address serves the app: ChatServer.start(port, backendUrl) in a test, or
 * `java chat.ChatServer [port] [backendUrl]`; the app reaches it through its one setting, the system
 * property merchant.server = url().
 */
package chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ChatServer {
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    /** One route's work: answers a JsonObject (sent as JSON) or a File. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final MockWebServer http = new MockWebServer();
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final String backend;
    /** Hands redirects back as they come, so that the app follows them itself. */
    private final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();

    private ChatServer(State state, String backend) {
        this.state = state;
        this.backend = backend;
        new ChatApi(state).register(this);
        route("PUT", "/chat-files", this::putFile);
        route("GET", "/chat-files", this::getFile);
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade")))
                    return new MockResponse().withWebSocketUpgrade(new Peer());
                return serve(request);
            }
        });
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static ChatServer start(int port, String backend) {
        QUIET.setLevel(Level.WARNING);
        ChatServer s = new ChatServer(State.seeded(), backend);
        try {
            s.http.start(InetAddress.getLoopbackAddress(), port);
        } catch (IOException e) {
            throw new IllegalStateException("chat stub could not bind 127.0.0.1:" + port, e);
        }
        return s;
    }

    public static void main(String[] args) {
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : null);
        System.out.println("Chat stand-in on " + s.url() + " (run the app with -Dmerchant.server=" + s.url() + ")");
    }

    public int port() {
        return http.getPort();
    }

    /** The value for the app's merchant.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        state.live.clear();
        try {
            http.shutdown();
        } catch (IOException ignored) {
        }
    }

    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ---------------------------------------------------------------- REST

    private MockResponse serve(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (backend != null && !routes.containsKey(request.getMethod() + " " + path) && !path.startsWith("/chat-files/"))
            return forward(request);
        Object out;
        int code = 200;
        try {
            Req r = new Req(request);
            Handler h = routes.get(r.method + " " + r.path);
            if (h == null && r.path.startsWith("/chat-files/")) h = routes.get(r.method + " /chat-files");
            if (h == null) throw State.fail(404, "No such path: " + r.method + " " + r.path);
            synchronized (state) {
                out = h.handle(r);
            }
        } catch (State.Fail f) {
            code = f.code;
            out = State.o("statusCode", f.code, "message", f.getMessage(), "data", new JsonObject());
        } catch (Exception e) {
            code = e instanceof RuntimeException && !(e instanceof NullPointerException) ? 400 : 500;
            out = State.o("statusCode", code, "message", "Invalid request: " + e, "data", new JsonObject());
        }
        if (out instanceof State.File) {
            State.File f = (State.File) out;
            return new MockResponse().setHeader("Content-Type", f.type).setBody(new Buffer().write(f.bytes));
        }
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(out.toString());
    }

    /** Hands a request that is not the chat's to the backend stand-in, and its answer back. */
    private MockResponse forward(RecordedRequest q) {
        String type = q.getHeader("Content-Type");
        byte[] bytes = q.getBody().readByteArray();
        RequestBody body = bytes.length == 0 && !HttpMethod.requiresRequestBody(q.getMethod()) ? null
                : RequestBody.create(bytes, type == null ? null : MediaType.parse(type));
        Request.Builder b = new Request.Builder().url(backend + q.getPath()).method(q.getMethod(), body);
        for (String name : q.getHeaders().names())
            if (!name.equalsIgnoreCase("Content-Length")) b.header(name, q.getHeader(name));
        try (Response r = client.newCall(b.build()).execute()) {
            byte[] answer = r.body().bytes();
            String offset = q.getRequestUrl().queryParameter("offset");
            if (String.valueOf(r.header("Content-Type")).startsWith("application/json"))
                answer = state.backendAnswer(q.getRequestUrl().encodedPath(), q.getHeader("SESSIONTOKEN"),
                        offset == null ? 0 : (int) Double.parseDouble(offset), answer);
            MockResponse m = new MockResponse().setResponseCode(r.code()).setBody(new Buffer().write(answer));
            for (String name : r.headers().names())
                if (!name.equalsIgnoreCase("Content-Length")) m.setHeader(name, r.header(name));
            return m;
        } catch (IOException e) {
            return new MockResponse().setResponseCode(502).setBody("backend: " + e);
        }
    }

    /** Takes a file at an upload URL handed out by /api/conversation/uploadFile. */
    private Object putFile(Req r) {
        String key = r.path.substring("/chat-files/".length());
        if (!state.pendingUploads.remove(key) && !state.files.containsKey(key))
            throw State.fail(403, "This upload URL was not handed out");
        String type = r.header("Content-Type");
        state.files.put(key, new State.File(type == null ? "application/octet-stream" : type, r.body));
        return State.o("statusCode", 200, "message", "Stored");
    }

    private Object getFile(Req r) {
        State.File f = state.files.get(r.path.substring("/chat-files/".length()));
        if (f == null) throw State.fail(404, "No such file");
        return f;
    }

    /** What the app sent: method, path, form fields, query values, JSON body fields. */
    static final class Req {
        final String method, path;
        final Map<String, String> p = new LinkedHashMap<>();
        final byte[] body;
        private final RecordedRequest raw;

        Req(RecordedRequest raw) {
            this.raw = raw;
            method = raw.getMethod();
            String target = raw.getPath() == null ? "/" : raw.getPath();
            int q = target.indexOf('?');
            path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+$", "");
            if (q >= 0) decode(target.substring(q + 1));
            body = raw.getBody().readByteArray();
            String ct = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8);
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                decode(text);
            } else if (ct.startsWith("application/json") && !text.isBlank()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                    p.put(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString());
            }
        }

        String header(String name) {
            return raw.getHeader(name);
        }

        /** "http://host:port" as the app reached this server. */
        String base() {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1" : host);
        }

        /** A field; absent, blank and "null" (what CommonParams sends for null) count as missing. */
        String s(String k) {
            String v = p.get(k);
            return v == null || v.isBlank() || v.equals("null") ? null : v.trim();
        }

        String req(String k) {
            String v = s(k);
            if (v == null) throw State.fail(400, k + " is required");
            return v;
        }

        int i(String k, int def) {
            String v = s(k);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw State.fail(400, k + " must be a number");
            }
        }

        private void decode(String raw) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- live channel

    /** One WebSocket client: Bayeux meta messages, publishes, and delivery of its subscriptions. */
    private final class Peer extends WebSocketListener {
        private State.Client client;

        @Override
        public void onOpen(WebSocket ws, Response response) {
            client = new State.Client(ws);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonElement e;
            try {
                e = JsonParser.parseString(text);
            } catch (RuntimeException bad) {
                return;
            }
            for (JsonElement m : e.isJsonArray() ? e.getAsJsonArray() : java.util.List.of(e))
                if (m.isJsonObject()) {
                    JsonObject reply;
                    synchronized (state) {
                        reply = state.bayeux(client, m.getAsJsonObject());
                    }
                    ws.send(reply.toString());
                    if (State.s(reply, "channel").equals("/meta/disconnect")) ws.close(1000, null);
                }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone();
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (state) {
                state.live.remove(client);
            }
        }
    }
}
