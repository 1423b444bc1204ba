/*
 * Stand-in for the app's marketplace server (stubs/backend): small JSON helpers shared by the
 * areas of the replacement.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

final class J {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static final DateTimeFormatter HM12 = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private J() {
    }

    /** An error answer: the status code and the message that the app shows. */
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

    /** Builds an object from alternating keys and values. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray a(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(el(item));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) v) a.add(el(item));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            ((Map<?, ?>) v).forEach((k, x) -> o.add(String.valueOf(k), el(x)));
            return o;
        }
        return GSON.toJsonTree(v);
    }

    /** A copy without the keys that start with "_" (the replacement's own bookkeeping). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static int i(JsonObject o, String k, int def) {
        String v = s(o, k);
        if (v == null || v.isBlank()) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(JsonObject o, String k, double def) {
        String v = s(o, k);
        if (v == null || v.isBlank()) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return v != null && (v.equals("true") || v.equals("1") || v.equals("1.0"));
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (o != null) o.add(k, a);
        return a;
    }

    /** Parses JSON text, or answers null for text that is not JSON. */
    static JsonElement parse(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- time: the app sends local times with an offset in minutes (UTC = local + offset)
    static String iso(Instant t) {
        return ISO.format(LocalDateTime.ofInstant(t.truncatedTo(ChronoUnit.MILLIS), ZoneOffset.UTC));
    }

    static Instant instant(String iso) {
        if (iso == null) return null;
        try {
            return LocalDateTime.parse(iso, ISO).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm[:ss]" (or with a "T") in the caller's zone, to an instant. */
    static Instant fromLocal(String local, int offset) {
        if (local == null) return null;
        String t = local.trim().replace('T', ' ');
        if (t.length() == 16) t += ":00";
        try {
            LocalDateTime l = LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return l.toInstant(ZoneOffset.UTC).plus(offset, ChronoUnit.MINUTES);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDateTime local(Instant t, int offset) {
        return LocalDateTime.ofInstant(t, ZoneOffset.UTC).minusMinutes(offset);
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 2 = upcoming, 1 = ongoing, 0 = past, as the app's lists read "tense". */
    static int tense(String startIso, String endIso) {
        Instant now = Instant.now(), s = instant(startIso), e = instant(endIso);
        if (s == null || e == null) return 0;
        return now.isBefore(s) ? 2 : now.isBefore(e) ? 1 : 0;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
