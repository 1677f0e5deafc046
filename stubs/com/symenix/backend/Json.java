// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Envelope, paging, date and data-file helpers shared by the services. */
final class Json {
    private static final Pattern NOW = Pattern.compile("\\{\\{now(?:([+-]\\d+)([dhm]))?\\}\\}");

    private Json() { }

    /** Successful envelope; both flag spellings are sent because different parsers read each. */
    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.addProperty("IsSuccess", true);
        o.addProperty("errorCode", 0);
        o.add("errors", new JsonArray());
        o.addProperty("objectId", 0);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    static JsonObject fail(int code, String msg, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", false);
        o.addProperty("IsSuccess", false);
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("Key", key == null ? "error" : key);
        e.addProperty("Value", msg);
        errors.add(e);
        o.add("errors", errors);
        o.addProperty("objectId", 0);
        return o;
    }

    /** One page (1-based) of the given items, with the paging counters. */
    static JsonObject page(JsonArray all, int pageNumber, int pageSize) {
        int size = pageSize > 0 ? pageSize : Math.max(1, all.size());
        int number = Math.max(1, pageNumber);
        JsonArray slice = new JsonArray();
        for (int i = (number - 1) * size; i < all.size() && i < number * size; i++) {
            slice.add(all.get(i));
        }
        JsonObject o = ok(slice);
        o.addProperty("pageCount", (all.size() + size - 1) / size);
        o.addProperty("pageNumber", number);
        o.addProperty("returnCount", slice.size());
        o.addProperty("totalCount", all.size());
        return o;
    }

    static JsonObject count(int changed) {
        JsonObject o = ok();
        o.addProperty("pageCount", changed > 0 ? 1 : 0);
        o.addProperty("pageNumber", 1);
        o.addProperty("returnCount", 0);
        o.addProperty("totalCount", changed);
        return o;
    }

    static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String now() {
        return iso(Instant.now());
    }

    /** Parses ISO-8601 (or yyyy-MM-dd'T'HH:mm:ss, read as UTC); null when absent or unreadable. */
    static Instant time(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        try {
            return Instant.parse(s);
        } catch (DateTimeParseException e) {
            try {
                return Instant.parse(s + "Z");
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /** The change-count timestamp of the URLs, yyyyMMddHHmmss in UTC. */
    static Instant stamp(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).toInstant();
        } catch (ParseException e) {
            throw ApiError.badRequest(2, "Invalid timestamp " + s + "; expected yyyyMMddHHmmss (UTC).");
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && Boolean.parseBoolean(s);
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) {
            c.remove(k);
        }
        return c;
    }

    /** Reads a data file, turning {{now}} / {{now+3d}} / {{now-45m}} into ISO times; {{base}} stays for the reply. */
    static JsonObject load(File dir, String name) {
        File f = new File(dir, name);
        if (!f.isFile()) {
            return new JsonObject();
        }
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Instant start = Instant.now();
            Matcher m = NOW.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                Instant t = start;
                if (m.group(1) != null) {
                    long n = Long.parseLong(m.group(1));
                    t = t.plus(n, "d".equals(m.group(2)) ? ChronoUnit.DAYS : "h".equals(m.group(2)) ? ChronoUnit.HOURS : ChronoUnit.MINUTES);
                }
                m.appendReplacement(sb, iso(t));
            }
            m.appendTail(sb);
            return JsonParser.parseString(sb.toString()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
    }
}
