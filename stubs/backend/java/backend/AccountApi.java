/*
 * Stand-in for the app's marketplace server: app config, login, OTP, sign-up, profile, working
 * hours, account settings and notifications.
 */
package backend;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;

import static backend.J.fail;
import static backend.J.o;

final class AccountApi {
    private static final String[] DAYS = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private final State st;

    AccountApi(State st) {
        this.st = st;
    }

    static JsonObject ok(Object data, String message) {
        return o("status", 200, "message", message, "data", data);
    }

    void register(BackendServer s) {
        s.route("POST", "/api/v1/expert_app_config", this::appConfig);
        s.route("POST", "/api/v1/expert_login", this::login);
        s.route("GET", "/api/v1/login_expert_via_person_id", r -> ok(st.view(r.me(), r.token()), "Logged in"));
        s.route("POST", "/api/v1/expert_reset_password", this::resetPassword);
        s.route("POST", "/api/v1/check_expert_email", this::checkEmail);
        s.route("POST", "/api/v1/send_expert_otp", this::sendOtp);
        s.route("POST", "/api/v1/validate_otp", this::validateOtp);
        s.route("POST", "/api/v1/expert_signup", this::signUp);
        s.route("POST", "/api/v1/update_expert_profile", this::updateProfile);
        s.route("GET", "/api/v1/get_expert_profile", this::profile);
        s.route("GET", "/api/v1/expert_logout", r -> {
            r.me();
            st.tokens.remove(r.token());
            return ok(new JsonObject(), "Logged out successfully");
        });
        s.route("DELETE", "/api/v1/delete_account", this::deleteAccount);
        s.route("GET", "/api/v1/expert_get_working_slotsv2", r -> ok(hours(r.me()), "Working hours"));
        s.route("POST", "/api/v1/expert_update_working_slots", this::updateHours);
        s.route("GET", "/api/v1/get_timezones", r -> ok(J.arr(st.data, "timezones"), "Time zones"));
        s.route("GET", "/api/v1/get_expert_emails", this::emails);
        s.route("POST", "/api/v1/add_expert_email", this::addEmail);
        s.route("POST", "/api/v1/delete_email", this::deleteEmail);
        s.route("POST", "/api/v1/update_send_notification", this::emailNotifications);
        s.route("POST", "/api/v1/expert_change_password", this::changePassword);
        s.route("GET", "/api/v1/get_locales", r -> ok(J.arr(st.data, "locales"), "Locales"));
        s.route("POST", "/api/v1/update_person_locale", this::updateLocale);
        s.route("GET", "/api/v1/get_avl_currencies", this::currencies);
        s.route("POST", "/api/v1/update_work_currency", this::updateCurrency);
        s.route("GET", "/api/v1/get_notification_settings", r -> ok(notificationSettings(r.me()), "Settings"));
        s.route("POST", "/api/v1/update_notification_settings", this::updateNotificationSettings);
        s.route("GET", "/api/v1/connect_calendar_link", this::calendarLink);
        s.route("GET", "/app_pages/connect_calendar", this::connectCalendar);
        s.route("POST", "/api/v1/disconnect_calendar", this::disconnectCalendar);
        s.route("POST", "/api/v1/update_appointment_settings", r -> toggle(r, "zoom_keys_added", "allow_zoom_for_appointments", "Zoom"));
        s.route("POST", "/api/v1/update_daily_appointment_settings", r -> toggle(r, "daily_keys_added", "allow_daily_for_appointments", "Daily"));
        s.route("POST", "/api/v1/update_duty_status", r -> {
            JsonObject me = r.me();
            me.addProperty("on_duty", !J.b(me, "on_duty"));
            return ok(st.view(me, r.token()), J.b(me, "on_duty") ? "You are on duty" : "You are off duty");
        });
        s.route("POST", "/api/v1/send_feedback", this::feedback);
        s.route("GET", "/api/v1/get_expert_notifications", this::notifications);
        s.route("POST", "/api/v1/mark_notification_read_expert", this::readNotification);
        s.route("POST", "/api/v1/delete_expert_notifications", r -> {
            st.table("notifications").removeAll(st.mine("notifications", r.me()));
            return ok(new JsonObject(), "Notifications cleared");
        });
        s.route("GET", "/app_pages/confirm_email", r -> {
            for (JsonObject e : st.experts())
                if (r.p("code", "-").equals(J.s(e, "_confirm_code"))) {
                    e.addProperty("email_status", "accepted");
                    return Raw.html("<h1>Email confirmed</h1>");
                }
            throw fail(404, "Unknown confirmation link");
        });
        for (String page : new String[]{"terms", "privacy", "google_connected_success"})
            s.route("GET", "/app_pages/" + page, r -> Raw.html("<h1>" + page.replace('_', ' ') + "</h1>"));
    }

