/*
 * Stand-in for the app's marketplace server: home data, customers' bookings, reschedule requests,
 * time slots and group sessions.
 */
package backend;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.AccountApi.ok;
import static backend.J.fail;
import static backend.J.o;

final class BookingApi {
    private final State st;
    private final AccountApi account;

    BookingApi(State st, AccountApi account) {
        this.st = st;
        this.account = account;
    }

    void register(BackendServer s) {
        s.route("GET", "/api/v1/fetch_expert_enrolled_appointments", r -> ok(bookings(r.me(), null, null, 0), "Bookings"));
        s.route("GET", "/api/v1/get_expert_bookings_detail", r ->
                ok(view(st.own("bookings", "transaction_id", r.i("transaction_id", -1), r.me()), r.i("offset", 0)), "Booking"));
        s.route("GET", "/api/v1/get_expert_sessions_filtered", this::filtered);
        s.route("GET", "/api/v1/get_expert_sessions", this::homeBookings);
        s.route("POST", "/api/v1/get_calender_bookings", this::calendar);
        s.route("GET", "/api/v1/expert_chat_data", this::homeData);
        s.route("POST", "/api/v1/accept_reschedule_request_expert", r -> answer(r, true));
        s.route("POST", "/api/v1/reject_reschedule_request_expert", r -> answer(r, false));
        s.route("POST", "/api/v1/reschedule_appointment_expert", this::reschedule);
        s.route("POST", "/api/v1/get_listing_appointments_v2", this::listingAppointments);
        s.route("POST", "/api/v1/get_listings_slots", r -> {
            JsonObject l = st.find("listings", "listing_id", r.i("listing_id", -1));
            return ok(slots(st.expert(J.i(l, "_owner", -1)), r, null), "Slots");
        });
        s.route("GET", "/api/v1/get_session_time_slots", r -> ok(slots(r.me(), r, null), "Slots"));
        s.route("POST", "/api/v1/get_osigu_temporal_id", this::osigu);
        s.route("GET", "/osigu/*", r -> Raw.html("<h1>Osigu</h1>"));
        s.route("GET", "/rooms/*", r -> Raw.html("<h1>Meeting room " + r.path.substring(7) + "</h1>"));
        s.route("POST", "/api/v1/session_categories", r -> ok(o("session_categories", J.arr(st.data, "session_categories")), "Categories"));
        s.route("POST", "/api/v1/get_listing_sessions", this::sessions);
        s.route("GET", "/api/v1/session_details", r -> ok(sessionView(st.own("sessions", "id", r.i("session_id", -1), r.me())), "Session"));
        s.route("POST", "/api/v1/create_group_session", r -> saveSession(r, false));
        s.route("POST", "/api/v1/update_group_session", r -> saveSession(r, true));
        s.route("POST", "/api/v1/delete_session", this::deleteSession);
        s.route("POST", "/api/v1/mark_expert_entry", this::markEntry);
    }

    // ---------------------------------------------------------------- bookings

    /** The booking's reschedule timeline; the app reads each time as "dd-MM-yyyy hh:mm" (UTC here). */
    static void activity(JsonObject booking, String action) {
        String at = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
        J.arr(booking, "reschedule_activity").add(o("action", action, "datetime", at));
    }

    /** The chat SDK's call service, as the seed's session links give it. */
    private static final String CALLS = "https://meet.calls.example";

