/*
 * Robolectric tests of the Rest client that BaseActivity.oracle builds from an annotated
 * interface. Before each test a local HttpServer starts on a free loopback port. It records the
 * last request's method, path with query, content type, Authorization header and body, and answers
 * 422 with a JSON message for /fail, or 200 with plain text otherwise. Calls records each
 * ResultInterface callback, so the tests check that onBefore comes first and one outcome follows.
 * They also check how placeholders, queries and bodies are encoded, and that a cancelled call
 * reports only onBefore.
 */
package lorvivan.lib.oracle;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import lorvivan.Api;
import lorvivan.TestSupport;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ApiAttributes;
import lorvivan.lib.oracle.interfaces.ResultInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestTest {

    interface TestApi extends ApiAttributes {
        @POST("{}/items/{}/{}")
        Rest post(ResultInterface result, @REPLACE String base, @REPLACE String first, @REPLACE String second,
                  @QUERY("q") String q, @QUERYMAP HashMap<String, String> map, @JSON Body body);

        @PUT("{}/form")
        Rest form(ResultInterface result, @REPLACE String base, @FORM HashMap<String, String> form);

        @POST("{}/upload")
        Rest upload(ResultInterface result, @REPLACE String base, @MULTIPART HashMap<String, Object> parts);

        @GET("{}/fail")
        Rest fail(ResultInterface result, @REPLACE String base);

        /**
         * The path is fixed on Api.IP, so the request goes wherever Rest.route sends that host;
         * the test expects a not-found error from it.
         */
        @POST(Api.IP + "/no/such/path")
        Rest missing(ResultInterface result);
    }

    static class Body {
        String name = "علی";
        int age = 30;
    }

    /** Every callback in order, as "before", "result:...", "error:...", "connection". */
    static class Calls implements ResultInterface {
        /**
         * Filled on callback threads and read by the tests after waitFor; list.get(1) is the
         * outcome that follows "before".
         */
        final List<String> list = new ArrayList<>();

        public void onBefore() { list.add("before"); }
        public void onResult(String res) { list.add("result:" + res); }
        public void onError(String error) { list.add("error:" + error); }
        public void onConnection() { list.add("connection"); }
        public void onRetry() { list.add("retry"); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from the application context; the object it returns sends every request below.
     */
    private final TestApi api = BaseActivity.oracle(context, TestApi.class);
    private HttpServer server;
    private String base;
    /** method, path?query, content type, authorization, body of the last request */
    private volatile String[] received;

    @Before
    public void startServer() throws Exception {
        TestSupport.base();
        // Port 0 lets the system pick a free port, read back below into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before answering, so received holds it in full by the time
            // the response is sent.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            // received is replaced as one array and is volatile, so the test thread sees the five
            // fields of a single request together.
            received = new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawPath()
                    + "?" + exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Authorization"), body.toString("UTF-8")};
            // getPath gives the decoded path, and only an exact /fail gets the 422 answer with a
            // JSON message field.
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] answer = (fail ? "{\"message\":\"خطا\"}" : "پاسخ").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 422 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, so each test starts with a fresh one.
        server.stop(0);
    }

    @Test
    public void postFillsPlaceholdersQueryAndJsonWithToken() {
        UserInstance.setToken("tok-1", context);
        HashMap<String, String> map = new LinkedHashMap<>();
        // The value carries its own & and =, yet in the expected query only | is percent-encoded,
        // as %7C, so the client passes these characters through as they are.
        map.put("origins", "35.7,51.4&destinations=35.8,51.5|35.9,51.6");
        Calls calls = new Calls();
        api.post(calls, base, "7", "8", "x", map, new Body());
        assertEquals("before", calls.list.get(0));
        // onBefore runs before post returns, while the result arrives later, so the wait is for
        // two entries.
        TestSupport.waitFor(() -> calls.list.size() == 2);

        assertEquals("result:پاسخ", calls.list.get(1));
        assertEquals("POST", received[0]);
        assertEquals("/items/7/8?q=x&origins=35.7,51.4&destinations=35.8,51.5%7C35.9,51.6", received[1]);
        assertTrue(received[2].startsWith("application/json"));
        assertEquals("Bearer tok-1", received[3]);
        // Body's fields are written in declaration order, name then age.
        assertEquals("{\"name\":\"علی\",\"age\":30}", received[4]);
    }

    @Test
    public void formAndMultipartBodies() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("city", "تهران");
        Calls calls = new Calls();
        api.form(calls, base, form);
        TestSupport.waitFor(() -> calls.list.size() == 2);
        assertEquals("PUT", received[0]);
        assertTrue(received[2].startsWith("application/x-www-form-urlencoded"));
        // The value is sent as its UTF-8 bytes, each percent-encoded.
        assertEquals("city=%D8%AA%D9%87%D8%B1%D8%A7%D9%86", received[4]);
        // This test sets no token, so no Authorization header is expected.
        assertEquals(null, received[3]);

        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        HashMap<String, Object> parts = new HashMap<>();
        parts.put("file", file);
        parts.put("kind", "avatar");
        Calls upload = new Calls();
        api.upload(upload, base, parts);
        TestSupport.waitFor(() -> upload.list.size() == 2);
        assertTrue(received[2].startsWith("multipart/form-data; boundary="));
        String body = received[4];
        // A File part becomes a field named after its map key, with the file's name and, for .png,
        // the image/png type; a String part becomes a plain field.
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"));
        assertTrue(body, body.contains("name=\"kind\"\r\n\r\navatar\r\n"));
    }

    @Test
    public void failuresGoToOnErrorOrOnConnection() throws Exception {
        Calls message = new Calls();
        api.fail(message, base);
        Calls missing = new Calls();
        api.missing(missing);
        int closed;
        // A socket bound and closed at once leaves a port with no listener, so the request to it
        // is refused and must end in onConnection rather than onError.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        Calls refused = new Calls();
        api.fail(refused, "http://127.0.0.1:" + closed);
        // All three calls run at once, and the wait ends only when each has its second callback.
        TestSupport.waitFor(() -> message.list.size() == 2 && missing.list.size() == 2 && refused.list.size() == 2);

        assertEquals("error:خطا", message.list.get(1));
        assertEquals("error:not found: /no/such/path", missing.list.get(1));
        assertEquals("connection", refused.list.get(1));
    }

    @Test
    public void cancelledCallReportsNothing() throws Exception {
        Calls calls = new Calls();
        Rest rest = api.post(calls, base, "1", "2", "x", new HashMap<>(), new Body());
        // the answer comes back but waits on the paused main looper until cancel() has run
        for (int i = 0; i < 200 && received == null; i++) Thread.sleep(20);
        // received being set shows only that the request arrived; the extra 200 ms lets the
        // response reach the client before cancel() runs.
        Thread.sleep(200);
        rest.cancel();
        // Idling the looper runs whatever the response posted; after cancel it must add nothing
        // past "before".
        TestSupport.idle(300);
        assertTrue(rest.isCanceled());
        assertEquals(List.of("before"), calls.list);
    }

    @Test
    public void routeRewritesOnlyTheOutsideHosts() {
        String stand = TestSupport.base();
        assertEquals(stand + "/users/user/login", Rest.route(Api.IP + "/users/user/login"));
        assertEquals(stand + "/fast-reverse?lat=1&lon=2", Rest.route("https://map.ir/fast-reverse?lat=1&lon=2"));
        assertEquals(stand + "/v1/token", Rest.route("https://api.cedarmaps.com/v1/token"));
        assertEquals(stand + "/maps/api/geocode/json?a=b", Rest.route("https://maps.googleapis.com/maps/api/geocode/json?a=b"));
        assertEquals(Api.BLOG + "5", Rest.route(Api.BLOG + "5"));
        // The host must match whole: a longer host that begins with map.ir is left as it is.
        assertEquals("https://map.ir.example.org/x", Rest.route("https://map.ir.example.org/x"));
        assertEquals(base + "/items", Rest.route(base + "/items"));
    }
}
