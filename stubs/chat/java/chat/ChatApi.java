/*
 * Stand-in for the chat SDK's server: the REST calls of com.eltabex.retrofit.ApiInterface (form
 * fields; the v2 tag call takes JSON), answering in the shapes of the com.eltabex models, plus
 * what the chat screens read: getConversations, getMessages, createConversation, getTemplates.
 * Errors answer their HTTP status with {statusCode, message}.
 */
package chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static chat.State.fail;
import static chat.State.find;
import static chat.State.i;
import static chat.State.o;
import static chat.State.s;

final class ChatApi {
    private final State st;

    ChatApi(State st) {
        this.st = st;
    }

    void register(ChatServer s) {
        s.route("POST", "/api/agent/agentLogin", this::login);
        s.route("POST", "/api/agent/agentLogout", r -> {
            me(r).remove("access_token");
            return ok(null);
        });
        s.route("POST", "/api/agent/getAgents", this::agents);
        s.route("POST", "/api/agent/assignAgent", this::assign);
        s.route("POST", "/api/conversation/getUnreadCount", this::unread);
        s.route("POST", "/api/conversation/markConversation", this::mark);
        s.route("POST", "/api/conversation/getConversations", this::conversations);
        s.route("POST", "/api/conversation/getMessages", this::messages);
        s.route("POST", "/api/conversation/createConversation", this::create);
        s.route("POST", "/api/conversation/getAttachmentList", this::attachments);
        s.route("POST", "/api/conversation/uploadFile", this::upload);
        s.route("POST", "/api/conversation/getTemplates", r -> {
            me(r);
            return ok(st.templates.stream().collect(JsonArray::new, JsonArray::add, JsonArray::addAll));
        });
        s.route("POST", "/api/conversation/createAndSendPrescription", this::prescription);
        s.route("POST", "/api/conversation/createGroupCall", r -> room(r, true));
        s.route("POST", "/api/conversation/startGroupCall", r -> room(r, false));
        s.route("POST", "/api/conversation/joinInviteLink", this::join);
        s.route("POST", "/api/tags/getTags", r -> {
            me(r);
            return ok(o("tags", tagList(st.tags)));
        });
        s.route("POST", "/api/tags/createTags", this::createTag);
        s.route("POST", "/api/tags/assignTagsToChannel", this::assignTag);
        s.route("POST", "/api/tags/v2/assignTagsToChannel", this::setTags);
        s.route("POST", "/api/users/getUserDetails", this::userDetails);
        s.route("POST", "/api/users/putUserDetails", this::putUser);
        s.route("POST", "/api/billing/startAgentPlan", this::startPlan);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(JsonElement data) {
        return o("statusCode", 200, "message", "Success", "data", data == null ? new JsonObject() : data);
    }

    /** The agent of the access_token the chat login handed out. */
    private JsonObject me(ChatServer.Req r) {
        JsonObject a = st.agent(r.s("access_token"));
        if (a == null) throw fail(401, "Session expired, please login again");
        return a;
    }

    /** The caller: an agent by access_token, else a customer by en_user_id with the business key. */
    private JsonObject caller(ChatServer.Req r) {
        if (r.s("access_token") != null || r.s("en_user_id") == null) return me(r);
        secret(r);
        JsonObject u = find(st.users, "en_user_id", r.s("en_user_id"));
        if (u == null) throw fail(401, "Unknown user");
        return u;
    }

    private void secret(ChatServer.Req r) {
        if (!s(st.business, "app_secret_key").equals(r.s("app_secret_key"))) throw fail(400, "Invalid app secret key");
    }

    private JsonObject conv(ChatServer.Req r) {
        JsonObject c = st.conversations.get(r.i("channel_id", -1));
        if (c == null) throw fail(400, "No such conversation");
        return c;
    }

    private static JsonArray tagList(List<JsonObject> tags) {
        JsonArray a = new JsonArray();
        for (JsonObject t : tags) a.add(o("tag_id", i(t, "tag_id"), "tag_name", s(t, "tag_name"), "color_code", s(t, "color_code"), "status", 1));
        return a;
    }

    // ---------------------------------------------------------------- agents

    /**
     * The agent of the marketplace token (auth_token, or the chat access_token when the app says it
     * holds one). A wrong key or unknown token answers statusCode 401 (the SDK's LOGIN_ERROR).
     */
    private Object login(ChatServer.Req r) {
        String token = r.s("auth_token") != null ? r.s("auth_token") : r.s("access_token");
        JsonObject a = token == null ? null : find(st.agents, "auth_token", token);
        if (a == null && token != null) a = st.agent(token);
        if (a == null || !s(st.business, "app_secret_key").equals(r.s("app_secret_key")))
            return o("statusCode", 401, "message", a == null ? "Invalid auth token" : "Invalid app secret key");
        if (s(a, "access_token") == null) a.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        if (r.s("lang") != null) a.addProperty("lang_code", r.s("lang"));
        JsonObject d = o("date_time", System.currentTimeMillis(), "business_id", i(st.business, "business_id"),
                "app_secret_key", s(st.business, "app_secret_key"), "lang_code", s(a, "lang_code", "en"),
                "unread_channels", new JsonArray(), "tags", tagList(st.tags), "expiry_info", st.business.get("expiry_info"),
                "business_property", st.business.get("business_property"),
                "business_languages", st.business.get("business_languages"));
        for (String k : new String[]{"access_token", "user_id", "en_user_id", "full_name", "email", "agent_type", "user_channel", "auth_key"})
            d.add(k, a.get(k));
        return ok(d);
    }

    private Object agents(ChatServer.Req r) {
        me(r);
        JsonArray list = new JsonArray();
        for (JsonObject a : st.agents)
            list.add(o("user_id", i(a, "user_id"), "full_name", s(a, "full_name"), "email", s(a, "email"),
                    "user_image", s(a, "user_image", ""), "status", i(a, "status"), "agent_type", i(a, "agent_type")));
        return ok(o("agents", list));
    }

    private Object assign(ChatServer.Req r) {
        me(r);
        JsonObject c = conv(r), a = find(st.agents, "user_id", r.req("user_id"));
        if (a == null) throw fail(400, "No such agent");
        c.addProperty("agent_id", i(a, "user_id"));
        return ok(null);
    }

    // ---------------------------------------------------------------- conversations

    /** The agent's total unread count, and each asked channel's (channel_ids: a JSON array). */
    private Object unread(ChatServer.Req r) {
        JsonObject me = me(r);
        int total = 0;
        for (JsonObject c : st.conversations.values()) if (st.sees(me, c)) total += i(c, "_unread");
        JsonArray channels = new JsonArray();
        if (r.s("channel_ids") != null)
            for (JsonElement id : JsonParser.parseString(r.s("channel_ids")).getAsJsonArray()) {
                JsonObject c = st.conversations.get((int) Double.parseDouble(id.getAsString()));
                channels.add(o("channel_id", id.getAsString(), "unread_count", c == null ? 0 : i(c, "_unread")));
            }
        return ok(o("total_unread_count", total, "channels", channels));
    }

    /** Opens (1) or closes (2) a conversation; the optional note is kept in its activity. */
    private Object mark(ChatServer.Req r) {
        JsonObject me = me(r), c = conv(r);
        int status = r.i("status", 0);
        if (status != 1 && status != 2) throw fail(400, "status must be 1 (open) or 2 (closed)");
        c.addProperty("status", status);
        if (!c.has("activity")) c.add("activity", new JsonArray());
        c.getAsJsonArray("activity").add(o("status", status, "created_by", r.s("created_by") == null ? s(me, "full_name") : r.s("created_by"),
                "activity_message", r.s("activity_message"), "date_time", State.now()));
        return ok(null);
    }

    /** The agent's inbox, latest activity first; status: a JSON array (or one value) of statuses. */
    private Object conversations(ChatServer.Req r) {
        JsonObject me = me(r);
        String want = r.s("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : st.conversations.values()) {
            if (!st.sees(me, c) || c.has("room")) continue;
            if (want != null && !("," + want.replaceAll("[\\[\\]\" ]", "") + ",").contains("," + i(c, "status") + ",")) continue;
            rows.add(st.summary(c));
        }
        rows.sort(Comparator.comparing((JsonObject x) -> s(x, "date_time", s(x, "created_at"))).reversed());
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        return ok(o("conversation_list", list, "count", rows.size()));
    }

    /**
     * A conversation's messages, oldest first: page_start 1 (the default) gives the latest
     * page_size, 1 + page_size the ones before. An agent reading it clears its unread count.
     */
    private Object messages(ChatServer.Req r) {
        JsonObject who = caller(r), c = conv(r);
        if (st.users.contains(who) && i(c, "user_id") != i(who, "user_id")) throw fail(400, "No such conversation");
        if (st.agents.contains(who)) c.addProperty("_unread", 0);
        List<JsonObject> all = st.messages(i(c, "channel_id"));
        int size = 100, end = Math.max(0, all.size() - (Math.max(1, r.i("page_start", 1)) - 1));
        JsonArray list = new JsonArray();
        all.subList(Math.max(0, end - size), end).forEach(list::add);
        JsonObject d = st.summary(c);
        d.add("messages", list);
        d.addProperty("page_size", size);
        return ok(d);
    }

    /**
     * Opens the conversation of a transaction with a customer (user_unique_key, or the other
     * user's email), making it and the customer when new; it is the opening agent's unless
     * initiated_by_agent is false (a support channel: unassigned). A customer (en_user_id) opens
     * one with the business. Answers the conversation.
     */
    private Object create(ChatServer.Req r) {
        JsonObject who = caller(r);
        String tid = r.req("transaction_id");
        boolean byAgent = st.agents.contains(who);
        JsonObject u = who;
        if (byAgent) {
            String key = r.s("user_unique_key"), email = r.s("other_user_email");
            if (key != null && key.startsWith("[")) key = JsonParser.parseString(key).getAsJsonArray().get(0).getAsString();
            if (key == null && email == null) throw fail(400, "user_unique_key is required");
            u = st.customer(key, email, r.s("user_name"));
        }
        for (JsonObject c : st.conversations.values())
            if (tid.equals(s(c, "transaction_id")) && i(c, "user_id") == i(u, "user_id")) return ok(st.summary(c));
        int id = st.newId();
        String label = r.s("custom_label") != null ? r.s("custom_label") : r.s("label") != null ? r.s("label")
                : r.s("channel_name") != null ? r.s("channel_name") : s(u, "full_name");
        JsonObject c = o("channel_id", id, "transaction_id", tid, "label", label, "status", 1,
                "agent_id", byAgent && !"false".equals(r.s("initiated_by_agent")) ? i(who, "user_id") : 0, "user_id", i(u, "user_id"), "chat_type", r.i("chat_type", 0),
                "created_at", State.now(), "tags", new JsonArray(),
                "grouping_tags", r.s("grouping_tags") == null ? new JsonArray() : JsonParser.parseString(r.s("grouping_tags")));
        st.conversations.put(id, c);
        return ok(st.summary(c));
    }

    /** The files sent in a conversation, newest first, from page_start (0-based), row_count of them. */
    private Object attachments(ChatServer.Req r) {
        me(r);
        List<JsonObject> ms = st.messages(i(conv(r), "channel_id"));
        JsonArray out = new JsonArray();
        int skip = r.i("page_start", 0), rows = r.i("row_count", 30);
        for (int k = ms.size() - 1; k >= 0 && out.size() < rows; k--) {
            JsonObject m = ms.get(k);
            String url = s(m, "url", s(m, "image_url"));
            if (url == null || skip-- > 0) continue;
            String name = s(m, "file_name", url.substring(url.lastIndexOf('/') + 1));
            String type = s(m, "document_type");
            if (type == null) {
                String mime = i(m, "message_type") == 10 ? "image/" : String.valueOf(URLConnection.guessContentTypeFromName(name));
                type = mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video" : mime.startsWith("audio/") ? "audio" : "file";
            }
            out.add(o("document_type", type, "muid", s(m, "muid"), "file_name", name, "url", url,
                    "image_url", s(m, "image_url", url), "thumbnail_url", s(m, "thumbnail_url", url)));
        }
        return o("statusCode", 200, "message", "Success", "data", out);
    }

    /**
     * Hands out a URL that takes the file by PUT and then serves it; a video also gets one for its
     * thumbnail. With restrict_mime_type only images, videos, audio, PDF and text are taken.
     */
    private Object upload(ChatServer.Req r) {
        secret(r);
        String name = r.req("file_name"), type = r.req("file_type").toLowerCase();
        if ("true".equals(r.s("restrict_mime_type")) && !type.matches("(image|video|audio)/.*|application/pdf|text/plain"))
            throw fail(400, "This file type is not allowed");
        int id = st.newId();
        String key = id + "/" + name, url = fileUrl(r, key);
        st.pendingUploads.add(key);
        JsonObject d = o("url", url, "source_url", url);
        if (type.startsWith("video/")) {
            String thumb = "thumb_" + id + ".jpg", tkey = id + "/" + thumb, turl = fileUrl(r, tkey);
            st.pendingUploads.add(tkey);
            d = o("url", url, "source_url", url, "thumbnail_url", turl, "thumbnail_source_url", turl, "thumbnail_file_name", thumb);
        }
        return ok(d);
    }

    private static String fileUrl(ChatServer.Req r, String key) {
        StringBuilder s = new StringBuilder(r.base()).append("/chat-files");
        for (String seg : key.split("/")) s.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        return s.toString();
    }

    // ---------------------------------------------------------------- prescriptions and calls

    /**
     * Fills the template with custom_attributes (every key must have a value), keeps it as an HTML
     * page and sends it in the conversation as a file from the agent. Answers the page's URL.
     */
    private Object prescription(ChatServer.Req r) {
        JsonObject me = me(r), c = conv(r), t = find(st.templates, "template_id", r.req("template_id"));
        if (t == null) throw fail(400, "No such template");
        JsonElement attrs = JsonParser.parseString(r.s("custom_attributes") == null ? "{}" : r.s("custom_attributes"));
        if (!attrs.isJsonObject()) throw fail(400, "custom_attributes must be an object");
        StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(s(t, "name"))).append("</h1>");
        for (JsonElement k : t.getAsJsonArray("body_keys")) {
            JsonObject key = k.getAsJsonObject();
            String v = s(attrs.getAsJsonObject(), s(key, "key"));
            if (v == null || v.isEmpty()) throw fail(400, s(key, "key").replace("_", " ") + " cannot be empty");
            html.append("<p><b>").append(esc(s(key, "key").replace("_", " "))).append(":</b> ")
                    .append("href".equals(s(key, "type")) ? v : esc(v)).append("</p>");
        }
        int id = st.newId();
        String fkey = "prescriptions/" + id + ".html", url = fileUrl(r, fkey);
        st.files.put(fkey, new State.File("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8)));
        st.prescriptions.add(o("id", id, "channel_id", i(c, "channel_id"), "template_id", i(t, "template_id"), "custom_attributes", attrs, "url", url));
        st.publish("/" + i(c, "channel_id"), o("message", "Prescription", "message_type", 11, "url", url, "file_name",
                "prescription_" + id + ".html", "document_type", "file", "muid", UUID.randomUUID().toString()), me);
        return ok(o("url", url));
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The group-call room of a session (transaction_id), with its own channel: createGroupCall
     * makes or updates it from room_title and the audio/video switches; startGroupCall starts it
     * (call_type 1 video, 2 audio), making it first when the session has none.
     */
    private Object room(ChatServer.Req r, boolean create) {
        me(r);
        JsonObject c = groupRoom(r.req("transaction_id"), r.s("room_title"), r.i("call_type", 1));
        JsonObject room = c.getAsJsonObject("room");
        if (create) {
            if (r.s("room_title") != null) c.addProperty("label", r.s("room_title"));
            room.addProperty("is_video_enabled", r.i("is_video_enabled", i(room, "is_video_enabled")));
            room.addProperty("is_audio_enabled", r.i("is_audio_enabled", i(room, "is_audio_enabled")));
        } else {
            room.addProperty("is_video_enabled", r.i("call_type", 1) == 2 ? 0 : 1);
            room.addProperty("started_at", State.now());
        }
        return ok(o("channel_id", i(c, "channel_id"), "room_title", s(c, "label"), "custom_data", room.deepCopy()));
    }

    /** The conversation holding the group-call room of session tid, made when the session has none. */
    private JsonObject groupRoom(String tid, String title, int callType) {
        JsonObject c = st.conversations.values().stream().filter(x -> x.has("room") && tid.equals(s(x, "transaction_id"))).findFirst().orElse(null);
        if (c == null) {
            int id = st.newId();
            c = o("channel_id", id, "transaction_id", tid, "label", title == null ? "Session " + tid : title,
                    "status", 1, "agent_id", 0, "user_id", 0, "chat_type", 0, "created_at", State.now(), "tags", new JsonArray(),
                    "room", o("room_unique_id", "room-" + tid, "is_video_enabled", callType == 2 ? 0 : 1, "is_audio_enabled", 1));
            st.conversations.put(id, c);
        }
        return c;
    }

    /**
     * A call link (business key and room id) to the room's conference address; a session's link
     * ("room-<session id>", as the marketplace backend writes it) opens that session's group room.
     */
    private Object join(ChatServer.Req r) {
        secret(r);
        String room = r.req("en_room_id");
        boolean known = st.conversations.values().stream().anyMatch(c -> c.has("room") && room.equals(s(c.getAsJsonObject("room"), "room_unique_id")));
        if (!known && !room.matches("room-\\d+")) throw fail(400, "This call link is not valid");
        if (!known) groupRoom(room.substring("room-".length()), null, 1);
        return ok(o("meet_url", s(st.business, "jitsi_url") + "/" + room));
    }

    // ---------------------------------------------------------------- tags

    private Object createTag(ChatServer.Req r) {
        me(r);
        String name = r.req("tag_name");
        for (JsonObject t : st.tags) if (name.equalsIgnoreCase(s(t, "tag_name"))) throw fail(400, "A tag with this name already exists");
        JsonObject t = o("tag_id", st.newId(), "tag_name", name, "color_code", r.s("color_code") == null ? "#9E9E9E" : r.s("color_code"));
        st.tags.add(t);
        return ok(o("tag", tagList(List.of(t)).get(0)));
    }

    private JsonObject tag(String id) {
        JsonObject t = find(st.tags, "tag_id", id);
        if (t == null) throw fail(400, "No such tag");
        return t;
    }

    /** Puts one tag on the channel (status 1) or takes it off (0). */
    private Object assignTag(ChatServer.Req r) {
        me(r);
        JsonObject c = conv(r), t = tag(r.req("tag_id"));
        JsonArray on = c.getAsJsonArray("tags");
        on.remove(t.get("tag_id"));
        if (r.i("status", 1) == 1) on.add(t.get("tag_id"));
        return ok(null);
    }

    /** Sets the channel's tags to those of tagIds whose status is not 0. */
    private Object setTags(ChatServer.Req r) {
        me(r);
        JsonObject c = conv(r);
        JsonArray on = new JsonArray();
        String ids = r.s("tagIds");
        for (JsonElement e : ids == null ? new JsonArray() : JsonParser.parseString(ids).getAsJsonArray()) {
            JsonObject t = tag(s(e.getAsJsonObject(), "tag_id"));
            if (!"0".equals(s(e.getAsJsonObject(), "status")) && !on.contains(t.get("tag_id"))) on.add(t.get("tag_id"));
        }
        c.add("tags", on);
        return o("statusCode", 200, "message", "Tags updated");
    }

    // ---------------------------------------------------------------- customers and billing

    /** The customer's details, with the conversations they had as the channel journey. */
    private Object userDetails(ChatServer.Req r) {
        me(r);
        JsonObject u = find(st.users, "user_id", r.s("user_id"));
        if (u == null) throw fail(400, "No such user");
        JsonArray journey = new JsonArray();
        for (JsonObject c : st.conversations.values())
            if (i(c, "user_id") == i(u, "user_id"))
                journey.add(o("channel_id", i(c, "channel_id"), "label", s(c, "label"), "status", i(c, "status"), "created_at", s(c, "created_at")));
        JsonObject d = u.deepCopy();
        d.add("channel_journey", journey);
        if (!d.has("utm_sources")) d.add("utm_sources", new JsonObject());
        JsonArray list = new JsonArray();
        list.add(d);
        return ok(list);
    }

    /** The customer of user_unique_key (made when new), as the SDK's user-side calls know them. */
    private Object putUser(ChatServer.Req r) {
        secret(r);
        JsonObject u = st.customer(r.req("user_unique_key"), r.s("email"), r.s("full_name"));
        u.addProperty("last_seen", State.now());
        return ok(o("en_user_id", s(u, "en_user_id"), "user_id", i(u, "user_id"),
                "app_secret_key", s(st.business, "app_secret_key"), "full_name", s(u, "full_name")));
    }

    /**
     * Billing stand-in: the card can't be charged here, so the attempt is kept and declined, and
     * the business's plan expiry stays as it is.
     */
    private Object startPlan(ChatServer.Req r) {
        JsonObject me = me(r);
        st.payments.add(o("user_id", i(me, "user_id"), "stripe_token", r.req("stripe_token"), "agent_count", r.s("agent_count"), "at", State.now()));
        throw fail(400, "Your card was declined");
    }
}
