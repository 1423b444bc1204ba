/*
 * Stand-in for the app's marketplace server: the state the replacement keeps in memory. It is
 * seeded from stubs/backend/seed.json (the community's config, categories, customers' bookings,
 * courses, subscribers, time zones, locales, currencies, places, one expert account); everything
 * else is created by the app's own calls. Tests reach it through BackendServer.state() to set
 * config flags, read the SMS outbox and the records the app made, or act as the admin or a customer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every table, token, OTP and outbox in memory, seeded once from the parsed JSON. The
 * constructor moves the known tables out of the seed and leaves the rest as data. It rewrites each
 * booking's and session's times as minute offsets from a now truncated to whole minutes. It then
 * raises nextId past the largest numeric id it finds, so new records never collide with seeded
 * ones. The handlers share own and mine, which filter rows by _owner against the caller's id, and
 * view, which assembles the expert record the app reads from config flags, per-table counts, off
 * weekdays, connected gateways and a plan expiry check. The public test hooks are synchronized and
 * change the same objects the handlers return.
 */
public final class State {
    /** The status an unknown, logged-out or expired session token is answered with. */
    public int sessionExpiredStatus = 101;
    /** The community config that expert_app_config answers (keys as the app's AppConfig reads them). */
    public final JsonObject config;
    /** Read-only community data: categories, locales, time zones, currencies, places, plans. */
    public final JsonObject data;
    /** Texts "sent" by SMS, by phone number as the app sent it ("+1 5551234"). */
    public final Map<String, List<String>> smsOutbox = new LinkedHashMap<>();
    /** Mails "sent": {to, subject, body}. */
    public final List<JsonObject> mailOutbox = new ArrayList<>();
    /** Pushes "sent" to the expert's device: {to: device token, data: the string map Firebase hands the app}. */
    public final List<JsonObject> pushOutbox = new ArrayList<>();

    /** Where SMS and mail go besides the outboxes; main() prints them, so a person can read the OTP. */
    public java.util.function.Consumer<String> log = line -> {
    };

    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, JsonObject> otps = new HashMap<>();
    final Set<String> verifiedPhones = new HashSet<>();
    final Map<String, BackendServer.Req.Part> files = new HashMap<>();
    final Set<String> pendingUploads = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private static final Map<String, String> ALIASES = Map.ofEntries(
            Map.entry("otpFlowEnabled", "expert_otp_signup"),
            Map.entry("expertNumberVerification", "expert_number_verification"),
            Map.entry("hasSubscriptionPlans", "has_subscription_plans"),
            Map.entry("allowSkipSubscription", "allow_skip_subscription"),
            Map.entry("allowPurchaseSubscription", "allow_purchase_subscription"),
            Map.entry("enabledOsigu", "enabled_osigu"),
            Map.entry("skipEmailConfirmation", "skip_email_confirmation"),
            Map.entry("promoEnabled", "promo_enabled"),
            Map.entry("expertPackagesEnabled", "expert_packages_enabled"),
            Map.entry("googleCalendarEnabled", "google_calendar_enabled"),
            Map.entry("allowExpertsToAddFeeds", "allow_experts_to_add_feeds"),
            Map.entry("allowMultipleListings", "allow_multiple_listings"),
            Map.entry("isMultilingual", "is_multilingual"),
            Map.entry("showStripeRouting", "show_stripe_routing"),
            Map.entry("demoListingEnabled", "demo_listing_enabled"),
            Map.entry("mapRemoved", "map_removed"),
            Map.entry("isFacebookPushEnabled", "facebook_push_enabled"),
            Map.entry("showComments", "listing_comments_in_use"));