    // ---------------------------------------------------------------- config and version gate

    private Object appConfig(Req r) {
        String community = r.req("community_id", "community_id is required");
        if (!community.equals(J.s(st.config, "community_id"))) throw fail(400, "Community not found");
        String version = r.req("version", "version is required");
        JsonObject c = st.config.deepCopy();
        int status = older(version, J.s(c, "min_version", "0")) ? 2 : older(version, J.s(c, "latest_version", "0")) ? 1 : 0;
        c.addProperty("app_version_status", status);
        if (J.s(c, "domain", "").isEmpty()) c.addProperty("domain", r.base().substring("http://".length()));
        for (String k : new String[]{"file_upload_config", "profile_upload_config", "listings_upload_config",
                "listing_video_upload_config", "listing_video_thumbnail_setting", "feed_upload_config"}) {
            JsonObject u = J.obj(c, k);
            if (u != null && J.s(u, "bucket_url", "").isEmpty()) u.addProperty("bucket_url", r.base() + "/files/");
        }
        return ok(c, "App config");
    }

    private static boolean older(String v, String than) {
        String[] a = v.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- login

    private Object login(Req r) {
        String email = r.req("email", "Please enter your email");
        String password = r.req("password", "Please enter your password");
        JsonObject e = st.expertByEmail(email);
        if (e == null) throw fail(400, "No account is registered with this email");
        if ("banned".equals(J.s(e, "email_status"))) throw fail(400, "Your account has been banned");
        if (!password.equals(J.s(e, "_password"))) throw fail(400, "The password you entered is incorrect");
        if (r.p("device_token") != null) e.addProperty("_device_token", r.p("device_token"));
        if (r.p("locale") != null && st.locale(r.p("locale")) != null && J.s(st.locale(r.p("locale")), "ident").equals(r.p("locale")))
            e.addProperty("locale", r.p("locale"));
        e.addProperty("sign_in_count", J.i(e, "sign_in_count", 0) + 1);
        return ok(st.view(e, st.issueToken(e)), "Logged in successfully");
    }

    private Object resetPassword(Req r) {
        String email = r.req("email", "Please enter your email");
        JsonObject e = st.expertByEmail(email);
        if (e == null) throw fail(400, "No account is registered with this email");
        String code = st.newToken("rp");
        e.addProperty("_reset_code", code);
        st.mail(email, "Reset your password", "/app_pages/reset_password?code=" + code);
        return ok(new JsonObject(), "We have sent a password reset link to your email");
    }

    private Object checkEmail(Req r) {
        JsonObject e = st.expertByEmail(r.req("email", "Please enter your email"));
        if (e == null) return ok(new JsonObject(), "No account with this email");
        return ok(o("id", J.i(e, "id", 0), "person_id", J.s(e, "person_id"), "community_id", J.i(st.config, "community_id", 0),
                "email", J.s(e, "email"), "given_name", J.s(e, "given_name"), "image", J.s(e, "image", ""),
                "email_status", J.s(e, "email_status")), "Account found");
    }

    // ---------------------------------------------------------------- OTP

    private Object sendOtp(Req r) {
        String phone = r.req("phone_no", "Please enter a phone number").trim();
        String[] parts = phone.split(" ", 2);
        String digits = (parts.length == 2 ? parts[1] : parts[0]).replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{6,15}") || (parts.length == 2 && !parts[0].matches("\\+?\\d{1,4}")))
            throw fail(400, "Please enter a valid number");
        String otp = String.valueOf(10000 + (int) (Math.random() * 90000));
        String secret = st.newToken("os");
        st.otps.put(secret, o("phone", phone, "otp", otp, "at", J.iso(Instant.now()), "signup", r.i("is_signup_flow", 0)));
        st.sms(phone, otp);
        return ok(o("otp_secret", secret), "OTP sent successfully");
    }

    private Object validateOtp(Req r) {
        JsonObject sent = st.otps.get(r.req("otp_secret", "otp_secret is required"));
        String otp = r.req("otp", "Please enter the OTP");
        if (sent == null) throw fail(400, "Invalid OTP request, please resend");
        if (J.b(sent, "used")) throw fail(400, "This OTP has already been used, please resend it");
        if (J.instant(J.s(sent, "at")).plus(10, ChronoUnit.MINUTES).isBefore(Instant.now()))
            throw fail(400, "The OTP has expired, please resend it");
        if (!otp.equals(J.s(sent, "otp"))) throw fail(400, "The OTP you entered is incorrect");
        sent.addProperty("used", true);
        String phone = J.s(sent, "phone");
        st.verifiedPhones.add(phone.replace(" ", ""));
        JsonObject e = byPhone(phone);
        if (e == null) return ok(o("phone_no", phone), "OTP verified");
        e.addProperty("phone_verified", 1);
        return ok(st.view(e, st.issueToken(e)), "OTP verified");
    }

    private JsonObject byPhone(String phone) {
        String want = phone.replace(" ", "");
        for (JsonObject e : st.experts()) if (want.equals(J.s(e, "phone_number", "-").replace(" ", ""))) return e;
        return null;
    }

    // ---------------------------------------------------------------- sign-up

    private Object signUp(Req r) {
        JsonObject x = r.obj("expert");
        String given = J.s(x, "given_name", "").trim(), email = J.s(x, "email", "").trim();
        String password = J.s(x, "password", ""), phone = J.s(x, "phone_number", "").trim();
        if (given.isEmpty()) throw fail(400, "First name is required");
        if (email.isEmpty()) throw fail(400, "Email is required");
        if (!J.isEmail(email)) throw fail(400, "Email is invalid");
        if (st.expertByEmail(email) != null) throw fail(403, "This email is already registered");
        boolean hasPhone = phone.replaceAll("^\\+?\\d*\\s*", "").length() > 0;
        if (hasPhone && byPhone(phone) != null) throw fail(400, "This phone number is already registered");
        boolean verified = hasPhone && st.verifiedPhones.contains(phone.replace(" ", ""));
        if (J.i(x, "phone_verified", 0) == 1 && !verified) throw fail(400, "The phone number is not verified");
        if (st.flag("expert_number_verification") && !verified) throw fail(400, "Please verify your phone number");
        if (J.i(x, "phone_verified", 0) != 1 && password.isEmpty()) throw fail(400, "Password is required");
        if (!password.isEmpty() && password.length() < 6) throw fail(400, "Password must be at least 6 characters");
        if (st.flag("enabled_osigu"))
            for (String k : new String[]{"tax_identification_number", "medical_license_number", "physical_address"})
                if (J.s(x, k, "").isBlank()) throw fail(400, k.replace('_', ' ') + " is required");
        checkCustomFields(J.parse(J.s(x, "custom_field_values_attributes", "[]")));
        int id = st.newId();
        boolean confirmed = st.flag("skip_email_confirmation") || J.i(x, "phone_verified", 0) == 1;
        JsonObject e = o("id", id, "person_id", String.valueOf(id), "hippo_init_id", "hippo-" + id,
                "access_token", st.newToken("at"), "email", email, "email_address", email, "username", email,
                "given_name", given, "family_name", J.s(x, "family_name", "").trim(),
                "display_name", (given + " " + J.s(x, "family_name", "")).trim(), "displayed_name", (given + " " + J.s(x, "family_name", "")).trim(),
                "phone_number", phone, "phone_verified", verified ? 1 : 0, "work_offset", J.s(x, "work_offset", "0"),
                "email_status", confirmed ? "accepted" : "pending_email_confirmation", "has_signup", 1, "is_admin", 0,
                "sign_in_count", 1, "locale", J.s(J.obj(st.config, "default_locale"), "ident", "en"),
                "currency", J.s(st.config, "currency"), "currency_symbol", J.s(st.config, "currency_symbol"),
                "image", "", "description", "", "specialization", "", "is_posting_allowed", st.flag("auto_approve_experts"),
                "show_payout", true, "allow_add_account", true, "show_subscribers", true, "zoom_keys_added", false,
                "daily_keys_added", false, "allow_zoom_for_appointments", false, "allow_daily_for_appointments", false,
                "subscription_plan_bought", false, "subscription_expired", false, "calendar_enabled", false, "calendar_email", "",
                "on_duty", true, "fb_page_connected", false,
                "location", o("address", "", "google_address", "", "latitude", 0, "longitude", 0),
                "_password", password, "_custom_fields", J.parse(J.s(x, "custom_field_values_attributes", "[]")));
        for (String k : new String[]{"tax_identification_number", "medical_license_number", "physical_address"})
            if (x.has(k)) e.add(k, x.get(k));
        if (!confirmed) {
            String code = st.newToken("ce");
            e.addProperty("_confirm_code", code);
            st.mail(email, "Confirm your email", "/app_pages/confirm_email?code=" + code);
        }
        st.experts().add(e);
        return ok(st.view(e, st.issueToken(e)), "Signed up successfully");
    }

    private void checkCustomFields(JsonElement given) {
        for (JsonElement f : J.arr(st.config, "person_custom_field")) {
            JsonObject field = f.getAsJsonObject();
            JsonObject value = null;
            if (given != null && given.isJsonArray())
                for (JsonElement v : given.getAsJsonArray())
                    if (v.isJsonObject() && J.i(v.getAsJsonObject(), "custom_field_id", -1) == J.i(field, "id", -2)) value = v.getAsJsonObject();
            String name = J.s(field, "name", "Field");
            boolean filled = false;
            if (value != null)
                for (String k : value.keySet())
                    if (!k.equals("id") && !k.equals("type") && !k.equals("custom_field_id") && !J.s(value, k, "").isBlank()
                            && !J.s(value, k).equals("[]")) filled = true;
            if (J.b(field, "required") && !filled) throw fail(400, name + " is required");
            if (filled && value.has("numeric_value")) {
                double n = J.d(value, "numeric_value", Double.NaN), min = J.d(field, "min", 0), max = J.d(field, "max", 0);
                if (Double.isNaN(n) || (max > min && (n < min || n > max)))
                    throw fail(400, name + " should be between " + min + " - " + max);
            }
        }
    }

    // ---------------------------------------------------------------- profile

    private Object updateProfile(Req r) {
        JsonObject me = r.me(), x = r.obj("expert");
        if (x.has("display_name") && J.s(x, "display_name", "").isBlank()) throw fail(400, "Display name can't be blank");
        for (String k : new String[]{"display_name", "description", "image", "given_name", "family_name", "slogan", "country", "specialization"})
            if (x.has(k) && !x.get(k).isJsonNull()) me.addProperty(k, J.s(x, k));
        if (x.has("display_name")) me.addProperty("displayed_name", J.s(x, "display_name"));
        JsonObject loc = J.obj(x, "location");
        if (loc != null) me.add("location", loc.deepCopy());
        return ok(st.view(me, r.token()), "Profile updated successfully");
    }

    private Object profile(Req r) {
        JsonObject me = r.me(), v = st.view(me, r.token());
        v.add("expert_custom_fields", J.arr(st.config, "person_custom_field").deepCopy());
        return ok(v, "Profile");
    }

    private Object deleteAccount(Req r) {
        JsonObject me = r.me();
        st.experts().remove(me);
        st.tokens.values().removeIf(id -> id == J.i(me, "id", -1));
        return ok(new JsonObject(), "Your account has been deleted");
    }

    // ---------------------------------------------------------------- working hours

    /** The expert's working hours as the app reads them; a new expert gets the zone of their work offset. */
    JsonObject hours(JsonObject me) {
        JsonObject h = J.obj(me, "_hours");
        if (h == null) {
            JsonArray zones = J.arr(st.data, "timezones");
            JsonObject tz = zones.size() > 0 ? zones.get(0).getAsJsonObject() : null;
            for (JsonElement z : zones) if (J.s(z.getAsJsonObject(), "offset").equals(J.s(me, "work_offset"))) tz = z.getAsJsonObject();
            h = o("slot_interval", 60, "buffer_time", 0, "timezone", tz == null ? null : tz.deepCopy(), "slots", J.a());
            me.add("_hours", h);
        }
        JsonArray days = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            JsonArray ts = new JsonArray();
            for (JsonElement s : J.arr(h, "slots")) {
                JsonObject x = s.getAsJsonObject();
                if (J.i(x, "week_day", 0) == d)
                    ts.add(o("from", J.s(x, "from"), "till", J.s(x, "till"), "fromInt", hour(J.s(x, "from")), "tillInt", hour(J.s(x, "till"))));
            }
            if (ts.size() > 0) days.add(o("week_day", d, "time_slots", ts));
        }
        return o("expert_timezone", J.obj(h, "timezone"), "slot_interval", J.i(h, "slot_interval", 60),
                "buffer_time", J.i(h, "buffer_time", 0), "slots", days);
    }

