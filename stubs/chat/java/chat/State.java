/*
 * Stand-in for the chat SDK's server: the state the replacement keeps in memory, seeded from
 * stubs/chat/seed.json (the business, its agents, the customers, the conversations of the
 * marketplace seed's bookings and session, tags, prescription templates). Everything else is made
 * by the app's own calls and publishes. Tests reach it through ChatServer.state(): read the
 * conversations, messages, files, prescriptions and payment attempts, add an agent, or have a
 * customer write in a conversation (addCustomerMessage), which reaches the subscribed clients.
 */
package chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.WebSocket;

public final class State {
    /** The business: app_secret_key, business_property, business_languages, expiry_info. */
    public final JsonObject business;
    /** Agents: user_id, full_name, email, agent_type (1 agent, 2 admin), auth_token (the marketplace's). */
    public final List<JsonObject> agents = new ArrayList<>();
    /** Customers: user_id, en_user_id, user_unique_key, full_name, email, phone_number. */
    public final List<JsonObject> users = new ArrayList<>();
    /** Conversations by channel id: label, status (1 open, 2 closed), agent_id, user_id, transaction_id, tags. */
    public final Map<Integer, JsonObject> conversations = new LinkedHashMap<>();
    /** Stored chat messages by channel id, oldest first. */
    public final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    public final List<JsonObject> tags = new ArrayList<>(), templates = new ArrayList<>();
    /** Prescriptions sent: channel_id, template_id, custom_attributes, url. */
    public final List<JsonObject> prescriptions = new ArrayList<>();
    /** Card tokens sent to start a plan; the billing stand-in declines each. */
    public final List<JsonObject> payments = new ArrayList<>();
    /** Uploaded files by key (the part of the URL after /chat-files/). */
    public final Map<String, File> files = new HashMap<>();
    final Set<String> pendingUploads = new HashSet<>();
    final Set<Client> live = new HashSet<>();
    /** The email of each marketplace session token's expert, as its answers showed them. */
    private final Map<String, String> sessions = new HashMap<>();
    private int nextId = 20000;

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A stored file: its content type and bytes. */
    public static final class File {
        public final String type;
        public final byte[] bytes;

