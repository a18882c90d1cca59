/*
 * Stand-in for the outside backend and map servers (test scope only): one incoming request.
 * Not part of the app.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** What a handler reads: method, path, query, headers, body (raw, JSON, form, multipart), user. */
public final class Request {

    /** One part of a multipart body; filename is null for a text part. */
    public static final class Part {
        public final String filename, contentType;
        public final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final StandInServer server;
    private final String method, path, rawQuery;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final byte[] body;

    Request(StandInServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet())
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        this.body = readAll(exchange.getRequestBody());
    }

    public String method() {
        return method;
    }

    /** Decoded path, e.g. /users/user/login. */
    public String path() {
        return path;
    }

    /** Query parameters, URL-decoded, in order. */
    public Map<String, String> query() {
        return parsePairs(rawQuery);
    }

    public String query(String name) {
        return query().get(name);
    }

    /** Header by name, case-insensitive; null when absent. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty object when the body is empty or not an object. */
    public JsonObject json() {
        try {
            JsonElement e = JsonParser.parseString(body());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Fields of an application/x-www-form-urlencoded body, decoded. */
    public Map<String, String> form() {
        return parsePairs(body());
    }

    /** Parts of a multipart/form-data body (empty when the body is not multipart). */
    public List<Part> parts() {
        List<Part> parts = new ArrayList<>();
        String type = header("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return parts;
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return parts;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delimiter, start);
            if (next < 0) break;
            String chunk = all.substring(start, next);
            int split = chunk.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = chunk.substring(0, split);
                String content = chunk.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String filename = null, contentType = null;
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        contentType = line.substring(13).trim();
                    }
                }
                parts.add(new Part(filename, contentType, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            at = next;
        }
        return parts;
    }

    /** The bearer token of the Authorization header, or null. */
    public String token() {
        String auth = header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    /**
     * The document whose "token" field equals the bearer token, looked up in the server's token
     * collections ("users" then "specialists"); null when no token or no match.
     */
    public JsonObject user() {
        String token = token();
        if (token == null || token.isEmpty()) return null;
        for (String collection : server.tokenCollections()) {
            JsonObject user = server.store().find(collection, "token", token);
            if (user != null) return user;
        }
        return null;
    }

    public Store store() {
        return server.store();
    }

    public StandInServer server() {
        return server;
    }

    private static String attribute(String line, String name) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) return piece.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static Map<String, String> parsePairs(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