    static int hour(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2));
    }

    static int minutes(String hhmm) {
        if (hhmm == null || !hhmm.matches("\\d{2}:\\d{2}")) throw fail(400, "Times must be given as HH:mm");
        int m = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
        if (m > 24 * 60) throw fail(400, "Times must be given as HH:mm");
        return m;
    }

    private Object updateHours(Req r) {
        JsonObject me = r.me();
        JsonArray slots = r.arr("slots");
        if (slots.size() == 0) throw fail(400, "Please add working hours");
        JsonArray keep = new JsonArray();
        for (JsonElement s : slots) {
            JsonObject x = s.getAsJsonObject();
            int day = J.i(x, "week_day", 0), from = minutes(J.s(x, "from")), till = minutes(J.s(x, "till"));
            if (day < 1 || day > 7) throw fail(400, "week_day must be 1 to 7");
            if (from >= till) throw fail(400, "The end time must be after the start time on " + DAYS[day]);
            for (JsonElement k : keep) {
                JsonObject y = k.getAsJsonObject();
                if (J.i(y, "week_day", 0) == day && from < minutes(J.s(y, "till")) && minutes(J.s(y, "from")) < till)
                    throw fail(400, "Working hours overlap on " + DAYS[day]);
            }
            keep.add(o("week_day", day, "from", J.s(x, "from"), "till", J.s(x, "till")));
        }
        int interval = r.i("slot_interval", 60);
        if (interval <= 0) throw fail(400, "Please select a slot interval");
        JsonObject tz = null;
        for (JsonElement t : J.arr(st.data, "timezones")) {
            JsonObject z = t.getAsJsonObject();
            if (J.i(z, "timezone_abbr_id", -1) == r.i("timezone_abbr_id", -2) || J.s(z, "abbr").equals(r.p("timezone_abbr"))) tz = z;
        }
        if (tz == null) throw fail(400, "Please select your time zone");
        me.add("_hours", o("slot_interval", interval, "buffer_time", r.i("buffer_time", 0), "timezone", tz.deepCopy(), "slots", keep));
        me.addProperty("work_offset", r.p("work_offset", J.s(tz, "offset")));
        return ok(hours(me), "Working hours updated successfully");
    }

    // ---------------------------------------------------------------- notification emails

    private JsonArray emailList(JsonObject me) {
        JsonArray list = J.arr(me, "_emails");
        if (list.size() == 0) list.add(o("address", J.s(me, "email"), "send_notifications", true, "is_primary_email", true, "confirmed", true));
        return list;
    }

    private JsonObject emailRow(JsonObject me, String email) {
        for (JsonElement e : emailList(me))
            if (J.s(e.getAsJsonObject(), "address").equalsIgnoreCase(email)) return e.getAsJsonObject();
        throw fail(404, "Email not found");
    }

    private Object emails(Req r) {
        JsonObject me = r.me(), out = ok(emailList(me).deepCopy(), "Emails");
        out.addProperty("calendar_email", J.s(me, "calendar_email", ""));
        return out;
    }

    private Object addEmail(Req r) {
        JsonObject me = r.me();
        String email = r.req("email", "Please enter your email id");
        if (!J.isEmail(email)) throw fail(400, "Please enter a valid email");
        for (JsonElement e : emailList(me))
            if (J.s(e.getAsJsonObject(), "address").equalsIgnoreCase(email)) throw fail(400, "This email is already added");
        JsonObject row = o("address", email, "send_notifications", r.i("send_notifications", 0) == 1, "is_primary_email", false, "confirmed", true);
        emailList(me).add(row);
        return ok(row, "Email added successfully");
    }

    private Object deleteEmail(Req r) {
        JsonObject me = r.me(), row = emailRow(me, r.req("email", "Please enter your email id"));
        if (J.b(row, "is_primary_email")) throw fail(400, "The primary email can't be deleted");
        emailList(me).remove(row);
        return ok(new JsonObject(), "Email deleted successfully");
    }

    private Object emailNotifications(Req r) {
        JsonObject row = emailRow(r.me(), r.req("email", "Please enter your email id"));
        row.addProperty("send_notifications", r.i("send_notifications", 0) == 1);
        return ok(row, "Notification setting updated");
    }

    // ---------------------------------------------------------------- password, language, currency and notification settings

    private Object changePassword(Req r) {
        JsonObject me = r.me();
        String old = r.req("old_password", "Please enter your old password");
        String neu = r.req("new_password", "Please enter your new password");
        if (!old.equals(J.s(me, "_password"))) throw fail(400, "The old password is incorrect");
        if (old.equals(neu)) throw fail(400, "Old and new password can't be same");
        if (neu.length() < 6) throw fail(400, "Password must be at least 6 characters");
        me.addProperty("_password", neu);
        me.addProperty("access_token", st.newToken("at"));
        return ok(o("access_token", J.s(me, "access_token")), "Password changed successfully");
    }

    private Object updateLocale(Req r) {
        JsonObject me = r.me();
        String ident = r.req("locale", "Please select a language");
        JsonObject l = st.locale(ident);
        if (l == null || !ident.equals(J.s(l, "ident"))) throw fail(400, "This language is not supported");
        me.addProperty("locale", ident);
        return ok(st.view(me, r.token()), "Language updated");
    }

    private Object currencies(Req r) {
        r.me();
        JsonArray out = new JsonArray();
        for (JsonElement c : J.arr(st.data, "currencies")) out.add(J.s(c.getAsJsonObject(), "code"));
        return ok(out, "Currencies");
    }

    private Object updateCurrency(Req r) {
        JsonObject me = r.me();
        String code = r.req("currency", "Please select a currency");
        for (JsonElement c : J.arr(st.data, "currencies"))
            if (J.s(c.getAsJsonObject(), "code").equals(code)) {
                me.addProperty("currency", code);
                me.addProperty("currency_symbol", J.s(c.getAsJsonObject(), "symbol"));
                return ok(o("currency", code, "currency_symbol", J.s(me, "currency_symbol")), "Currency updated");
            }
        throw fail(400, "This currency is not available");
    }

    private JsonObject notificationSettings(JsonObject me) {
        JsonObject s = J.obj(me, "_notification_settings");
        if (s == null) {
            s = new JsonObject();
            for (String g : new String[]{"assigned_chat_alert", "unassigned_chat_alert", "tagged_chat_alert"})
                s.add(g, o("mobile", 1, "desktop", 1, "email", 1));
            me.add("_notification_settings", s);
        }
        return s.deepCopy();
    }

    private Object updateNotificationSettings(Req r) {
        JsonObject me = r.me(), in = r.obj("notification_settings"), now = notificationSettings(me);
        for (String g : now.keySet()) {
            JsonObject group = J.obj(in, g);
            if (group == null) throw fail(400, g + " is required");
            for (String ch : new String[]{"mobile", "desktop", "email"}) {
                int v = J.i(group, ch, J.i(J.obj(now, g), ch, 0));
                if (v != 0 && v != 1) throw fail(400, g + "." + ch + " must be 0 or 1");
                J.obj(now, g).addProperty(ch, v);
            }
        }
        me.add("_notification_settings", now);
        return ok(now, "Preferences updated successfully");
    }

    // ---------------------------------------------------------------- calendar, meeting settings and feedback

    private Object calendarLink(Req r) {
        JsonObject me = r.me();
        if (!st.flag("google_calendar_enabled")) throw fail(400, "Admin hasn't set up Google Calendar yet");
        String code = st.newToken("gc");
        me.addProperty("_calendar_code", code);
        JsonObject out = ok(new JsonObject(), "Calendar link");
        out.addProperty("calendar_link", "app_pages/connect_calendar?code=" + code);
        return out;
    }

    /** The page the web view opens: connects the calendar, then goes to the success URL the app watches for. */
    private Object connectCalendar(Req r) {
        for (JsonObject e : st.experts())
            if (r.p("code", "-").equals(J.s(e, "_calendar_code"))) {
                e.remove("_calendar_code");
                e.addProperty("calendar_enabled", true);
                e.addProperty("calendar_email", J.s(e, "email"));
                return new Raw(302, "text/html", new byte[0], "/app_pages/google_connected_success#" + J.s(e, "email"));
            }
        throw fail(404, "This link has expired");
    }

    private Object disconnectCalendar(Req r) {
        JsonObject me = r.me();
        if (!J.b(me, "calendar_enabled")) throw fail(400, "No calendar is connected");
        me.addProperty("calendar_enabled", false);
        me.addProperty("calendar_email", "");
        return ok(st.view(me, r.token()), "Calendar disconnected");
    }

    private Object toggle(Req r, String keys, String flag, String name) {
        JsonObject me = r.me();
        if (!J.b(me, keys)) throw fail(400, name + " keys have not been added");
        me.addProperty(flag, !J.b(me, flag));
        return ok(st.view(me, r.token()), name + (J.b(me, flag) ? " enabled" : " disabled") + " for appointments");
    }

    private Object feedback(Req r) {
        JsonObject me = r.me();
        String content = r.p("content", "");
        if (content.trim().isEmpty()) throw fail(400, "Please write your message");
        st.table("feedback").add(o("id", st.newId(), "_owner", J.i(me, "id", 0), "content", content, "created_at", J.iso(Instant.now())));
        st.mail("admin", "Message from " + J.s(me, "email"), content);
        return ok(new JsonObject(), "Your message has been sent to the admin");
    }

    // ---------------------------------------------------------------- notifications

    private Object notifications(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject n : st.mine("notifications", r.me())) out.add(J.pub(n));
        return ok(out, "Notifications");
    }

    private Object readNotification(Req r) {
        JsonObject me = r.me(), n = st.own("notifications", "id", r.i("notification_id", -1), me);
        n.addProperty("is_read", true);
        int unread = 0;
        for (Iterator<JsonObject> it = st.mine("notifications", me).iterator(); it.hasNext(); )
            if (!J.b(it.next(), "is_read")) unread++;
        return ok(o("notification_count", unread), "Marked as read");
    }
}
