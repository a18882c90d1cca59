/*
 * Stand-in for the outside servers the app calls: the backend at Api.IP and the map services
 * (map.ir, api.cedarmaps.com, maps.googleapis.com). Test scope only, not part of the app: the
 * app reaches it when the system property lorvivan.server points at it (see Rest.route).
 */
package stub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1. Routes are added per area ({@link Routes}, listed in
 * {@link Areas}) with {@link #get} or {@link #post}; a path ending in "*" matches every path with
 * that prefix. Unknown paths get 404 {"message": ...}.
 */
public class StandInServer {

    private static final class Route {
        final String method, path;
        final Routes.Handler handler;

        Route(String method, String path, Routes.Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        boolean matches(String method, String path) {
            if (!this.method.equalsIgnoreCase(method)) return false;
            return this.path.endsWith("*") ? path.startsWith(this.path.substring(0, this.path.length() - 1))
                    : this.path.equals(path);
        }
    }

    private final Store store = new Store();
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<String> tokenCollections = Arrays.asList("users", "specialists");
    private HttpServer http;

    /** Starts on 127.0.0.1:port (0 = any free port) with every area of {@link Areas} registered. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        for (Routes area : Areas.all()) area.register(server);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(executor);
        server.http.start();
        server.log("listening on " + server.base());
        return server;
    }

    /** Runs the stand-in from the command line: java stub.StandInServer [port] (default 8123). */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8123 — the value for the lorvivan.server property. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void get(String path, Routes.Handler handler) {
        route("GET", path, handler);
    }

    public void post(String path, Routes.Handler handler) {
        route("POST", path, handler);
    }

    /** Adds a route; routes added later win over earlier ones for the same request. */
    private void route(String method, String path, Routes.Handler handler) {
        routes.add(0, new Route(method, path, handler));
    }

    /** Collections searched (in order) for the document whose "token" matches the bearer token. */
    List<String> tokenCollections() {
        return tokenCollections;
    }

    /**
     * The base of the JVM's one stand-in, started on a free port on the first call (also across
     * Robolectric sandboxes, whose Stores share their data, see {@link Store}).
     */
    public static String startOnce() throws IOException {
        Map<String, Object> shared = Store.shared();
        synchronized (shared) {
            if (!shared.containsKey("server.base")) {
                StandInServer server = start(0);
                shared.put("server.base", server.base());
                shared.put("server", server);
            }
            return (String) shared.get("server.base");
        }
    }

    /** Prints a line of the stand-in's log to stdout and keeps it ({@link #logLines()}). */
    public void log(String line) {
        List<String> log = sharedLog();
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[stand-in] " + line);
    }

    /** Every line logged so far in this JVM (requests and the routes' own lines, e.g. SMS codes). */
    public static List<String> logLines() {
        List<String> log = sharedLog();
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> sharedLog() {
        Map<String, Object> shared = Store.shared();
        synchronized (shared) {
            return (List<String>) shared.computeIfAbsent("server.log", k -> new ArrayList<String>());
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            Request request = new Request(this, exchange);
            // The setting "raw <path>", a string, answers that path with the string as it is, as
            // a broken server would; a test sets it.
            JsonElement raw = store.setting("raw " + request.path());
            Route found = null;
            for (Route r : routes) {
                if (r.matches(request.method(), request.path())) {
                    found = r;
                    break;
                }
            }
            response = raw != null && raw.isJsonPrimitive()
                    ? Response.bytes(200, "text/html; charset=utf-8", raw.getAsString().getBytes(StandardCharsets.UTF_8))
                    : found == null ? Response.message(404, "not found: " + request.path())
                    : found.handler.handle(request);
            if (response == null) response = Response.message(500, "no answer from " + request.path());
        } catch (Exception e) {
            response = Response.message(500, String.valueOf(e));
        }
        log(what + " -> " + response.status);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