        public File(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A live-channel connection: its socket, who handshook on it, its subscriptions. */
    static final class Client {
        final WebSocket ws;
        final Set<String> channels = new HashSet<>();
        JsonObject who;
        String id;

        Client(WebSocket ws) {
            this.ws = ws;
        }
    }

    /** An error answer: the HTTP status (also sent as statusCode) and the message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    private State(JsonObject seed) {
        business = seed.getAsJsonObject("business");
        for (JsonElement e : seed.getAsJsonArray("agents")) addAgent(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) user(e.getAsJsonObject());
        seed.getAsJsonArray("tags").forEach(e -> tags.add(e.getAsJsonObject()));
        seed.getAsJsonArray("templates").forEach(e -> templates.add(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("status", 1);
            c.addProperty("created_at", now());
            if (!c.has("tags")) c.add("tags", new JsonArray());
            conversations.put(i(c, "channel_id"), c);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            int ago = i(m, "minutes_ago");
            m.remove("minutes_ago");
            store(conversations.get(i(m, "channel_id")), m, find(users, "user_id", s(m, "user_id")))
                    .addProperty("date_time", ISO.format(Instant.now().minus(ago, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.MILLIS)));
        }
    }

    /** The state from the data file: system property chat.seed, else stubs/chat/seed.json above the working directory. */
    static State seeded() {
        String prop = System.getProperty("chat.seed");
        Path p = prop != null ? Paths.get(prop) : null;
        for (Path dir = Paths.get("").toAbsolutePath(); p == null && dir != null; dir = dir.getParent())
            if (Files.exists(dir.resolve("stubs/chat/seed.json"))) p = dir.resolve("stubs/chat/seed.json");
        if (p == null) throw new IllegalStateException("stubs/chat/seed.json not found (set -Dchat.seed)");
        try {
            return new State(JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- for tests

    public synchronized JsonObject conversation(int channelId) {
        return conversations.get(channelId);
    }

    public synchronized List<JsonObject> messages(int channelId) {
        return new ArrayList<>(messages.getOrDefault(channelId, List.of()));
    }

    /** An agent the marketplace knows by authToken (its access token there), as the seed's. */
    public synchronized JsonObject addAgent(String authToken, String fullName, String email) {
        return addAgent(o("user_id", ++nextId, "full_name", fullName, "email", email, "agent_type", 1, "auth_token", authToken));
    }

    /** The conversation's customer writes text; it is stored and reaches the subscribed clients. */
    public synchronized JsonObject addCustomerMessage(int channelId, String text) {
        JsonObject c = conversations.get(channelId);
        if (c == null) throw new IllegalArgumentException("No conversation " + channelId);
        return publish("/" + channelId, o("message", text, "message_type", 1, "muid", UUID.randomUUID().toString()),
                find(users, "user_id", s(c, "user_id")));
    }

    // ---------------------------------------------------------------- lookups

    JsonObject agent(String accessToken) {
        return accessToken == null ? null : find(agents, "access_token", accessToken);
    }

    JsonObject user(JsonObject u) {
        u.addProperty("en_user_id", "en-u-" + s(u, "user_id"));
        if (!u.has("first_seen")) u.addProperty("first_seen", now());
        users.add(u);
        return u;
    }

    /** A customer by user_unique_key, else by email; made when unknown. */
    JsonObject customer(String key, String email, String name) {
        JsonObject u = key != null ? find(users, "user_unique_key", key) : null;
        if (u == null && email != null) u = find(users, "email", email);
        if (u != null) return u;
        return user(o("user_id", ++nextId, "user_unique_key", key != null ? key : email, "email", email,
                "full_name", name != null ? name : email != null ? email : "Visitor " + key));
    }

    private JsonObject addAgent(JsonObject a) {
        a.addProperty("en_user_id", "en-a-" + s(a, "user_id"));
        a.addProperty("user_channel", "u" + UUID.randomUUID().toString().replace("-", ""));
        a.addProperty("auth_key", UUID.randomUUID().toString());
        if (!a.has("status")) a.addProperty("status", 1);
        agents.add(a);
        return a;
    }

    int newId() {
        return ++nextId;
    }

    /** Agents see the conversations assigned to them or to no one; admins see all. */
    boolean sees(JsonObject agent, JsonObject c) {
        int a = i(c, "agent_id");
        return a <= 0 || a == i(agent, "user_id") || i(agent, "agent_type") == 2;
    }

    /** The conversation as the inbox lists it. */
    JsonObject summary(JsonObject c) {
        JsonObject out = new JsonObject();
        c.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_") && !e.getKey().equals("tags")) out.add(e.getKey(), e.getValue().deepCopy());
        });
        JsonObject u = find(users, "user_id", s(c, "user_id")), a = find(agents, "user_id", s(c, "agent_id"));
        out.addProperty("channel_name", s(c, "label"));
        out.addProperty("full_name", u == null ? null : s(u, "full_name"));
        out.addProperty("user_unique_key", u == null ? null : s(u, "user_unique_key"));
        out.addProperty("agent_name", a == null ? null : s(a, "full_name"));
        out.addProperty("unread_count", i(c, "_unread"));
        JsonArray t = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("tags")) {
            JsonObject tag = find(tags, "tag_id", id.getAsString());
            if (tag != null) t.add(o("tag_id", i(tag, "tag_id"), "tag_name", s(tag, "tag_name"), "color_code", s(tag, "color_code"), "status", 1));
        }
        out.add("tags", t);
        List<JsonObject> ms = messages.getOrDefault(i(c, "channel_id"), List.of());
        if (!ms.isEmpty()) {
            JsonObject last = ms.get(ms.size() - 1);
            for (String k : new String[]{"message", "message_type", "date_time"}) out.add(k, last.get(k));
            out.add("last_sent_by_id", last.get("user_id"));
            out.add("last_sent_by_full_name", last.get("full_name"));
        }
        return out;
    }

    /**
     * A marketplace answer passing through on its way to the app. An expert in it (the login, sign-up
     * and profile answers: email, access_token, session_token) can log in to the chat: their agent is
     * made when new. The answer of expert_chat_data gets the chat figures of its session's agent,
     * each of its days the conversations with a message on that day (offset: the app's minutes
     * behind UTC, as the backend takes it).
     */
    synchronized byte[] backendAnswer(String path, String session, int offset, byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonElement data = e.isJsonObject() ? e.getAsJsonObject().get("data") : null;
        if (data == null || !data.isJsonObject()) return body;
        JsonObject d = data.getAsJsonObject();
        String email = s(d, "email");
        if (email != null && s(d, "access_token") != null) {
            if (find(agents, "email", email) == null) addAgent(s(d, "access_token"), s(d, "display_name", email), email);
            if (s(d, "session_token") != null) sessions.put(s(d, "session_token"), email);
        }
        JsonObject agent = path.equals("/api/v1/expert_chat_data") ? find(agents, "email", sessions.get(session)) : null;
        if (agent == null) return body;
        int total = 0, active = 0, unread = 0;
        Map<String, Integer> days = new HashMap<>();
        for (JsonObject c : conversations.values()) {
            if (!sees(agent, c) || c.has("room")) continue;
            total++;
            if (i(c, "status") == 1) active++;
            if (i(c, "_unread") > 0) unread++;
            Set<String> on = new HashSet<>();
            for (JsonObject m : messages.getOrDefault(i(c, "channel_id"), List.of()))
                on.add(LocalDateTime.ofInstant(Instant.parse(s(m, "date_time")), ZoneOffset.UTC).minusMinutes(offset).toLocalDate().toString());
            on.forEach(day -> days.merge(day, 1, Integer::sum));
        }
        d.addProperty("total_chats", total);
        d.addProperty("active_chats", active);
        d.addProperty("unread_chats", unread);
        for (JsonElement day : d.getAsJsonArray("day_wise_chats"))
            day.getAsJsonObject().addProperty("total_chats", days.getOrDefault(s(day.getAsJsonObject(), "date"), 0));
        return e.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- messages and the live channel

    /**
     * A publish on channel by sender (an agent or a customer). On a conversation's channel ("/" and
     * its id) a chat message, one that is not a typing notice and has text or a file, is stored
     * (once per muid) and relayed as stored, and the inbox row goes to the agents' user channels;
     * anything else is relayed as sent. Answers the stored message, or null.
     */
    synchronized JsonObject publish(String channel, JsonObject data, JsonObject sender) {
        Integer id = channel.matches("/\\d+") ? Integer.valueOf(channel.substring(1)) : null;
        JsonObject c = id == null ? null : conversations.get(id);
        if (id != null && c == null) throw fail(404, "No conversation on " + channel);
        boolean chat = c != null && i(data, "is_typing") != 1
                && (s(data, "message", "").trim().length() > 0 || s(data, "url") != null || s(data, "image_url") != null);
        JsonObject m = chat ? store(c, data, sender) : data;
        deliver(channel, m);
        if (chat) for (JsonObject a : agents)
            if (sees(a, c)) deliver("/" + s(a, "user_channel"), summary(c));
        return chat ? m : null;
    }

    private JsonObject store(JsonObject c, JsonObject data, JsonObject sender) {
        int channelId = i(c, "channel_id");
        List<JsonObject> ms = messages.computeIfAbsent(channelId, k -> new ArrayList<>());
        String muid = s(data, "muid");
        JsonObject m = muid == null ? null : ms.stream().filter(x -> muid.equals(s(x, "muid"))).findFirst().orElse(null);
        if (m == null) {
            m = data.deepCopy();
            m.addProperty("id", ++nextId);
            m.addProperty("date_time", now());
            ms.add(m);
            boolean agent = sender != null && agents.contains(sender);
            if (!agent) c.addProperty("_unread", i(c, "_unread") + 1);
            if (agent && i(c, "agent_id") <= 0) c.addProperty("agent_id", i(sender, "user_id"));
        } else {
            for (Map.Entry<String, JsonElement> e : data.entrySet())
                if (!e.getKey().equals("id")) m.add(e.getKey(), e.getValue());
        }
        m.addProperty("channel_id", channelId);
        if (sender != null) {
            if (s(m, "user_id") == null) m.add("user_id", sender.get("user_id"));
            if (s(m, "full_name") == null) m.add("full_name", sender.get("full_name"));
            m.addProperty("user_type", agents.contains(sender) ? 2 : 1);
        }
        if (!m.has("message_status")) m.addProperty("message_status", 1);
        return m;
    }

    void deliver(String channel, JsonObject data) {
        String frame = o("channel", channel, "data", data).toString();
        for (Client cl : live) if (cl.channels.contains(channel)) cl.ws.send(frame);
    }

    /** One Bayeux message from a live client; answers the reply to send back. */
    JsonObject bayeux(Client cl, JsonObject m) {
        String channel = s(m, "channel", "");
        JsonObject r = o("channel", channel, "successful", true, "clientId", cl.id);
        if (m.has("id")) r.add("id", m.get("id"));
        try {
            if (channel.equals("/meta/handshake")) {
                JsonObject ext = m.has("ext") && m.get("ext").isJsonObject() ? m.getAsJsonObject("ext") : new JsonObject();
                String en = s(ext, "en_user_id"), uid = s(ext, "user_id");
                JsonObject who = en != null ? find(agents, "en_user_id", en) : uid != null ? find(agents, "user_id", uid) : null;
                if (who == null) who = en != null ? find(users, "en_user_id", en) : uid != null ? find(users, "user_id", uid) : null;
                if (who == null) throw fail(401, "Unknown user");
                cl.who = who;
                cl.id = "c" + (++nextId);
                live.add(cl);
                r.addProperty("clientId", cl.id);
                // The handshake reply carries clientId and version but no
                // supportedConnectionTypes, which a Bayeux server includes in every successful
                // handshake response.
                r.addProperty("version", "1.0");
                return r;
            }
            if (cl.who == null || !live.contains(cl)) throw fail(402, "Unknown client");
            String sub = s(m, "subscription");
            switch (channel) {
                case "/meta/connect":
                    // A connect is answered at once, without advice, whereas a Bayeux server such
                    // as Faye's may hold the connect response open until it has messages to
                    // deliver or its timeout runs out.
                    return r;
                case "/meta/subscribe":
                case "/meta/unsubscribe":
                    if (sub == null || !sub.startsWith("/")) throw fail(405, "Invalid subscription");
                    r.addProperty("subscription", sub);
                    if (channel.endsWith("/subscribe")) cl.channels.add(sub);
                    else cl.channels.remove(sub);
                    return r;
                case "/meta/disconnect":
                    live.remove(cl);
                    return r;
                default:
                    if (!channel.startsWith("/") || channel.startsWith("/meta/")) throw fail(405, "Invalid channel");
                    JsonElement data = m.get("data");
                    if (data == null || !data.isJsonObject()) throw fail(400, "A publish needs a data object");
                    publish(channel, data.getAsJsonObject(), cl.who);
                    return r;
            }
        } catch (Fail f) {
            r.addProperty("successful", false);
            r.addProperty("error", f.code + "::" + f.getMessage());
            return r;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static String now() {
        return ISO.format(Instant.now().truncatedTo(ChronoUnit.MILLIS));
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) if (value.equals(s(o, key))) return o;
        return null;
    }

    /** Builds an object from alternating keys and values. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
