/*
 * Stand-in for the outside backend and map servers (test scope only): the in-memory store behind
 * StandInServer. Not part of the app.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Named collections of JSON documents. Each top-level key of seed.json whose value is an array
 * becomes a collection; any other top-level value is kept as a setting ({@link #setting}).
 * Documents are kept as JSON text in one map per JVM ({@link #shared()}), so every Store (also one
 * made by another class loader, as each Robolectric sandbox has) sees the same data. Every method
 * locks that map and hands out fresh copies, so callers never share live documents.
 */
public class Store {

    public static final Path SEED = Paths.get("stubs", "server", "seed.json");

    /** The JVM-wide state; only the copy of this class in the system class loader is used. */
    public static final Map<String, Object> GLOBAL = new HashMap<>();

    private final Map<String, Object> shared = shared();

    public Store() {
        synchronized (shared) {
            if (!shared.containsKey("store.collections")) reset();
        }
    }

    /**
     * The one map of state per JVM, held by this class as loaded by the system class loader (which
     * Robolectric's sandboxes share); this class's own map when that loader does not have it.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> shared() {
        try {
            return (Map<String, Object>) Class.forName(Store.class.getName(), true, ClassLoader.getSystemClassLoader())
                    .getField("GLOBAL").get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return GLOBAL;
        }
    }

    /** Drops every change and loads seed.json again (empty when the file is missing). */
    public void reset() {
        Map<String, List<String>> collections = new LinkedHashMap<>();
        Map<String, String> settings = new LinkedHashMap<>();
        if (Files.exists(SEED)) {
            try {
                JsonObject seed = JsonParser.parseString(
                        new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        List<String> list = new ArrayList<>();
                        for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject().toString());
                        collections.put(e.getKey(), list);
                    } else {
                        settings.put(e.getKey(), e.getValue().toString());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + SEED, e);
            }
        }
        synchronized (shared) {
            shared.put("store.collections", collections);
            shared.put("store.settings", settings);
            shared.putIfAbsent("store.counter", new long[]{1000});
        }
    }

    /** A fresh id, unique within this JVM ("1001", "1002", ...). */
    public String newId() {
        synchronized (shared) {
            long[] counter = (long[]) shared.get("store.counter");
            return String.valueOf(++counter[0]);
        }
    }

    /** A non-array top-level value of seed.json (or one set later), null when absent. */
    public JsonElement setting(String key) {
        synchronized (shared) {
            String v = settings().get(key);
            return v == null ? null : JsonParser.parseString(v);
        }
    }

    public void setSetting(String key, JsonElement value) {
        synchronized (shared) {
            settings().put(key, value.toString());
        }
    }

    /** Copies of every document of the collection (empty list when it does not exist). */
    public List<JsonObject> all(String collection) {
        return findAll(collection, d -> true);
    }

    public List<JsonObject> findAll(String collection, Predicate<JsonObject> where) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (shared) {
            for (String text : list(collection)) {
                JsonObject d = parse(text);
                if (where.test(d)) out.add(d);
            }
        }
        return out;
    }

    /** A copy of the first document matching, or null. */
    public JsonObject find(String collection, Predicate<JsonObject> where) {
        synchronized (shared) {
            for (String text : list(collection)) {
                JsonObject d = parse(text);
                if (where.test(d)) return d;
            }
        }
        return null;
    }

    /** A copy of the first document whose field equals value (compared as strings), or null. */
    public JsonObject find(String collection, String field, String value) {
        return find(collection, d -> matches(d, field, value));
    }

    /**
     * Adds a copy of doc; when idField is not null and doc has no such field, it gets a new id.
     * Returns a copy of what was stored.
     */
    public JsonObject insert(String collection, String idField, JsonObject doc) {
        JsonObject copy = doc.deepCopy();
        synchronized (shared) {
            if (idField != null && (!copy.has(idField) || copy.get(idField).isJsonNull())) copy.addProperty(idField, newId());
            list(collection).add(copy.toString());
        }
        return copy;
    }

    /** Runs change on every document whose field equals value; returns how many changed. */
    public int update(String collection, String field, String value, Consumer<JsonObject> change) {
        return update(collection, d -> matches(d, field, value), change);
    }

    public int update(String collection, Predicate<JsonObject> where, Consumer<JsonObject> change) {
        int n = 0;
        synchronized (shared) {
            List<String> l = list(collection);
            for (int i = 0; i < l.size(); i++) {
                JsonObject d = parse(l.get(i));
                if (where.test(d)) {
                    change.accept(d);
                    l.set(i, d.toString());
                    n++;
                }
            }
        }
        return n;
    }

    /** Removes every document whose field equals value; returns how many went. */
    public int remove(String collection, String field, String value) {
        synchronized (shared) {
            List<String> l = list(collection);
            int before = l.size();
            l.removeIf(text -> matches(parse(text), field, value));
            return before - l.size();
        }
    }

    /** True when doc's field, read as a string, equals value. */
    public static boolean matches(JsonObject doc, String field, String value) {
        JsonElement v = doc.get(field);
        return v != null && !v.isJsonNull() && value != null
                && (v.isJsonPrimitive() ? v.getAsString() : v.toString()).equals(value);
    }

    private static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String collection) {
        return ((Map<String, List<String>>) shared.get("store.collections")).computeIfAbsent(collection, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> settings() {
        return (Map<String, String>) shared.get("store.settings");
    }
}
