/*
 * Stand-in for the app's marketplace server: posts and their comments, listings, categories,
 * reviews, and courses.
 */
package backend;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.AccountApi.ok;
import static backend.J.fail;
import static backend.J.o;

final class ContentApi {
    private static final int PAGE = 10;
    private final State st;

    ContentApi(State st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.route("GET", "/api/v1/get_expert_posts", this::posts);
        s.route("POST", "/api/v1/add_post", r -> savePost(r, false));
        s.route("POST", "/api/v1/update_post", r -> savePost(r, true));
        s.route("POST", "/api/v1/delete_post", this::deletePost);
        s.route("GET", "/api/v1/feed_comments", r -> {
            r.me();
            JsonObject list = ok(comments("feed_id", st.find("posts", "feed_id", r.i("feed_id", -1)), true), "Comments");
            list.addProperty("review_count", J.arr(list, "data").size());
            return list;
        });
        s.route("POST", "/api/v1/add_feed_comment", this::addFeedComment);
        s.route("POST", "/api/v1/update_feed_comment", this::editFeedComment);
        s.route("DELETE", "/api/v1/feed_comment", this::deleteFeedComment);
        s.route("GET", "/api/v1/connect_facebook_link", this::facebookLink);
        s.route("GET", "/app_pages/connect_facebook", this::connectFacebook);
        s.route("GET", "/app_pages/facebook_connected_success", r -> Raw.html("<h1>Facebook page connected</h1>"));

        s.route("GET", "/api/v1/categories_tree", r -> {
            r.me();
            return ok(o("categories", J.arr(st.data, "categories"), "default_custom_slot_pricing", J.arr(st.config, "default_custom_slot_pricing"),
                    "show_specialization", st.flag("show_specialization"),
                    "minimum_price_cents", J.s(st.config, "minimum_price_cents", "0")), "Categories");
        });
        s.route("GET", "/api/v1/get_category_shapes", this::shapes);
        s.route("POST", "/api/v1/expert_post_listing", r -> saveListing(r, false));
        s.route("POST", "/api/v1/expert_update_listing", r -> saveListing(r, true));
        s.route("GET", "/api/v1/expert_delete_listing", this::deleteListing);
        s.route("GET", "/api/v1/get_expert_listings", r -> {
            JsonObject me = r.me();
            JsonArray out = new JsonArray();
            for (JsonObject l : st.mine("listings", me)) out.add(listingView(l, me));
            return ok(out, "Listings");
        });
        s.route("GET", "/api/v1/expert_listing_details", r -> {
            JsonObject me = r.me();
            return ok(J.a(listingView(st.own("listings", "listing_id", r.i("listing_id", -1), me), me)), "Listing");
        });
        s.route("POST", "/api/v1/allow_slot_mark", this::allowSlotMark);
        s.route("POST", "/api/v1/add_comment", this::addReview);
        s.route("POST", "/api/v1/get_all_comments", r -> {
            r.me();
            return reviews(st.find("listings", "listing_id", r.i("listing_id", -1)), "Reviews");
        });
        s.route("POST", "/api/v1/delete_comment", this::deleteReview);
        s.route("POST", "/api/v1/upsert_booking_rating", this::bookingRating);

        s.route("GET", "/api/v1/my_courses", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.mine("courses", r.me())) out.add(courseView(c, false));
            return ok(out, "Courses");
        });
        s.route("GET", "/api/v1/course_detail", r -> ok(courseView(st.own("courses", "course_id", r.i("course_id", -1), r.me()), true), "Course"));
        s.route("POST", "/api/v1/toggle_publish", this::togglePublish);
        s.route("POST", "/api/v1/edit_course", this::editCourse);
        s.route("POST", "/api/v1/course_categories", r -> ok(o("course_categories", J.arr(st.data, "course_categories")), "Categories"));
        s.route("POST", "/api/v1/course_languages", r -> ok(J.arr(st.data, "course_languages"), "Languages"));
        s.route("GET", "/api/v1/course_comments", r -> {
            JsonObject c = st.own("courses", "course_id", r.i("course_id", -1), r.me());
            JsonObject out = ok(comments("course_id", c, false), "Reviews");
            out.addProperty("list_avg_rating", avg("course_id", c));
            return out;
        });
        s.route("POST", "/api/v1/remove_course_comment", this::deleteCourseComment);
    }

    private static JsonObject person(JsonObject expert) {
        return o("id", J.s(expert, "person_id"), "given_name", J.s(expert, "given_name"),
                "displayed_name", J.s(expert, "display_name"), "image_url", J.s(expert, "image", ""));
    }

    private JsonObject comment(String key, int id, JsonObject me, String content, int stars) {
        String now = J.iso(Instant.now());
        return o("id", st.newId(), key, id, "_author", J.i(me, "id", 0), "type", 0, "content", content, "star_count", stars,
                "created_at", now, "updated_at", now, "person", person(me));
    }

    /** The comments on a record (post, listing or course), oldest or newest first. */
    private JsonArray comments(String key, JsonObject on, boolean oldestFirst) {
        int id = J.i(on, key, -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.table(key.equals("feed_id") ? "comments" : "reviews"))
            if (J.i(c, key, -2) == id) list.add(c);
        list.sort(Comparator.comparing((JsonObject c) -> J.s(c, "created_at")));
        if (!oldestFirst) java.util.Collections.reverse(list);
        JsonArray out = new JsonArray();
        for (JsonObject c : list) out.add(J.pub(c));
        return out;
    }

    private double avg(String key, JsonObject on) {
        double sum = 0;
        int n = 0;
        for (JsonElement c : comments(key, on, true)) {
            int stars = J.i(c.getAsJsonObject(), "star_count", 0);
            if (stars > 0) {
                sum += stars;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    // ---------------------------------------------------------------- posts

    private JsonObject postView(JsonObject p) {
        JsonObject v = J.pub(p), author = st.expert(J.i(p, "_owner", -1));
        v.addProperty("author_name", J.s(author, "display_name", ""));
        v.addProperty("author_image", J.s(author, "image", ""));
        v.addProperty("comments_count", comments("feed_id", p, true).size());
        return v;
    }

    private Object posts(Req r) {
        List<JsonObject> list = new ArrayList<>(st.mine("posts", r.me()));
        list.sort(Comparator.comparing((JsonObject p) -> J.s(p, "created_at")).reversed());
        int page = Math.max(1, r.i("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) out.add(postView(list.get(i)));
        return ok(out, "Posts");
    }

    private Object savePost(Req r, boolean update) {
        JsonObject me = r.me(), f = r.obj("feed");
        if (!J.b(me, "is_posting_allowed") || !st.flag("allow_experts_to_add_feeds"))
            throw fail(400, "Your account has not been verified by the admin yet");
        JsonObject p = update ? st.own("posts", "feed_id", J.i(f, "feed_id", -1), me) : null;
        String text = J.s(f, "description", "").trim();
        JsonArray images = J.arr(f, "image_urls"), videos = J.arr(f, "feed_videos"), social = J.arr(f, "send_to_social");
        if (text.isEmpty()) throw fail(400, "Please write something to post");
        if (images.size() > 5) throw fail(400, "Only five images can be added");
        if (videos.size() > 1) throw fail(400, "Only one video can be added");
        for (JsonElement v : videos)
            if (J.s(v.getAsJsonObject(), "video_url", "").isBlank() || J.s(v.getAsJsonObject(), "thumbnail_url", "").isBlank())
                throw fail(400, "Please upload a thumbnail for the video");
        boolean fb = social.toString().contains("\"fb\"");
        if (fb && !J.b(me, "fb_page_connected")) throw fail(400, "Please connect your Facebook page first");
        if (p == null) {
            p = o("feed_id", st.newId(), "_owner", J.i(me, "id", 0), "created_at", J.iso(Instant.now()), "likes", 0,
                    "first_two_likers", J.a(), "liked_by_current_user", false, "shared_on_fb", fb);
            st.table("posts").add(p);
        }
        p.addProperty("description", text);
        p.add("image_urls", images.deepCopy());
        p.add("video_urls", videos.deepCopy());
        return ok(postView(p), update ? "Post updated successfully" : "Post added successfully");
    }

    private Object deletePost(Req r) {
        JsonObject p = st.own("posts", "feed_id", r.i("feed_id", -1), r.me());
        st.table("posts").remove(p);
        st.table("comments").removeIf(c -> J.i(c, "feed_id", -1) == J.i(p, "feed_id", -2));
        return ok(new JsonObject(), "Post deleted successfully");
    }

    private Object addFeedComment(Req r) {
        JsonObject me = r.me(), p = st.find("posts", "feed_id", r.i("feed_id", -1));
        String content = r.p("content", "").trim();
        if (content.isEmpty()) throw fail(400, "Comment can't be blank");
        JsonObject c = comment("feed_id", J.i(p, "feed_id", 0), me, content, 0);
        st.table("comments").add(c);
        JsonObject out = ok(J.a(J.pub(c)), "Comment added");
        out.addProperty("review_count", comments("feed_id", p, true).size());
        return out;
    }

    private JsonObject feedComment(int id) {
        for (JsonObject c : st.table("comments")) if (J.i(c, "id", -1) == id) return c;
        throw fail(404, "Comment not found");
    }

    private Object editFeedComment(Req r) {
        JsonObject me = r.me(), c = feedComment(r.i("comment_id", -1));
        if (J.i(c, "_author", -1) != J.i(me, "id", -2)) throw fail(400, "You can only edit your own comment");
        String content = r.p("content", "").trim();
        if (content.isEmpty()) throw fail(400, "Comment can't be blank");
        c.addProperty("content", content);
        c.addProperty("updated_at", J.iso(Instant.now()));
        JsonObject out = ok(J.a(J.pub(c)), "Comment updated");
        out.addProperty("review_count", comments("feed_id", st.find("posts", "feed_id", J.i(c, "feed_id", -1)), true).size());
        return out;
    }

    private Object deleteFeedComment(Req r) {
        JsonObject me = r.me(), c = feedComment(r.i("comment_id", -1));
        JsonObject post = st.find("posts", "feed_id", J.i(c, "feed_id", -1));
        if (J.i(c, "_author", -1) != J.i(me, "id", -2) && J.i(post, "_owner", -1) != J.i(me, "id", -2))
            throw fail(400, "You can't delete this comment");
        st.table("comments").remove(c);
        JsonObject out = ok(new JsonObject(), "Comment deleted");
        out.addProperty("review_count", comments("feed_id", post, true).size());
        return out;
    }

    private Object facebookLink(Req r) {
        JsonObject me = r.me();
        if (!st.flag("facebook_push_enabled")) throw fail(400, "Facebook posting is not enabled");
        String code = st.newToken("fb");
        me.addProperty("_facebook_code", code);
        JsonObject out = ok(new JsonObject(), "Facebook link");
        out.addProperty("calendar_link", "app_pages/connect_facebook?code=" + code);
        return out;
    }

    private Object connectFacebook(Req r) {
        for (JsonObject e : st.experts())
            if (r.p("code", "-").equals(J.s(e, "_facebook_code"))) {
                e.remove("_facebook_code");
                e.addProperty("fb_page_connected", true);
                return new Raw(302, "text/html", new byte[0], "/app_pages/facebook_connected_success");
            }
        throw fail(404, "This link has expired");
    }

    // ---------------------------------------------------------------- listings

    /** The category (or subcategory) with this id, and its parent (null for a top one). */
    private JsonObject[] category(int id) {
        for (JsonElement c : J.arr(st.data, "categories")) {
            JsonObject cat = c.getAsJsonObject();
            if (J.i(cat, "id", -1) == id) return new JsonObject[]{cat, null};
            for (JsonElement sub : J.arr(cat, "subcategories"))
                if (J.i(sub.getAsJsonObject(), "id", -1) == id) return new JsonObject[]{sub.getAsJsonObject(), cat};
        }
        return null;
    }

    private Object shapes(Req r) {
        r.me();
        JsonObject[] c = category(r.i("category_id", -1));
        if (c == null) throw fail(404, "Category not found");
        JsonObject top = c[1] == null ? c[0] : c[1];
        return ok(o("id", J.i(c[0], "id", 0), "name", J.s(c[0], "name"), "listing_shapes", J.arr(top, "listing_shapes")), "Shapes");
    }

    private JsonObject listingView(JsonObject l, JsonObject me) {
        JsonObject v = J.pub(l), owner = st.expert(J.i(l, "_owner", -1));
        JsonArray cs = comments("listing_id", l, false);
        boolean mine = false;
        for (JsonObject c : st.table("reviews"))
            if (J.i(c, "listing_id", -1) == J.i(l, "listing_id", -2) && J.i(c, "_author", -1) == J.i(me, "id", -2)) mine = true;
        int total = 0;
        for (JsonObject b : st.table("bookings")) if (J.i(b, "listing_id", -1) == J.i(l, "listing_id", -2)) total++;
        v.add("comments", cs);
        v.addProperty("review_count", cs.size());
        v.addProperty("list_avg_rating", avg("listing_id", l));
        v.addProperty("is_expert_review", mine);
        v.addProperty("total_bookings", total);
        v.add("person", person(owner));
        v.addProperty("author_id", J.s(owner, "person_id"));
        v.addProperty("author_email", J.s(owner, "email"));
        v.addProperty("currency", J.s(owner, "currency"));
        v.addProperty("currency_symbol", J.s(owner, "currency_symbol"));
        double min = Double.MAX_VALUE;
        for (JsonElement x : J.arr(l, "custom_slot_pricing"))
            if (J.b(x.getAsJsonObject(), "enabled")) min = Math.min(min, J.d(x.getAsJsonObject(), "price", 0));
        v.addProperty("custom_price", min == Double.MAX_VALUE ? 0 : min);
        return v;
    }

    private Object saveListing(Req r, boolean update) {
        JsonObject me = r.me(), x = r.obj("listing");
        if (!J.b(me, "is_posting_allowed")) throw fail(400, "Your account has not been verified by the admin yet");
        JsonObject l = update ? st.own("listings", "listing_id", r.i("listing_id", -1), me) : null;
        if (!update && !st.flag("allow_multiple_listings") && !st.mine("listings", me).isEmpty())
            throw fail(400, "You can add only one listing");
        String title = J.s(x, "title", "").trim();
        if (title.length() < 2) throw fail(400, "The title must have at least 2 characters");
        JsonObject[] cat = category(J.i(x, "category_id", -1));
        if (cat == null) throw fail(400, "Please select a category");
        JsonObject top = cat[1] == null ? cat[0] : cat[1], shape = null;
        if (cat[1] == null && J.arr(cat[0], "subcategories").size() > 0) throw fail(400, "Please select sub category");
        for (JsonElement s : J.arr(top, "listing_shapes"))
            if (J.i(s.getAsJsonObject(), "id", -1) == J.i(x, "listing_shape_id", -2)) shape = s.getAsJsonObject();
        if (shape == null) throw fail(400, "Please select the listing type");
        if (!st.flag("map_removed") && J.s(J.obj(x, "origin_loc_attributes"), "address", "").isBlank())
            throw fail(400, "Please select location");
        boolean custom = J.i(x, "custom_slot_pricing_enabled", 0) == 1;
        double minPrice = J.d(st.config, "minimum_price_cents", 0) / 100, price = 0;
        JsonArray slots = r.arr("custom_slot_pricings");
        if (J.b(shape, "price_enabled")) {
            if (custom) {
                boolean any = false;
                for (JsonElement s : slots) {
                    JsonObject slot = s.getAsJsonObject();
                    if (!J.b(slot, "enabled")) continue;
                    any = true;
                    if (J.d(slot, "price", -1) < Math.max(minPrice, 0.01))
                        throw fail(400, "The price for " + J.i(slot, "slot_interval", 0) + " mins must be at least " + Math.max(minPrice, 0.01));
                }
                if (!any) throw fail(400, "please select time slot");
            } else {
                price = J.d(x, "price", -1);
                if (price <= 0 || price < minPrice) throw fail(400, "The price must be at least " + Math.max(minPrice, 0.01));
            }
        }
        if (J.i(x, "demo_enabled", 0) == 1 && r.i("demo_duration", 0) <= 0) throw fail(400, "Please select the free trial duration");
        JsonArray images = r.arr("listing_images"), videos = r.arr("listing_videos");
        if (images.size() == 0) throw fail(400, "please add listing image");
        if (images.size() > 8) throw fail(400, "You can add up to 8 images");
        if (videos.size() > 3) throw fail(400, "You can add up to 3 videos");
        if (J.s(x, "description", "").isBlank()) throw fail(400, "Please enter a description");
        JsonArray values = customValues(cat, r.p("custom_fields"));
        if (l == null) {
            l = o("listing_id", st.newId(), "_owner", J.i(me, "id", 0), "state", "approval_pending", "open", true, "is_featured", 0,
                    "community_id", J.i(st.config, "community_id", 0), "created_at", J.iso(Instant.now()));
            st.table("listings").add(l);
        }
        int n = 0;
        JsonArray imgs = new JsonArray(), vids = new JsonArray();
        for (JsonElement i : images) {
            JsonObject im = i.getAsJsonObject();
            int id = J.s(im, "id", "").isEmpty() ? st.newId() : J.i(im, "id", 0);
            imgs.add(o("id", id, "position", ++n, "get_image_url", J.s(im, "path"), "image_file_name", J.s(im, "filename", "image_" + n)));
        }
        for (JsonElement v : videos)
            vids.add(o("id", st.newId(), "position", vids.size() + 1, "video_url", J.s(v.getAsJsonObject(), "video_url"),
                    "thumbnail_url", J.s(v.getAsJsonObject(), "thumbnail_url")));
        JsonObject loc = J.obj(x, "origin_loc_attributes");
        l.addProperty("title", title);
        l.addProperty("specialization", J.s(x, "specialization", ""));
        l.addProperty("description", J.s(x, "description"));
        l.addProperty("category_id", J.i(cat[0], "id", 0));
        l.addProperty("parentcategory_id", cat[1] == null ? 0 : J.i(cat[1], "id", 0));
        l.addProperty("listing_shape_id", J.i(shape, "id", 0));
        l.addProperty("unit_type", J.s(shape, "name"));
        l.addProperty("action_button", J.s(shape, "action_button"));
        l.addProperty("price_enabled", J.b(shape, "price_enabled"));
        l.addProperty("price_float", price);
        l.addProperty("price_cents", (int) Math.round(price * 100));
        l.addProperty("custom_slot_pricing_enabled", custom);
        l.add("custom_slot_pricing", custom ? slots.deepCopy() : new JsonArray());
        l.addProperty("enabled_demo", J.i(x, "demo_enabled", 0) == 1);
        l.addProperty("demo_duration", r.i("demo_duration", 0));
        l.addProperty("pre_payment_enabled", J.i(x, "pre_payment_enabled", 0) == 1);
        l.add("listing_images", imgs);
        l.add("listing_videos", vids);
        l.add("custom_field_values", values);
        l.add("location", loc == null ? null : o("address", J.s(loc, "address"), "google_address", J.s(loc, "google_address"),
                "latitude", J.d(loc, "latitude", 0), "longitude", J.d(loc, "longitude", 0)));
        l.addProperty("origin", loc == null ? "" : J.s(loc, "address"));
        return ok(listingView(l, me), update ? "Listing updated successfully" : "Listing posted successfully");
    }

    /** Checks the category's custom fields against {"<field id>": value} and stores them as the app reads them. */
    private JsonArray customValues(JsonObject[] cat, String json) {
        JsonElement parsed = J.parse(json);
        JsonObject given = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        JsonArray fields = new JsonArray();
        if (cat[1] != null) fields.addAll(J.arr(cat[1], "listing_custom_fields"));
        fields.addAll(J.arr(cat[0], "listing_custom_fields"));
        JsonArray out = new JsonArray();
        for (JsonElement f : fields) {
            JsonObject field = f.getAsJsonObject();
            String id = String.valueOf(J.i(field, "id", 0)), name = J.s(field, "name", "Field");
            JsonElement v = given.get(id);
            boolean empty = v == null || v.isJsonNull() || (v.isJsonPrimitive() && v.getAsString().isBlank())
                    || (v.isJsonArray() && v.getAsJsonArray().size() == 0);
            if (empty) {
                if (J.b(field, "required")) throw fail(400, name + " is required");
                continue;
            }
            JsonArray finals = new JsonArray(), options = new JsonArray();
            if (v.isJsonArray()) v.getAsJsonArray().forEach(o -> {
                options.add(o.getAsInt());
                finals.add(o.getAsString());
            });
            else if (v.isJsonObject()) v.getAsJsonObject().entrySet().forEach(e -> finals.add(e.getValue().getAsString()));
            else finals.add(v.getAsString());
            if ("NumericField".equals(J.s(field, "type"))) {
                double num = J.d(o("n", finals.get(0)), "n", Double.NaN), min = J.d(field, "min", 0), max = J.d(field, "max", 0);
                if (Double.isNaN(num) || (max > min && (num < min || num > max)))
                    throw fail(400, name + " should be between " + min + " - " + max);
            }
            out.add(o("custom_field_id", J.i(field, "id", 0), "type", J.s(field, "type") + "Value", "cname", name,
                    "final_value", finals, "option_selected_ids", options));
        }
        return out;
    }

    private Object deleteListing(Req r) {
        JsonObject me = r.me(), l = st.own("listings", "listing_id", r.i("listing_id", -1), me);
        for (JsonObject b : st.table("bookings"))
            if (J.i(b, "listing_id", -1) == J.i(l, "listing_id", -2) && J.tense(J.s(b, "start_time"), J.s(b, "end_time")) > 0)
                throw fail(400, "This listing has upcoming bookings and can't be deleted");
        st.table("listings").remove(l);
        return ok(new JsonObject(), "Listing deleted successfully");
    }

    private Object allowSlotMark(Req r) {
        JsonObject me = r.me(), l = st.own("listings", "listing_id", r.i("listing_id", -1), me);
        int interval = r.i("slot_interval", -1);
        String why = null;
        for (JsonObject p : st.mine("packages", me))
            if (J.b(p, "is_active") && J.i(p, "duration", -1) == interval && J.arr(p, "listing_ids").toString().contains("\"id\":" + J.i(l, "listing_id", 0)))
                why = "This duration is part of the package " + J.s(p, "title") + ", so it can't be turned off";
        for (JsonObject b : st.table("bookings"))
            if (why == null && J.i(b, "listing_id", -1) == J.i(l, "listing_id", -2) && J.i(b, "booking_duration", 0) == interval
                    && J.tense(J.s(b, "start_time"), J.s(b, "end_time")) > 0)
                why = "This duration has upcoming bookings, so it can't be turned off";
        JsonObject out = ok(new JsonObject(), why == null ? "Allowed" : why);
        out.addProperty("unmark_allowed", why == null);
        return out;
    }

    private JsonObject reviews(JsonObject listing, String message) {
        JsonObject out = ok(comments("listing_id", listing, false), message);
        out.addProperty("review_count", J.arr(out, "data").size());
        out.addProperty("list_avg_rating", avg("listing_id", listing));
        return out;
    }

    private JsonObject review(int id) {
        for (JsonObject c : st.table("reviews")) if (J.i(c, "id", -1) == id) return c;
        throw fail(404, "Review not found");
    }

    private Object addReview(Req r) {
        JsonObject me = r.me(), l = st.find("listings", "listing_id", r.i("listing_id", -1));
        int stars = r.i("star_count", 0);
        String content = r.p("content", "").trim();
        if (stars < 1 || stars > 5) throw fail(400, "Please give a rating from 1 to 5");
        if (content.isEmpty()) throw fail(400, "Please enter a comment");
        if (r.p("comment_id") != null) {
            JsonObject c = review(r.i("comment_id", -1));
            if (J.i(c, "_author", -1) != J.i(me, "id", -2)) throw fail(400, "You can only edit your own review");
            c.addProperty("content", content);
            c.addProperty("star_count", stars);
            c.addProperty("updated_at", J.iso(Instant.now()));
        } else {
            for (JsonObject c : st.table("reviews"))
                if (J.i(c, "listing_id", -1) == J.i(l, "listing_id", -2) && J.i(c, "_author", -1) == J.i(me, "id", -2))
                    throw fail(400, "You have already reviewed this listing");
            JsonObject c = comment("listing_id", J.i(l, "listing_id", 0), me, content, stars);
            c.addProperty("author_follow_status", r.p("author_follow_status", ""));
            st.table("reviews").add(c);
        }
        return reviews(l, "Review posted");
    }

    private Object deleteReview(Req r) {
        JsonObject me = r.me(), c = review(r.i("comment_id", -1));
        JsonObject l = st.find("listings", "listing_id", J.i(c, "listing_id", -1));
        if (J.i(c, "_author", -1) != J.i(me, "id", -2) && J.i(l, "_owner", -1) != J.i(me, "id", -2))
            throw fail(400, "You can't delete this review");
        st.table("reviews").remove(c);
        return reviews(l, "Review deleted");
    }

    /** Ratings that customers left on bookings (type 1): the listing's owner may delete them. */
    private Object bookingRating(Req r) {
        JsonObject me = r.me(), c = review(r.i("rating_id", -1));
        JsonObject l = st.find("listings", "listing_id", J.i(c, "listing_id", -1));
        if (J.i(c, "type", 0) != 1) throw fail(400, "This is not a booking rating");
        if (J.i(l, "_owner", -1) != J.i(me, "id", -2) && J.i(c, "_author", -1) != J.i(me, "id", -2))
            throw fail(400, "You can't change this rating");
        if (r.i("delete", 0) == 1) st.table("reviews").remove(c);
        else {
            int stars = r.i("star_count", J.i(c, "star_count", 0));
            if (stars < 1 || stars > 5) throw fail(400, "Please give a rating from 1 to 5");
            c.addProperty("star_count", stars);
            c.addProperty("content", r.p("content", J.s(c, "content")));
        }
        return reviews(l, r.i("delete", 0) == 1 ? "Rating deleted" : "Rating saved");
    }

    // ---------------------------------------------------------------- courses

    private JsonObject courseView(JsonObject c, boolean detail) {
        JsonObject v = J.pub(c);
        JsonArray cs = comments("course_id", c, false);
        v.addProperty("reviews_count", cs.size());
        v.addProperty("star_rating", (int) Math.round(avg("course_id", c)));
        v.addProperty("lessons_count", J.arr(c, "lessons").size());
        v.addProperty("price", (int) Math.round(J.d(c, "price", 0)));
        if (detail) v.add("comments", cs);
        else v.remove("lessons");
        return v;
    }

    private Object togglePublish(Req r) {
        JsonObject c = st.own("courses", "course_id", r.i("course_id", -1), r.me());
        if (!J.b(c, "published") && J.arr(c, "lessons").size() == 0 && J.i(c, "quiz_count", 0) == 0)
            throw fail(400, "Please add at least one lesson or quiz");
        c.addProperty("published", !J.b(c, "published"));
        return ok(courseView(c, false), J.b(c, "published") ? "Published" : "Unpublished");
    }

    private Object editCourse(Req r) {
        JsonObject c = st.own("courses", "course_id", r.i("course_id", -1), r.me());
        String title = r.req("title", "Title is required"), shortText = r.req("short_description", "Short description is required");
        String longText = r.req("long_description", "Long description is required");
        double price = J.d(o("p", r.req("price", "Fee is required")), "p", -1);
        if (price < 0) throw fail(400, "The fee must be a number");
        int cat = r.i("category_id", -1), parent = -1;
        for (JsonElement x : J.arr(st.data, "course_categories")) {
            JsonObject top = x.getAsJsonObject();
            if (J.i(top, "id", -1) == cat) parent = 0;
            for (JsonElement sub : J.arr(top, "subcategories"))
                if (J.i(sub.getAsJsonObject(), "id", -1) == cat) parent = J.i(top, "id", 0);
        }
        if (parent < 0) throw fail(400, "Please select a category");
        String language = r.p("language", "");
        if (!language.isEmpty() && !J.arr(st.data, "course_languages").contains(J.el(language)))
            throw fail(400, "Please select a language");
        c.addProperty("title", title);
        c.addProperty("short_description", shortText);
        c.addProperty("long_description", longText);
        c.addProperty("language", language);
        c.addProperty("price", price);
        c.addProperty("category_id", cat);
        c.addProperty("parent_id", parent);
        if (!r.p("cover_picture_url", "").isBlank()) c.addProperty("cover_picture_url", r.p("cover_picture_url"));
        c.addProperty("certificate_included", "true".equals(r.p("certificate_included")) || "1".equals(r.p("certificate_included")));
        return ok(courseView(c, true), "Course updated");
    }

    private Object deleteCourseComment(Req r) {
        JsonObject me = r.me(), c = st.own("courses", "course_id", r.i("course_id", -1), me), cm = review(r.i("comment_id", -1));
        if (J.i(cm, "course_id", -1) != J.i(c, "course_id", -2)) throw fail(404, "Review not found");
        st.table("reviews").remove(cm);
        JsonObject out = ok(comments("course_id", c, false), "Review deleted");
        out.addProperty("list_avg_rating", avg("course_id", c));
        return out;
    }
}
