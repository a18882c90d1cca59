/*
 * Stand-in for the outside backend and map servers (test scope only): the in-memory store behind
 * StandInServer. Not part of the app.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Named collections of JSON documents. Each top-level key of seed.json whose value is an array
 * becomes a collection; any other top-level value is kept as a setting ({@link #setting}).
 * Every method is synchronized and hands out deep copies, so callers never share live documents.
 */
public class Store {

    public static final Path SEED = Paths.get("stubs", "server", "seed.json");

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, JsonElement> settings = new LinkedHashMap<>();
    private long counter = 1000;

    public Store() {
        reset();
    }

    /** Drops every change and loads seed.json again (empty when the file is missing). */
    public synchronized void reset() {
        collections.clear();
        settings.clear();
        if (!Files.exists(SEED)) return;
        try {
            JsonObject seed = JsonParser.parseString(
                    new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject());
                    collections.put(e.getKey(), list);
                } else {
                    settings.put(e.getKey(), e.getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    /** A fresh id, unique within this store ("1001", "1002", ...). */
    public synchronized String newId() {
        return String.valueOf(++counter);
    }

    /** A non-array top-level value of seed.json (or one set later), null when absent. */
    public synchronized JsonElement setting(String key) {
        JsonElement v = settings.get(key);
        return v == null ? null : v.deepCopy();
    }

    public synchronized void setSetting(String key, JsonElement value) {
        settings.put(key, value.deepCopy());
    }

    /** Copies of every document of the collection (empty list when it does not exist). */
    public synchronized List<JsonObject> all(String collection) {
        return findAll(collection, d -> true);
    }

    public synchronized List<JsonObject> findAll(String collection, Predicate<JsonObject> where) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : list(collection)) if (where.test(d)) out.add(d.deepCopy());
        return out;
    }

    /** The same as {@link #findAll} but as a JsonArray, ready to answer with. */
    public synchronized JsonArray array(String collection, Predicate<JsonObject> where) {
        JsonArray out = new JsonArray();
        for (JsonObject d : findAll(collection, where)) out.add(d);
        return out;
    }

    /** A copy of the first document matching, or null. */
    public synchronized JsonObject find(String collection, Predicate<JsonObject> where) {
        for (JsonObject d : list(collection)) if (where.test(d)) return d.deepCopy();
        return null;
    }

    /** A copy of the first document whose field equals value (compared as strings), or null. */
    public synchronized JsonObject find(String collection, String field, String value) {
        return find(collection, d -> matches(d, field, value));
    }

    /**
     * Adds a copy of doc; when idField is not null and doc has no such field, it gets a new id.
     * Returns a copy of what was stored.
     */
    public synchronized JsonObject insert(String collection, String idField, JsonObject doc) {
        JsonObject copy = doc.deepCopy();
        if (idField != null && (!copy.has(idField) || copy.get(idField).isJsonNull())) copy.addProperty(idField, newId());
        list(collection).add(copy);
        return copy.deepCopy();
    }

    /** Runs change on every document whose field equals value; returns how many changed. */
    public synchronized int update(String collection, String field, String value, Consumer<JsonObject> change) {
        return update(collection, d -> matches(d, field, value), change);
    }

    public synchronized int update(String collection, Predicate<JsonObject> where, Consumer<JsonObject> change) {
        int n = 0;
        for (JsonObject d : list(collection)) if (where.test(d)) { change.accept(d); n++; }
        return n;
    }

    /** Removes every document whose field equals value; returns how many went. */
    public synchronized int remove(String collection, String field, String value) {
        List<JsonObject> l = list(collection);
        int before = l.size();
        l.removeIf(d -> matches(d, field, value));
        return before - l.size();
    }

    /** True when doc's field, read as a string, equals value. */
    public static boolean matches(JsonObject doc, String field, String value) {
        JsonElement v = doc.get(field);
        return v != null && !v.isJsonNull() && value != null
                && (v.isJsonPrimitive() ? v.getAsString() : v.toString()).equals(value);
    }

    private List<JsonObject> list(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }
}