    private State(JsonObject seed) {
        config = seed.remove("config").getAsJsonObject();
        for (String t : new String[]{"experts", "listings", "bookings", "sessions", "posts", "comments", "reviews",
                "courses", "promos", "packages", "subscribers", "payout_accounts", "transactions", "notifications",
                "feedback"}) {
            List<JsonObject> rows = new ArrayList<>();
            JsonElement e = seed.remove(t);
            if (e != null) e.getAsJsonArray().forEach(r -> rows.add(r.getAsJsonObject()));
            tables.put(t, rows);
        }
        data = seed;
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        List<JsonObject> timed = new ArrayList<>(tables.get("bookings"));
        timed.addAll(tables.get("sessions"));
        for (JsonObject b : timed) { // times in the data file are relative to now
            Instant s = now.plus(J.i(b, "_start_in_minutes", 60), ChronoUnit.MINUTES);
            b.addProperty("start_time", J.iso(s));
            b.addProperty("end_time", J.iso(s.plus(J.i(b, b.has("booking_duration") ? "booking_duration" : "slot_interval", 60), ChronoUnit.MINUTES)));
            JsonObject rq = J.obj(b, "_reschedule");
            if (rq != null) {
                Instant rs = now.plus(J.i(rq, "_start_in_minutes", 120), ChronoUnit.MINUTES);
                rq.addProperty("start_time", J.iso(rs));
                rq.addProperty("end_time", J.iso(rs.plus(J.i(b, "booking_duration", 60), ChronoUnit.MINUTES)));
            }
        }
        for (List<JsonObject> rows : tables.values())
            for (JsonObject r : rows) for (String k : new String[]{"id", "transaction_id", "course_id", "listing_id", "feed_id"})
                if (r.has(k) && r.get(k).isJsonPrimitive() && r.get(k).getAsJsonPrimitive().isNumber())
                    nextId = Math.max(nextId, r.get(k).getAsInt() + 1);
        for (JsonObject n : tables.get("notifications"))
            if (!n.has("created_at")) n.addProperty("created_at", J.iso(now.minus(J.i(n, "_minutes_ago", 5), ChronoUnit.MINUTES)));
    }

