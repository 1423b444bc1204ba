/*
 * Stand-in for the app's marketplace server: payouts and payout accounts, promo codes, packages,
 * subscribers and the subscription plan. A plan is only ever bought through
 * State.markPlanBought, never through a path the app can reach.
 */
package backend;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import static backend.AccountApi.ok;
import static backend.J.fail;
import static backend.J.o;

/**
 * Binds each payout, promo, package, subscriber and plan route to a handler that reads the caller
 * through r.me(), reaches records only through State.mine and State.own, and answers through ok,
 * while any failed check throws fail with 400 or 404. Each expert has at most one payout account
 * per gateway: connect creates it or overwrites its status and details, and accounts lists every
 * configured gateway with whatever account it holds. Promos and packages share one save method for
 * create and update, and every check runs before the record is made or changed, so a rejected
 * request leaves the tables as they were. The plan route computes days left and the expiry date
 * from _plan_bought_at and the plan's duration, and takes the expired flag from State.view.
 */
final class MoneyApi {
    private static final int STRIPE = 3, RAZORPAY = 1, PAYPAL = 7, PAYFAST = 8, PAGAR = 13, PENDING = 1, CONNECTED = 2;
    private final State st;

    MoneyApi(State st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.route("GET", "/api/v1/expert_payouts", this::payouts);
        s.route("GET", "/api/v1/expert_payout_accounts", r -> ok(accounts(r.me()), "Payout accounts"));
        s.route("POST", "/api/v1/add_stripe_account", this::stripe);
        s.route("GET", "/api/v1/stripe_update_link", this::stripeLink);
        s.route("GET", "/app_pages/stripe_verify", this::stripeVerify);
        s.route("POST", "/api/v1/refresh_stripe_link", r -> ok(accounts(r.me()), "Payout accounts"));
        s.route("POST", "/api/v1/add_razorpay_account", this::razorpay);
        s.route("POST", "/api/v1/add_paypal_account", this::paypal);
        s.route("POST", "/api/v1/add_pagar_account", this::pagar);
        s.route("POST", "/api/v1/add_payfast_account", r -> connect(r, PAYFAST, CONNECTED,
                o("payfast_merchant_id", r.req("payfast_merchant_id", "Please enter your merchant ID"))));
        s.route("POST", "/api/v1/delete_payout_account", this::deleteAccount);

        s.route("GET", "/api/v1/expert_promos", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : st.mine("promos", r.me())) out.add(J.pub(p));
            return ok(out, "Promos");
        });
        s.route("GET", "/api/v1/listing_promos_data", r -> ok(promoData(r.me(), false), "Listings"));
        s.route("GET", "/api/v1/courses_promos_data", r -> ok(promoData(r.me(), true), "Courses"));
        s.route("POST", "/api/v1/create_promo_code", r -> savePromo(r, false));
        s.route("POST", "/api/v1/update_promo_code", r -> savePromo(r, true));
        s.route("POST", "/api/v1/update_active_status", r -> {
            JsonObject p = st.own("promos", "id", r.i("id", -1), r.me());
            String status = r.req("status", "status is required");
            if (!status.equals("0") && !status.equals("1")) throw fail(400, "status must be 0 or 1");
            p.addProperty("disabled", status.equals("0"));
            return ok(J.pub(p), status.equals("1") ? "Promo activated" : "Promo paused");
        });
        s.route("POST", "/api/v1/delete_promo", r -> {
            st.table("promos").remove(st.own("promos", "id", r.i("id", -1), r.me()));
            return ok(new JsonObject(), "Promo deleted successfully");
        });

        s.route("GET", "/api/v1/expert_booking_packages", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : st.mine("packages", r.me())) out.add(J.pub(p));
            return ok(out, "Packages");
        });
        s.route("POST", "/api/v1/create_booking_package", r -> savePackage(r, false));
        s.route("POST", "/api/v1/update_booking_package", r -> savePackage(r, true));
        s.route("POST", "/api/v1/enable_disable_package", r -> {
            JsonObject p = st.own("packages", "id", r.i("package_id", -1), r.me());
            p.addProperty("is_active", r.i("is_active", 0) == 1);
            return ok(J.pub(p), J.b(p, "is_active") ? "Package enabled" : "Package disabled");
        });
        s.route("POST", "/api/v1/delete_booking_package", r -> {
            st.table("packages").remove(st.own("packages", "id", r.i("package_id", -1), r.me()));
            return ok(new JsonObject(), "Package deleted");
        });
        s.route("GET", "/api/v1/expert_package_enrollers", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject x : st.mine("subscribers", r.me())) out.add(J.pub(x));
            return ok(out, "Subscribers");
        });

        s.route("GET", "/api/v1/expert_subscription_plan", this::plan);
        s.route("GET", "/api/v1/subscriptions_link", r -> {
            JsonObject me = r.me();
            if (!st.flag("has_subscription_plans")) throw fail(400, "There are no subscription plans");
            return ok(o("subscriptions", "app_pages/subscriptions?expert_id=" + J.i(me, "id", 0)), "Subscription link");
        });
        s.route("GET", "/app_pages/subscriptions", r -> {
            JsonObject p = J.obj(st.data, "subscription_plan");
            return Raw.html("<h1>" + J.s(p, "name") + "</h1><p>" + J.s(p, "price") + " for " + J.s(p, "duration")
                    + " days</p><p>Online payment is not available here.</p>");
        });
    }

    // ---------------------------------------------------------------- payouts

    private String gatewayName(int id) {
        for (JsonElement g : J.arr(st.data, "payment_gateways"))
            if (J.i(g.getAsJsonObject(), "id", -1) == id) return J.s(g.getAsJsonObject(), "name");
        return null;
    }

    private JsonObject account(JsonObject me, int gateway) {
        for (JsonObject a : st.mine("payout_accounts", me)) if (J.i(a, "payment_gateway_id", -1) == gateway) return a;
        return null;
    }

    private JsonArray accounts(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement g : J.arr(st.data, "payment_gateways")) {
            int id = J.i(g.getAsJsonObject(), "id", 0);
            JsonObject a = account(me, id);
            out.add(o("payment_gateway", J.s(g.getAsJsonObject(), "name"), "payment_gateway_id", id, "account_added", a != null,
                    "status", a == null ? 0 : J.i(a, "status", 0), "payout_account_details", a == null ? null : J.obj(a, "details").deepCopy()));
        }
        return out;
    }

    private Object payouts(Req r) {
        JsonObject me = r.me();
        double rate = J.d(st.config, "commission_rate", 10);
        JsonArray all = new JsonArray(), accounts = new JsonArray();
        JsonObject connected = null;
        for (JsonObject a : st.mine("payout_accounts", me)) {
            accounts.add(o("payment_gateway_id", J.i(a, "payment_gateway_id", 0), "status", J.i(a, "status", 0)));
            if (J.i(a, "status", 0) == CONNECTED && connected == null) connected = a;
        }
        for (JsonObject b : st.mine("bookings", me)) {
            if (!J.b(b, "paid")) continue;
            double total = J.d(b, "transaction_price", 0);
            int gw = connected == null ? STRIPE : J.i(connected, "payment_gateway_id", STRIPE);
            all.add(o("transaction_id", J.i(b, "transaction_id", 0), "total_amount", total,
                    "payout_amount", Math.round(total * (100 - rate)) / 100.0, "commission_rule", pct(rate) + "% commission on each booking",
                    "payment_gateway", gatewayName(gw), "payment_gateway_id", gw, "currency", J.s(b, "currency"),
                    "currency_symbol", J.s(b, "currency_symbol"), "transaction_date", J.s(b, "start_time"), "created_at", J.s(b, "start_time"),
                    "payout_success", connected != null && J.tense(J.s(b, "start_time"), J.s(b, "end_time")) == 0,
                    "customer_email", J.s(b, "buyer_email", "")));
        }
        return ok(o("all_transactions", all, "accounts", accounts, "existing_commision_rate", pct(rate)), "Payouts");
    }

    private static String pct(double rate) {
        return rate == Math.rint(rate) ? String.valueOf((int) rate) : String.valueOf(rate);
    }

    private Object connect(Req r, int gateway, int status, JsonObject details) {
        JsonObject me = r.me();
        if (gatewayName(gateway) == null) throw fail(400, "This payment gateway is not enabled");
        JsonObject a = account(me, gateway);
        if (a == null) {
            a = o("id", st.newId(), "_owner", J.i(me, "id", 0), "payment_gateway_id", gateway);
            st.table("payout_accounts").add(a);
        }
        a.addProperty("status", status);
        a.add("details", details);
        return ok(accounts(me), gatewayName(gateway) + (status == CONNECTED ? " account connected" : " account added, verification pending"));
    }

    private static String email(Req r) {
        String e = r.req("email", "Please enter your email");
        if (!J.isEmail(e)) throw fail(400, "Please enter a valid email");
        return e;
    }

    private Object stripe(Req r) {
        String name = r.req("account_holder_name", "Please enter the account holder name"), email = email(r);
        String number = r.req("account_number", "Please enter the account number");
        if (number.length() < 5) throw fail(400, "The account number is too short");
        String type = r.req("account_holder_type", "Please select the business type");
        if (st.flag("show_stripe_routing")) r.req("routing_number", "Please enter the routing number");
        return connect(r, STRIPE, PENDING, o("email", email, "type", type, "account_status", "pending",
                "stripe_account_details", o("name", name, "account_number", number)));
    }

    private Object stripeLink(Req r) {
        JsonObject me = r.me(), a = account(me, STRIPE);
        if (a == null) throw fail(400, "Please add a Stripe account first");
        String code = st.newToken("sv");
        a.addProperty("_verify_code", code);
        return ok(o("stripe_update", "app_pages/stripe_verify?code=" + code), "Stripe link");
    }

    /** The page the web view opens to finish Stripe verification. */
    private Object stripeVerify(Req r) {
        for (JsonObject a : st.table("payout_accounts"))
            if (r.p("code", "-").equals(J.s(a, "_verify_code"))) {
                a.remove("_verify_code");
                a.addProperty("status", CONNECTED);
                J.obj(a, "details").addProperty("account_status", "verified");
                return Raw.html("<h1>Verification complete</h1>");
            }
        throw fail(404, "This link has expired");
    }

    private Object razorpay(Req r) {
        String name = r.req("name", "Please enter your name"), email = email(r);
        String business = r.req("business_name", "Please enter the business name"), btype = r.req("business_type", "Please select the business type");
        String number = r.req("account_number", "Please enter the account number"), ifsc = r.req("ifsc_code", "Please enter the IFSC code");
        if (!ifsc.toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) throw fail(400, "Please enter a valid IFSC code");
        return connect(r, RAZORPAY, CONNECTED, o("name", name, "email", email, "company_name", business, "business_type", btype,
                "account_number", number, "ifsc_code", ifsc.toUpperCase(), "account_type", r.req("account_type", "Please select the account type"),
                "beneficiary_name", r.req("beneficiary_name", "Please enter the beneficiary name")));
    }

    private Object paypal(Req r) {
        String type = r.req("type", "type is required").toUpperCase();
        if (type.equals("EMAIL")) return connect(r, PAYPAL, CONNECTED, o("type", "EMAIL", "value", email(r)));
        if (type.equals("PHONE")) return connect(r, PAYPAL, CONNECTED, o("type", "PHONE", "value", r.req("phone", "Please enter your phone number")));
        throw fail(400, "type must be EMAIL or PHONE");
    }

    private Object pagar(Req r) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"account", "agency", "agency_dv", "bank_code", "conta_dv", "cool_name", "document_number", "conta"})
            d.addProperty(k, r.req(k, k.replace('_', ' ') + " is required"));
        d.addProperty("company_name", J.s(d, "cool_name"));
        d.addProperty("pagar_account_id", "pg-" + J.s(d, "account"));
        return connect(r, PAGAR, CONNECTED, d);
    }

    private Object deleteAccount(Req r) {
        JsonObject me = r.me(), a = account(me, r.i("id", -1));
        if (a == null) throw fail(404, "No account for this payment gateway");
        st.table("payout_accounts").remove(a);
        return ok(accounts(me), gatewayName(J.i(a, "payment_gateway_id", 0)) + " account deleted");
    }

    // ---------------------------------------------------------------- promo codes

    private static void flatten(JsonArray tree, JsonArray into) {
        for (JsonElement c : tree) {
            into.add(o("id", J.i(c.getAsJsonObject(), "id", 0), "title", J.s(c.getAsJsonObject(), "name")));
            flatten(J.arr(c.getAsJsonObject(), "subcategories"), into);
        }
    }

    private JsonObject promoData(JsonObject me, boolean courses) {
        JsonArray listings = new JsonArray(), lcats = new JsonArray(), cs = new JsonArray(), ccats = new JsonArray();
        if (courses) {
            for (JsonObject c : st.mine("courses", me)) cs.add(o("id", J.i(c, "course_id", 0), "title", J.s(c, "title")));
            flatten(J.arr(st.data, "course_categories"), ccats);
        } else {
            for (JsonObject l : st.mine("listings", me)) listings.add(o("id", J.i(l, "listing_id", 0), "title", J.s(l, "title"),
                    "custom_slot_pricing", durations(me, l)));
            flatten(J.arr(st.data, "categories"), lcats);
        }
        return o("listings", listings, "listing_categories", lcats, "courses", cs, "course_categories", ccats);
    }

    /** The durations a listing is booked in: its enabled slot prices, or the expert's slot interval. */
    private static JsonArray durations(JsonObject me, JsonObject l) {
        JsonArray out = new JsonArray();
        if (J.b(l, "custom_slot_pricing_enabled")) {
            for (JsonElement s : J.arr(l, "custom_slot_pricing")) if (J.b(s.getAsJsonObject(), "enabled")) out.add(s.deepCopy());
        } else out.add(o("enabled", true, "slot_interval", J.i(J.obj(me, "_hours"), "slot_interval", 60), "price", J.d(l, "price_float", 0)));
        return out;
    }

    /** The picked ids as {id, title} from the allowed options; 400 if one is unknown. */
    private static JsonArray pick(JsonArray ids, JsonArray options, String what) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject found = null;
            for (JsonElement o : options) if (J.i(o.getAsJsonObject(), "id", -1) == (int) Double.parseDouble(id.getAsString())) found = o.getAsJsonObject();
            if (found == null) throw fail(400, "Unknown " + what + " " + id.getAsString());
            out.add(o("id", J.i(found, "id", 0), "title", J.s(found, "title")));
        }
        return out;
    }

    private Object savePromo(Req r, boolean update) {
        JsonObject me = r.me(), x = r.obj("promo");
        JsonObject p = update ? st.own("promos", "id", r.i("id", -1), me) : null;
        String code = J.s(x, "promo_code", "").trim();
        if (code.isEmpty()) throw fail(400, "Please enter the promo name");
        for (JsonObject other : st.mine("promos", me))
            if (other != p && code.equalsIgnoreCase(J.s(other, "promo_code"))) throw fail(400, "This promo code already exists");
        int type = J.i(x, "promo_type", -1), forWhat = J.i(x, "promo_for", 1), applicable = J.i(x, "promo_applicable_type", 0);
        double value = J.d(x, "promo_value", 0);
        if (type != 0 && type != 1) throw fail(400, "Please select the discount type");
        if (value <= 0) throw fail(400, "The discount must be greater than 0");
        if (type == 0 && value > 100) throw fail(400, "A percentage discount can't be more than 100");
        if (J.s(x, "description", "").isBlank()) throw fail(400, "Please enter a description");
        Instant start = J.instant(J.s(x, "start_date")), end = J.instant(J.s(x, "end_date"));
        if (start == null || end == null) throw fail(400, "Please select the start and end dates");
        if (!end.isAfter(start)) throw fail(400, "The end date must be after the start date");
        if (!end.isAfter(Instant.now())) throw fail(400, "The end date must be in the future");
        if (J.i(x, "max_allowed_users", 0) <= 0) throw fail(400, "Max users must be greater than 0");
        if (type == 0 && J.d(x, "max_discount_value", 0) <= 0) throw fail(400, "Max discount must be greater than 0");
        if (J.d(x, "min_order_value", -1) <= 0) throw fail(400, "Minimum order amount must be greater than 0");
        boolean multiple = J.b(x, "multiple_allowed_single_user");
        if (multiple && J.i(x, "max_allowed_count_single_user", 0) <= 0) throw fail(400, "Max uses per user must be greater than 0");
        JsonObject options = promoData(me, forWhat == 2);
        JsonArray listings = new JsonArray(), lcats = new JsonArray(), courses = new JsonArray(), ccats = new JsonArray();
        if (applicable == 1 || applicable == 2) {
            String key = forWhat == 2 ? (applicable == 1 ? "course_ids" : "course_category_ids") : (applicable == 1 ? "listing_ids" : "category_ids");
            JsonElement raw = x.get(key); // the app puts the id list in as its text, "[301, 302]"
            JsonArray ids = raw != null && raw.isJsonPrimitive() && J.parse(raw.getAsString()) instanceof JsonArray
                    ? (JsonArray) J.parse(raw.getAsString()) : J.arr(x, key);
            if (ids.size() == 0) throw fail(400, "Please select at least one item the promo applies to");
            JsonArray picked = pick(ids, J.arr(options, forWhat == 2 ? (applicable == 1 ? "courses" : "course_categories")
                    : (applicable == 1 ? "listings" : "listing_categories")), "item");
            (forWhat == 2 ? (applicable == 1 ? courses : ccats) : (applicable == 1 ? listings : lcats)).addAll(picked);
        }
        if (p == null) {
            p = o("id", st.newId(), "_owner", J.i(me, "id", 0), "disabled", false);
            st.table("promos").add(p);
        }
        p.addProperty("promo_code", code);
        p.addProperty("description", J.s(x, "description"));
        p.addProperty("start_datetime", J.iso(start));
        p.addProperty("end_datetime", J.iso(end));
        p.addProperty("promo_for", forWhat);
        p.addProperty("promo_type", type);
        p.addProperty("promo_mode", J.i(x, "promo_mode", 0));
        p.addProperty("promo_applicable_type", applicable);
        p.addProperty("promo_value", value);
        p.addProperty("max_discount_value", type == 0 ? J.d(x, "max_discount_value", 0) : 0);
        p.addProperty("min_order_value", J.d(x, "min_order_value", 0));
        p.addProperty("max_allowed_users", J.i(x, "max_allowed_users", 0));
        p.addProperty("max_allowed_count", J.i(x, "max_allowed_users", 0) * (multiple ? J.i(x, "max_allowed_count_single_user", 1) : 1));
        p.addProperty("multiple_allowed_single_user", multiple);
        p.addProperty("max_allowed_count_single_user", multiple ? J.i(x, "max_allowed_count_single_user", 1) : 1);
        p.add("listings_ids", listings);
        p.add("categories_ids", lcats);
        p.add("course_ids", courses);
        p.add("course_category_ids", ccats);
        return ok(J.pub(p), update ? "Promo updated successfully" : "Promo created successfully");
    }

    // ---------------------------------------------------------------- packages

    private Object savePackage(Req r, boolean update) {
        JsonObject me = r.me(), p = update ? st.own("packages", "id", r.i("package_id", -1), me) : null;
        String title = r.req("title", "Please enter the package name");
        double price = J.d(o("p", r.req("price", "Please enter the price")), "p", 0);
        if (price <= 0) throw fail(400, "The price should be greater than 0");
        double discount = r.p("discount_price", "").isBlank() ? 0 : J.d(o("p", r.p("discount_price")), "p", -1);
        boolean appointment = r.i("appointment_enabled", 0) == 1, session = r.i("session_enabled", 0) == 1, course = r.i("course_enabled", 0) == 1;
        if ((appointment ? 1 : 0) + (session ? 1 : 0) + (course ? 1 : 0) != 1) throw fail(400, "Please choose what the package is for");
        if (discount < 0 || discount > price || (appointment && discount == price))
            throw fail(400, "The discount price must be less than the price " + price);
        String countKey = appointment ? "appointments_count" : session ? "sessions_count" : "course_count";
        int count = r.i(countKey, 0);
        if (count < 1 || count > 30) throw fail(400, "The count must be from 1 to 30");
        JsonArray listings = new JsonArray();
        int duration = 0;
        if (appointment) {
            JsonArray ids = r.arr("listing_ids");
            if (ids.size() == 0) throw fail(400, "Please select a listing");
            duration = r.i("duration", 0);
            for (JsonElement id : ids) {
                JsonObject l = st.own("listings", "listing_id", id.getAsInt(), me);
                boolean ok = false;
                for (JsonElement d : durations(me, l)) if (J.i(d.getAsJsonObject(), "slot_interval", -1) == duration) ok = true;
                if (!ok) throw fail(400, "Please select a duration the listing offers");
                listings.add(o("id", J.i(l, "listing_id", 0), "title", J.s(l, "title")));
            }
        }
        if (p == null) {
            p = o("id", st.newId(), "_owner", J.i(me, "id", 0), "is_active", true, "deleted", 0, "purchased_by_viewer", false,
                    "description", "", "created_at", J.iso(Instant.now()));
            st.table("packages").add(p);
        }
        p.addProperty("title", title);
        p.addProperty("price", price);
        p.addProperty("discount_price", discount);
        p.addProperty("duration", appointment ? duration : 15);
        p.addProperty("appointment_enabled", appointment);
        p.addProperty("session_enabled", session);
        p.addProperty("course_enabled", course);
        p.addProperty("appointments_count", appointment ? count : 0);
        p.addProperty("sessions_count", session ? count : 0);
        p.addProperty("courses_count", course ? count : 0);
        p.add("listing_ids", listings);
        p.add("course_ids", new JsonArray());
        return ok(J.pub(p), update ? "Package updated successfully" : "Package created successfully");
    }

    // ---------------------------------------------------------------- subscription plan

    private Object plan(Req r) {
        JsonObject me = r.me(), v = st.view(me, r.token());
        if (!J.b(v, "subscription_plan_bought")) return ok(new JsonObject(), "No plan bought");
        JsonObject p = J.obj(st.data, "subscription_plan").deepCopy();
        Instant bought = J.instant(J.s(me, "_plan_bought_at"));
        Instant expiry = (bought == null ? Instant.now() : bought).plus(J.i(p, "duration", 30), ChronoUnit.DAYS);
        long left = Math.max(0, ChronoUnit.DAYS.between(Instant.now(), expiry));
        p.addProperty("days_left", left);
        p.addProperty("current_status", J.b(v, "subscription_expired") ? "expired" : "active");
        p.addProperty("expiry_datetime", LocalDateTime.ofInstant(expiry, ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
        return ok(p, "Plan");
    }
}
