package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Stands in for the POS backend's database: tables of JSON records as the app's request and
 * response classes write them. Each record keeps its merchant in "_m" and its modification time
 * (epoch ms) in "_t"; keys starting with "_" never leave the server. Deletes are soft (isDeleted
 * / deleted set true), so the incremental-sync calls can report them.
 */
public final class Store {
    /** Ids from here up are the devices' own (cgid) blocks of 10,000,000; the server's stay below. */
    public static final long CGID_BASE = 100_000_000L;
    private final Map<String, LinkedHashMap<Long, JsonObject>> tables = new HashMap<>();
    private long nextId = 1000;
    private long clock;

    /** Loads the seed: {"merchants":[{"id":..,"record":{..},"tables":{"name":[records]}}]}. */
    public synchronized void load(InputStream in) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement m : seed.getAsJsonArray("merchants")) {
            JsonObject merchant = m.getAsJsonObject();
            long mid = merchant.get("id").getAsLong();
            JsonObject record = merchant.getAsJsonObject("record");
            record.addProperty("id", mid);
            put("merchants", record, mid);
            JsonObject t = merchant.getAsJsonObject("tables");
            for (String table : t.keySet()) {
                for (JsonElement e : t.getAsJsonArray(table)) put(table, e.getAsJsonObject(), mid);
            }
        }
        if (seed.has("defaults")) put("defaults", seed.getAsJsonObject("defaults"), 0);
        for (JsonElement a : seed.has("helpArticles") ? seed.getAsJsonArray("helpArticles") : new JsonArray()) put("helpArticles", a.getAsJsonObject(), 0);
    }

    public synchronized long newId() {
        return nextId++;
    }

    /** A strictly increasing time, so two changes in one millisecond still order. */
    public synchronized long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** Stores o under its "id" (assigned when missing or 0; -1 is the app's discounts category) and stamps merchant and time. */
    public synchronized JsonObject put(String table, JsonObject o, long merchantId) {
        long id = lng(o, "id");
        if (id == 0) {
            id = newId();
            o.addProperty("id", id);
        } else if (id >= nextId && id < CGID_BASE) {
            nextId = id + 1;
        }
        o.addProperty("_m", merchantId);
        o.addProperty("_t", now());
        tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(id, o);
        return o;
    }

    /** Copies the given fields over the stored record (an edit); null when there is none. */
    public synchronized JsonObject merge(String table, JsonObject changes, long merchantId) {
        JsonObject stored = get(table, lng(changes, "id"), merchantId);
        if (stored == null) return null;
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().startsWith("_")) stored.add(e.getKey(), e.getValue());
        }
        stored.addProperty("_t", now());
        return stored;
    }

    public synchronized JsonObject get(String table, long id, long merchantId) {
        JsonObject o = tables.getOrDefault(table, new LinkedHashMap<>()).get(id);
        return o != null && (merchantId == 0 || lng(o, "_m") == merchantId) ? o : null;
    }

    /** Marks a record deleted; false when there is none. */
    public synchronized boolean delete(String table, long id, long merchantId) {
        JsonObject o = get(table, id, merchantId);
        if (o == null) return false;
        o.addProperty("isDeleted", true);
        o.addProperty("deleted", true);
        o.addProperty("_t", now());
        return true;
    }

    /** Live records of a merchant (0 = any) that pass the filter. */
    public synchronized List<JsonObject> list(String table, long merchantId, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : tables.getOrDefault(table, new LinkedHashMap<>()).values()) {
            if ((merchantId == 0 || lng(o, "_m") == merchantId) && !isDeleted(o) && filter.test(o)) out.add(o);
        }
        return out;
    }

    /** Records, deleted ones included, changed after the given time (epoch ms). */
    public synchronized List<JsonObject> changedSince(String table, long merchantId, long since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : tables.getOrDefault(table, new LinkedHashMap<>()).values()) {
            if (lng(o, "_m") == merchantId && lng(o, "_t") > since) out.add(o);
        }
        return out;
    }

    // ---- JSON helpers shared by the routes ----

    public static boolean isDeleted(JsonObject o) {
        return bool(o, "isDeleted") || bool(o, "deleted");
    }

    public static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    public static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            if (has(o, k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
        }
        return null;
    }

    public static long lng(JsonObject o, String... keys) {
        for (String k : keys) {
            try {
                if (has(o, k) && o.get(k).isJsonPrimitive()) return new BigDecimal(o.get(k).getAsString()).longValue();
            } catch (NumberFormatException ignored) {
                // a non-numeric value counts as absent
            }
        }
        return 0;
    }

    /** A header's number, 0 when absent or not a number. */
    public static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static BigDecimal dec(JsonObject o, String key) {
        try {
            return has(o, key) ? new BigDecimal(o.get(key).getAsString()) : BigDecimal.ZERO;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static boolean bool(JsonObject o, String key) {
        if (!has(o, key) || !o.get(key).isJsonPrimitive()) return false;
        JsonPrimitive p = o.getAsJsonPrimitive(key);
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() != 0 : "true".equalsIgnoreCase(p.getAsString());
    }

    public static JsonObject obj(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    public static JsonArray arr(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    public static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    public static List<Long> ids(JsonArray a) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonPrimitive()) out.add(e.getAsLong());
            else if (e.isJsonObject()) out.add(lng(e.getAsJsonObject(), "id"));
        }
        return out;
    }

    /** A copy for the wire: without the server's "_" keys. */
    public static JsonObject out(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : new ArrayList<>(c.keySet())) if (k.startsWith("_")) c.remove(k);
        return c;
    }

    public static JsonArray outAll(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(out(o));
        return a;
    }

    public static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    // ---- dates: the app writes "MM/dd/yyyy HH:mm:ss" (reports also "MM/dd/yyyy") in its own zone ----

    public static SimpleDateFormat format(String zone) {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone == null ? TimeZone.getDefault().getID() : zone));
        return f;
    }

    /** Epoch ms of an app date (or of an epoch number in s or ms); -1 when absent or unreadable. */
    public static long time(String s, String zone) {
        if (s == null || s.trim().isEmpty()) return -1;
        s = s.trim();
        if (s.matches("\\d+")) {
            long n = Long.parseLong(s);
            return n < 100_000_000_000L ? n * 1000 : n;
        }
        SimpleDateFormat f = format(zone);
        if (s.length() <= 10) f.applyPattern("MM/dd/yyyy");
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String date(long ms, String zone) {
        return format(zone).format(new Date(ms));
    }

    /** The app's PIN hash (AppData.hashPin): Base64 of SHA-256 of the ASCII PIN. */
    public static String hashPin(String pin) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