    /** The state from the data file: system property backend.seed, else stubs/backend/seed.json. */
    static State seeded() {
        String prop = System.getProperty("backend.seed");
        Path p = prop != null ? Paths.get(prop) : null;
        for (Path dir = Paths.get("").toAbsolutePath(); p == null && dir != null; dir = dir.getParent())
            if (Files.exists(dir.resolve("stubs/backend/seed.json"))) p = dir.resolve("stubs/backend/seed.json");
        if (p == null) throw new IllegalStateException("stubs/backend/seed.json not found (set -Dbackend.seed)");
        try {
            return new State(J.parse(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- for tests

    /** The records of one kind: experts, listings, bookings, sessions, posts, comments, reviews, courses,
     * promos, packages, subscribers, payout_accounts, transactions, notifications, feedback. */
    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) throw new IllegalArgumentException("no table " + name);
        return t;
    }

    public List<JsonObject> experts() {
        return table("experts");
    }

    public JsonObject expertByEmail(String email) {
        for (JsonObject e : experts()) if (email != null && email.equalsIgnoreCase(J.s(e, "email"))) return e;
        return null;
    }

    /** The last code texted to a phone ("+1 5551234"; spaces don't matter), or null. */
    public synchronized String lastOtp(String phone) {
        String want = phone.replace(" ", "");
        String last = null;
        for (Map.Entry<String, List<String>> e : smsOutbox.entrySet())
            if (e.getKey().replace(" ", "").equals(want) && !e.getValue().isEmpty())
                last = e.getValue().get(e.getValue().size() - 1);
        return last;
    }

    /** Sets a config flag by its JSON key or by the app's property name (otpFlowEnabled, marketPlaceType …). */
    public synchronized void setConfig(String key, Object value) {
        config.add(ALIASES.getOrDefault(key, key), J.el(value));
    }

    /** Sets one of an expert's own flags (is_posting_allowed, show_payout, zoom_keys_added …). */
    public synchronized void setExpert(String email, String key, Object value) {
        JsonObject e = expertByEmail(email);
        if (e == null) throw new IllegalArgumentException("no expert " + email);
        e.add(key, J.el(value));
    }

    /** The purchase made in the browser: marks the expert's plan bought (or not). */
    public synchronized void markPlanBought(String email, boolean bought) {
        setExpert(email, "subscription_plan_bought", bought);
        setExpert(email, "subscription_expired", false);
        setExpert(email, "_plan_bought_at", J.iso(Instant.now()));
    }

    /** The admin approves or rejects a listing; the expert gets notification 12 or 13. */
    public synchronized void reviewListing(int listingId, boolean approved) {
        JsonObject l = find("listings", "listing_id", listingId);
        l.addProperty("state", approved ? "approved" : "approval_rejected");
        notify(J.i(l, "_owner", 0), approved ? 12 : 13, approved ? "Listing approved" : "Listing rejected",
                J.s(l, "title"), J.o("listing_id", listingId));
    }

    /** The customer of a booking asks to move it; the expert must accept or decline. */
    public synchronized JsonObject customerRequestsReschedule(int transactionId, Instant start) {
        JsonObject b = find("bookings", "transaction_id", transactionId);
        Instant end = start.plus(J.i(b, "booking_duration", 60), ChronoUnit.MINUTES);
        JsonObject rq = J.o("id", newId(), "by", "customer", "start_time", J.iso(start), "end_time", J.iso(end));
        b.add("_reschedule", rq);
        BookingApi.activity(b, "Reschedule requested by " + J.s(b, "buyer_name"));
        notify(J.i(b, "_owner", 0), 6, "Reschedule request", J.s(b, "listing_title"), J.o("transaction_id", transactionId));
        return rq;
    }

    /** The customer answers the expert's reschedule request. */
    public synchronized void customerAnswersReschedule(int transactionId, boolean accept) {
        JsonObject b = find("bookings", "transaction_id", transactionId);
        JsonObject rq = J.obj(b, "_reschedule");
        if (rq == null || !"expert".equals(J.s(rq, "by"))) throw new IllegalStateException("no request by the expert");
        if (accept) {
            b.add("start_time", rq.get("start_time"));
            b.add("end_time", rq.get("end_time"));
        }
        b.remove("_reschedule");
        BookingApi.activity(b, accept ? "Reschedule accepted by customer" : "Reschedule declined by customer");
        notify(J.i(b, "_owner", 0), accept ? 7 : 9, accept ? "Reschedule accepted" : "Reschedule declined",
                J.s(b, "listing_title"), J.o("transaction_id", transactionId));
    }

    /** Adds a notification for an expert, as the server does on events. */
    public synchronized JsonObject notify(int expertId, int type, String title, String description, JsonObject meta) {
        JsonObject n = J.o("id", newId(), "_owner", expertId, "title", title, "description", description,
                "notification_type", type, "is_read", false, "created_at", J.iso(Instant.now()), "meta", meta == null ? new JsonObject() : meta);
        table("notifications").add(0, n);
        for (JsonObject e : table("experts"))
            if (J.i(e, "id", -1) == expertId && e.has("_device_token"))
                pushOutbox.add(J.o("to", J.s(e, "_device_token"), "data", J.o("title", title, "text_message", description,
                        "notification_type", String.valueOf(type), "meta", n.get("meta").toString())));
        return n;
    }

    // ---------------------------------------------------------------- shared by the areas

    void sms(String phone, String text) {
        smsOutbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
        log.accept("SMS to " + phone + ": " + text);
    }

    void mail(String to, String subject, String body) {
        mailOutbox.add(J.o("to", to, "subject", subject, "body", body));
        log.accept("Mail to " + to + ": " + subject + " " + body);
    }

    synchronized int newId() {
        return nextId++;
    }

    String newToken(String prefix) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder(prefix);
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String issueToken(JsonObject expert) {
        String t = newToken("st");
        tokens.put(t, J.i(expert, "id", 0));
        return t;
    }

    JsonObject expertByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : expert(id);
    }

    JsonObject expert(int id) {
        for (JsonObject e : experts()) if (J.i(e, "id", -1) == id) return e;
        return null;
    }

    JsonObject find(String table, String key, int id) {
        for (JsonObject r : table(table)) if (J.i(r, key, -1) == id) return r;
        throw J.fail(404, "Not found");
    }

    /** The record, if the expert owns it; else 404 (someone else's record is not shown either). */
    JsonObject own(String table, String key, int id, JsonObject me) {
        JsonObject r = find(table, key, id);
        if (J.i(r, "_owner", -1) != J.i(me, "id", -2)) throw J.fail(404, "Not found");
        return r;
    }

    List<JsonObject> mine(String table, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        int id = J.i(me, "id", -2);
        for (JsonObject r : table(table)) if (J.i(r, "_owner", -1) == id) out.add(r);
        return out;
    }

    JsonArray places() {
        return J.arr(data, "places");
    }

    boolean flag(String configKey) {
        return J.b(config, configKey);
    }

    /** The expert as the app's CustomerData reads it, with the given session token. */
    JsonObject view(JsonObject e, String token) {
        JsonObject v = J.pub(e);
        v.addProperty("id", J.s(e, "id")); // the app compares and prints it as text
        v.addProperty("session_token", token);
        v.addProperty("community_id", J.i(config, "community_id", 0));
        v.addProperty("domain", J.s(config, "domain"));
        for (String k : new String[]{"has_subscription_plans", "allow_experts_to_add_feeds", "allow_purchase_subscription"})
            v.addProperty(k, flag(k));
        if (J.b(e, "subscription_plan_bought") && !J.b(e, "subscription_expired") && J.s(e, "_plan_bought_at") != null) {
            Instant bought = J.instant(J.s(e, "_plan_bought_at"));
            int days = J.i(J.obj(data, "subscription_plan"), "duration", 30);
            if (bought != null && bought.plus(days, ChronoUnit.DAYS).isBefore(Instant.now())) v.addProperty("subscription_expired", true);
        }
        for (String k : new String[]{"consult_label", "posts_label", "post_label", "courses_label", "course_label", "lesson_label",
                "enroll_label", "author_label", "listings_label", "listing_label", "add_your_listing_label", "earnings_label",
                "bookings_label", "listing_title_label", "about_label", "specialization_label", "on_duty_label",
                "off_duty_label", "post_new_listing_button"})
            v.addProperty(k, J.s(config, k, ""));
        v.add("community_customizations_by_locale", J.obj(config, "community_customizations_by_locale") == null
                ? new JsonObject() : J.obj(config, "community_customizations_by_locale").deepCopy());
        v.add("person_locale", locale(J.s(e, "locale")));
        v.addProperty("listings_count", mine("listings", e).size());
        v.addProperty("promo_count", mine("promos", e).size());
        v.addProperty("packages_count", mine("packages", e).size());
        v.addProperty("courses_count", mine("courses", e).size());
        v.addProperty("feeds_count", mine("posts", e).size());
        v.addProperty("group_session_count", mine("sessions", e).size());
        int unread = 0;
        for (JsonObject n : mine("notifications", e)) if (!J.b(n, "is_read")) unread++;
        v.addProperty("notification_count", unread);
        Set<Integer> days = new HashSet<>();
        for (JsonElement s : J.arr(J.obj(e, "_hours"), "slots")) days.add(J.i(s.getAsJsonObject(), "week_day", 0));
        JsonArray off = new JsonArray();
        for (int d = 1; d <= 7; d++) if (!days.contains(d)) off.add(d);
        v.add("non_avl_week_days", off);
        v.addProperty("active_days_count", days.size());
        JsonArray pg = new JsonArray();
        for (JsonObject a : mine("payout_accounts", e)) if (J.i(a, "status", 0) == 2) pg.add(J.i(a, "payment_gateway_id", 0));
        v.add("all_connected_pg_ids", pg);
        return v;
    }

    JsonObject locale(String ident) {
        JsonArray all = J.arr(data, "locales");
        for (JsonElement l : all) if (J.s(l.getAsJsonObject(), "ident").equals(ident)) return l.getAsJsonObject().deepCopy();
        return all.size() > 0 ? all.get(0).getAsJsonObject().deepCopy() : null;
    }
}