    private JsonObject view(JsonObject b, int offset) {
        JsonObject v = J.pub(b);
        int tense = J.tense(J.s(b, "start_time"), J.s(b, "end_time"));
        JsonObject rq = J.obj(b, "_reschedule");
        boolean byCustomer = rq != null && "customer".equals(J.s(rq, "by"));
        v.addProperty("tense", tense);
        v.addProperty("expert_name", J.s(st.expert(J.i(b, "_owner", -1)), "display_name", ""));
        v.addProperty("accept_required_reschedule", byCustomer);
        v.addProperty("reschedule_appointment_id", rq == null ? -1 : J.i(rq, "id", -1));
        v.addProperty("can_request_reschedule", tense == 2 && rq == null && J.i(b, "booking_type", 1) != 2);
        v.addProperty("channel_id_present", !J.s(b, "channel_id", "").isEmpty());
        if (J.i(b, "appointment_room_type", 0) == 1 && J.s(b, "appointment_hippo_link", "").isEmpty())
            v.addProperty("appointment_hippo_link", CALLS + "/" + J.s(st.config, "app_secret_key") + "/room-" + J.i(b, "transaction_id", 0));
        if (rq != null) {
            LocalDateTime s = J.local(J.instant(J.s(rq, "start_time")), offset), e = J.local(J.instant(J.s(rq, "end_time")), offset);
            v.addProperty("last_reschedule_request_date", s.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
            v.addProperty("last_reschedule_request_duration", s.format(J.HM12) + " - " + e.format(J.HM12));
        }
        J.arr(v, "reschedule_activity");
        J.arr(v, "transaction_checkout_fields");
        return v;
    }

    /** The expert's bookings, newest first; from/to are local dates (inclusive) or null. */
    private JsonArray bookings(JsonObject me, LocalDate from, LocalDate to, int offset) {
        List<JsonObject> list = new ArrayList<>(st.mine("bookings", me));
        list.sort(Comparator.comparing((JsonObject b) -> J.s(b, "start_time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject b : list) {
            LocalDate d = J.local(J.instant(J.s(b, "start_time")), offset).toLocalDate();
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) out.add(view(b, offset));
        }
        return out;
    }

    private Object filtered(Req r) {
        JsonObject me = r.me();
        LocalDate from = J.date(r.req("start_date", "Please select a start date"));
        LocalDate to = J.date(r.req("end_date", "please select end date"));
        if (from == null || to == null) throw fail(400, "Dates must be given as yyyy-MM-dd");
        if (to.isBefore(from)) throw fail(400, "please select valid end date");
        return ok(bookings(me, from, to, r.i("offset", 0)), "Bookings");
    }

    /** Home: one day's bookings (date=yyyy-MM-dd), or the upcoming and ongoing ones. */
    private Object homeBookings(Req r) {
        JsonObject me = r.me();
        LocalDate d = r.p("date") == null ? null : J.date(r.p("date"));
        if (d != null) return ok(bookings(me, d, d, r.i("offset", 0)), "Bookings");
        JsonArray out = new JsonArray();
        for (JsonElement b : bookings(me, null, null, r.i("offset", 0)))
            if (J.i(b.getAsJsonObject(), "tense", 0) > 0) out.add(b);
        return ok(out, "Bookings");
    }

    private Object calendar(Req r) {
        JsonObject me = r.me();
        LocalDate from = r.p("start_date") == null ? null : J.date(r.p("start_date"));
        LocalDate to = r.p("end_date") == null ? null : J.date(r.p("end_date"));
        return ok(bookings(me, from, to, r.i("offset", 0)), "Bookings");
    }

    /** The dashboard figures, worked out from the expert's bookings. */
    private Object homeData(Req r) {
        JsonObject me = r.me();
        int offset = r.i("offset", 0);
        LocalDate today = J.local(Instant.now(), offset).toLocalDate();
        double total = 0, month = 0;
        double[] days = new double[7];
        List<JsonObject> mine = st.mine("bookings", me);
        for (JsonObject b : mine) {
            if (!J.b(b, "paid")) continue;
            double p = J.d(b, "transaction_price", 0);
            LocalDate d = J.local(J.instant(J.s(b, "start_time")), offset).toLocalDate();
            total += p;
            if (d.getMonth() == today.getMonth() && d.getYear() == today.getYear()) month += p;
            long ago = ChronoUnit.DAYS.between(d, today);
            if (ago >= 0 && ago < 7) days[(int) (6 - ago)] += p;
        }
        JsonArray earnings = new JsonArray(), chats = new JsonArray();
        for (int i = 0; i < 7; i++) {
            String d = today.minusDays(6 - i).toString();
            earnings.add(o("date", d, "total_earning", (int) days[i]));
            chats.add(o("date", d, "total_chats", 0));
        }
        return ok(o("total_bookings", mine.size(), "total_earnings", total, "this_month_earnings", month,
                "total_chats", 0, "active_chats", 0, "unread_chats", 0, "day_wise_earnings", earnings, "day_wise_chats", chats,
                "currency", J.s(me, "currency"), "currency_symbol", J.s(me, "currency_symbol")), "Home");
    }

    private Object answer(Req r, boolean accept) {
        JsonObject me = r.me(), b = st.own("bookings", "transaction_id", r.i("transaction_id", -1), me);
        JsonObject rq = J.obj(b, "_reschedule");
        if (rq == null || !"customer".equals(J.s(rq, "by")) || J.i(rq, "id", -1) != r.i("reschedule_appointment_id", -2))
            throw fail(400, "There is no pending reschedule request");
        if (accept) {
            Instant s = J.instant(J.s(rq, "start_time")), e = J.instant(J.s(rq, "end_time"));
            if (!s.isAfter(Instant.now())) throw fail(400, "The requested time has already passed");
            if (busy(me, s, e, b)) throw fail(400, "The requested slot is no longer available");
            b.addProperty("start_time", J.s(rq, "start_time"));
            b.addProperty("end_time", J.s(rq, "end_time"));
        }
        b.remove("_reschedule");
        activity(b, accept ? "Reschedule accepted by expert" : "Reschedule declined by expert");
        st.mail(J.s(b, "buyer_email", J.s(b, "buyer_name")),
                accept ? "Your booking was rescheduled" : "Your reschedule request was declined", J.s(b, "listing_title"));
        return ok(view(b, r.i("offset", 0)), accept ? "Request accepted" : "Request declined");
    }

    private Object reschedule(Req r) {
        JsonObject me = r.me(), b = st.own("bookings", "transaction_id", r.i("transaction_id", -1), me);
        int offset = r.i("offset", 0);
        if (J.i(b, "booking_type", 1) == 2) throw fail(400, "Session bookings can't be rescheduled");
        if (J.tense(J.s(b, "start_time"), J.s(b, "end_time")) != 2) throw fail(400, "Only upcoming bookings can be rescheduled");
        JsonObject rq = J.obj(b, "_reschedule");
        if (rq != null) throw fail(400, "customer".equals(J.s(rq, "by"))
                ? "Please respond to the pending request first" : "A reschedule request is already pending");
        Instant s = J.fromLocal(r.req("start_time", "Please select a time slot"), offset);
        Instant e = J.fromLocal(r.req("end_time", "Please select a time slot"), offset);
        if (s == null || e == null || !e.isAfter(s)) throw fail(400, "Please select a valid time slot");
        if (!s.isAfter(Instant.now())) throw fail(400, "Please select a future time slot");
        if (!withinHours(me, s, e, offset)) throw fail(400, "This time is outside your working hours");
        if (busy(me, s, e, b)) throw fail(400, "This slot is not available");
        b.add("_reschedule", o("id", st.newId(), "by", "expert", "start_time", J.iso(s), "end_time", J.iso(e)));
        activity(b, "Reschedule requested by expert");
        st.mail(J.s(b, "buyer_email", J.s(b, "buyer_name")), "Reschedule request", J.s(b, "listing_title"));
        return ok(view(b, offset), "Reschedule request sent");
    }

    private Object listingAppointments(Req r) {
        JsonObject l = st.find("listings", "listing_id", r.i("listing_id", -1));
        JsonObject expert = st.expert(J.i(l, "_owner", -1));
        JsonObject tz = J.obj(account.hours(expert), "expert_timezone"), hours = J.obj(expert, "_hours");
        JsonArray slots = new JsonArray();
        if (J.b(l, "custom_slot_pricing_enabled")) slots = J.arr(l, "custom_slot_pricing").deepCopy();
        else slots.add(o("enabled", true, "slot_interval", J.i(hours, "slot_interval", 60), "price", J.d(l, "price_float", 0)));
        JsonArray dates = new JsonArray();
        LocalDate today = J.local(Instant.now(), r.i("offset", 0)).toLocalDate();
        for (int i = 0; i < 60; i++) {
            LocalDate d = today.plusDays(i);
            for (JsonElement s : J.arr(hours, "slots"))
                if (J.i(s.getAsJsonObject(), "week_day", 0) == d.getDayOfWeek().getValue()) {
                    dates.add(d.toString());
                    break;
                }
        }
        return ok(o("slots", slots, "dates", dates, "author_timezone", tz), "Appointments");
    }

    // ---------------------------------------------------------------- time slots

    /** Is the expert taken between s and e (buffer included)? `except` is the record being moved. */
    private boolean busy(JsonObject me, Instant s, Instant e, JsonObject except) {
        int buffer = J.i(J.obj(me, "_hours"), "buffer_time", 0);
        List<JsonObject> taken = new ArrayList<>(st.mine("bookings", me));
        taken.addAll(st.mine("sessions", me));
        for (JsonObject x : taken) {
            if (x == except || "cancelled".equals(J.s(x, "status"))) continue;
            Instant xs = J.instant(J.s(x, "start_time")), xe = J.instant(J.s(x, "end_time"));
            if (xs != null && xe != null && s.isBefore(xe.plus(buffer, ChronoUnit.MINUTES)) && xs.minus(buffer, ChronoUnit.MINUTES).isBefore(e))
                return true;
        }
        return false;
    }

    private static boolean withinHours(JsonObject me, Instant s, Instant e, int offset) {
        LocalDateTime ls = J.local(s, offset), le = J.local(e, offset);
        int from = ls.getHour() * 60 + ls.getMinute();
        int till = le.toLocalDate().isAfter(ls.toLocalDate()) ? 24 * 60 + le.getHour() * 60 + le.getMinute() : le.getHour() * 60 + le.getMinute();
        for (JsonElement x : J.arr(J.obj(me, "_hours"), "slots")) {
            JsonObject h = x.getAsJsonObject();
            if (J.i(h, "week_day", 0) == ls.getDayOfWeek().getValue()
                    && from >= AccountApi.minutes(J.s(h, "from")) && till <= AccountApi.minutes(J.s(h, "till"))) return true;
        }
        return false;
    }

    /** The day's slots (date, slot_interval, offset) from the expert's working hours. */
    private JsonArray slots(JsonObject me, Req r, JsonObject except) {
        LocalDate date = J.date(r.req("date", "Please select a date"));
        if (date == null) throw fail(400, "date must be given as yyyy-MM-dd");
        int interval = r.i("slot_interval", 0), offset = r.i("offset", 0);
        if (interval <= 0) throw fail(400, "Please select time interval");
        JsonArray out = new JsonArray();
        for (JsonElement x : J.arr(J.obj(me, "_hours"), "slots")) {
            JsonObject h = x.getAsJsonObject();
            if (J.i(h, "week_day", 0) != date.getDayOfWeek().getValue()) continue;
            int till = AccountApi.minutes(J.s(h, "till"));
            for (int m = AccountApi.minutes(J.s(h, "from")); m + interval <= till; m += interval) {
                LocalDateTime ls = date.atStartOfDay().plusMinutes(m);
                Instant s = ls.toInstant(ZoneOffset.UTC).plus(offset, ChronoUnit.MINUTES), e = s.plus(interval, ChronoUnit.MINUTES);
                out.add(o("start_time", ls.format(J.HM12), "end_time", ls.plusMinutes(interval).format(J.HM12),
                        "available", s.isAfter(Instant.now()) && !busy(me, s, e, except)));
            }
        }
        return out;
    }

    private Object osigu(Req r) {
        JsonObject me = r.me();
        if (!st.flag("enabled_osigu")) throw fail(400, "Osigu is not enabled for this community");
        JsonObject b = st.own("bookings", "transaction_id", r.i("tx_id", -1), me);
        String id = st.newToken("og");
        b.addProperty("_osigu_id", id);
        JsonObject out = ok(o("temporal_id", id), "Osigu link");
        out.addProperty("url", r.base() + "/osigu/" + id);
        return out;
    }

    // ---------------------------------------------------------------- group sessions

    private JsonObject sessionView(JsonObject s) {
        JsonObject v = J.pub(s);
        JsonArray attendees = J.arr(s, "_attendees");
        int tense = J.tense(J.s(s, "start_time"), J.s(s, "end_time"));
        v.addProperty("tense", tense);
        v.add("attendees", attendees.deepCopy());
        v.addProperty("current_enrolled", attendees.size());
        v.addProperty("is_editable", tense == 2 && attendees.size() == 0);
        v.addProperty("enrollment_time", J.i(s, "slot_interval", 0));
        v.addProperty("available_from", J.s(s, "created_at"));
        int cat = J.i(s, "session_category_id", 0), parent = 0;
        for (JsonElement c : J.arr(st.data, "session_categories"))
            for (JsonElement sub : J.arr(c.getAsJsonObject(), "subcategories"))
                if (J.i(sub.getAsJsonObject(), "id", -1) == cat) parent = J.i(c.getAsJsonObject(), "id", 0);
        v.addProperty("category_id", parent);
        return v;
    }

    private Object sessions(Req r) {
        List<JsonObject> list = new ArrayList<>(st.mine("sessions", r.me()));
        list.sort(Comparator.comparing(s -> J.s(s, "start_time")));
        JsonArray out = new JsonArray();
        for (JsonObject s : list) out.add(sessionView(s));
        return ok(out, "Sessions");
    }

    private boolean sessionCategory(int id) {
        for (JsonElement c : J.arr(st.data, "session_categories")) {
            if (J.i(c.getAsJsonObject(), "id", -1) == id) return true;
            for (JsonElement sub : J.arr(c.getAsJsonObject(), "subcategories"))
                if (J.i(sub.getAsJsonObject(), "id", -1) == id) return true;
        }
        return false;
    }

    private Object saveSession(Req r, boolean update) {
        JsonObject me = r.me(), x = r.obj("session"), s = null;
        if (update) {
            s = st.own("sessions", "id", J.i(x, "id", -1), me);
            if (!J.b(sessionView(s), "is_editable")) throw fail(400, "This session can no longer be edited");
        }
        int offset = J.i(x, "offset", 0);
        if (!sessionCategory(J.i(x, "session_category_id", -1))) throw fail(400, "Please select a category");
        String name = J.s(x, "name", "").trim();
        if (name.isEmpty()) throw fail(400, "Please enter the session name");
        Instant start = J.fromLocal(J.s(x, "start_time"), offset), end = J.fromLocal(J.s(x, "end_time"), offset);
        if (start == null || end == null) throw fail(400, "Please select a time slot");
        if (!end.isAfter(start)) throw fail(400, "The end time must be after the start time");
        if (!start.isAfter(Instant.now())) throw fail(400, "Please select a future time slot");
        if (J.arr(J.obj(me, "_hours"), "slots").size() == 0) throw fail(400, "Working hours not set.");
        if (!withinHours(me, start, end, offset)) throw fail(400, "This slot is outside your working hours");
        if (busy(me, start, end, s)) throw fail(400, "This slot is already booked, please select another one");
        if (J.s(x, "cover_picture_url", "").isBlank()) throw fail(400, "Please add a cover image");
        if (J.s(x, "description", "").isBlank()) throw fail(400, "Please enter a description");
        boolean free = J.i(x, "is_free", 0) == 1;
        double price = free ? 0 : J.d(x, "price", -1);
        if (!free && price <= 0) throw fail(400, "Please enter a price");
        if (s == null) {
            int id = st.newId();
            int room = J.i(x, "room_type", 1);
            String base = r.base() + "/rooms/" + id;
            s = o("id", id, "_owner", J.i(me, "id", 0), "room_type", room, "room_created", false, "channel_id", "",
                    "room_unique_id", "room-" + id, "hippo_link", r.base() + "/" + J.s(st.config, "app_secret_key") + "/room-" + id, "zoom_link", base + "/zoom",
                    "meet_link", base + "/meet", "daily_link", base + "/daily", "created_at", J.iso(Instant.now()),
                    "currency_symbol", J.s(me, "currency_symbol"), "max_attendees", null, "_attendees", J.a());
            st.table("sessions").add(s);
        }
        s.addProperty("name", name);
        s.addProperty("description", J.s(x, "description"));
        s.addProperty("session_category_id", J.i(x, "session_category_id", 0));
        s.addProperty("cover_picture_url", J.s(x, "cover_picture_url"));
        s.addProperty("start_time", J.iso(start));
        s.addProperty("end_time", J.iso(end));
        s.addProperty("slot_interval", (int) ChronoUnit.MINUTES.between(start, end));
        s.addProperty("enroll_before", J.i(x, "enroll_before", 0));
        s.addProperty("buffer_time", J.i(J.obj(me, "_hours"), "buffer_time", 0));
        s.addProperty("price", price);
        s.addProperty("is_free", free);
        return ok(sessionView(s), update ? "Session updated successfully" : "Session added successfully");
    }

    private Object deleteSession(Req r) {
        JsonObject s = st.own("sessions", "id", r.i("session_id", -1), r.me());
        if (J.arr(s, "_attendees").size() > 0) throw fail(400, "People have enrolled in this session, so it can't be deleted");
        if (J.tense(J.s(s, "start_time"), J.s(s, "end_time")) == 1) throw fail(400, "An ongoing session can't be deleted");
        st.table("sessions").remove(s);
        return ok(new JsonObject(), "Session deleted successfully");
    }

    private Object markEntry(Req r) {
        JsonObject s = st.own("sessions", "id", r.i("session_id", -1), r.me());
        if (J.tense(J.s(s, "start_time"), J.s(s, "end_time")) != 1) throw fail(400, "The session is not live");
        s.addProperty("room_created", true);
        s.addProperty("_expert_joined_at", J.iso(Instant.now()));
        return ok(sessionView(s), "Entry marked");
    }
}
