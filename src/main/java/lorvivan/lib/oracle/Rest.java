package lorvivan.lib.oracle;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lorvivan.Api;
import lorvivan.instance.UserInstance;
import lorvivan.lib.oracle.interfaces.ApiAttributes;
import lorvivan.lib.oracle.interfaces.ResultInterface;

/**
 * One request built from an endpoint's annotations and sent through the app's Volley queue. The
 * outcome goes to the ResultInterface on the main thread, unless cancel() came first.
 */
public class Rest {

    /**
     * Outside hosts the code names; with the lorvivan.server property set, they are served there.
     */
    private static final List<String> OUTSIDE = Arrays.asList(host(Api.IP), "map.ir", "api.cedarmaps.com", "maps.googleapis.com");

    private static RequestQueue queue;

    private final Context context;
    private Request<String> request;
    private boolean canceled;

    public Rest(Context context) {
        this.context = context;
    }

    /**
     * The address to use for url: when the system property lorvivan.server is set and url is on
     * one of the outside hosts, that base with url's path and query; otherwise url itself.
     */
    public static String route(String url) {
        final String server = System.getProperty("lorvivan.server");
        if (TextUtils.isEmpty(server) || url == null || !OUTSIDE.contains(host(url))) return url;
        final int start = url.indexOf("://") + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + url.substring(end);
    }

    private static String host(String url) {
        final int scheme = url.indexOf("://");
        if (scheme < 0) return null;
        int end = scheme + 3;
        while (end < url.length() && "/?#:".indexOf(url.charAt(end)) < 0) end++;
        return url.substring(scheme + 3, end).toLowerCase(Locale.ROOT);
    }

    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public void connect(final ResultInterface result, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> args) {
        int method = Request.Method.GET;
        String url = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof ApiAttributes.GET) {
                url = ((ApiAttributes.GET) annotation).value();
            } else if (annotation instanceof ApiAttributes.POST) {
                method = Request.Method.POST;
                url = ((ApiAttributes.POST) annotation).value();
            } else if (annotation instanceof ApiAttributes.PUT) {
                method = Request.Method.PUT;
                url = ((ApiAttributes.PUT) annotation).value();
            } else if (annotation instanceof ApiAttributes.DELETE) {
                method = Request.Method.DELETE;
                url = ((ApiAttributes.DELETE) annotation).value();
            }
        }

        final StringBuilder query = new StringBuilder();
        byte[] body = null;
        String contentType = null;
        for (Map.Entry<Binder.BinderObject, Annotation[]> arg : args.entrySet()) {
            final Object value = arg.getKey().getObject();
            for (Annotation annotation : arg.getValue()) {
                if (annotation instanceof ApiAttributes.REPLACE) {
                    // each argument fills the next {} of the URL
                    final int at = url.indexOf("{}");
                    if (at >= 0) url = url.substring(0, at) + value + url.substring(at + 2);
                } else if (annotation instanceof ApiAttributes.QUERY) {
                    if (value != null) addQuery(query, ((ApiAttributes.QUERY) annotation).value(), String.valueOf(value));
                } else if (annotation instanceof ApiAttributes.QUERYMAP) {
                    if (value != null)
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                            addQuery(query, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else if (annotation instanceof ApiAttributes.JSON) {
                    body = new Gson().toJson(value).getBytes(StandardCharsets.UTF_8);
                    contentType = "application/json; charset=utf-8";
                } else if (annotation instanceof ApiAttributes.FORM) {
                    body = form((Map<?, ?>) value);
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                } else if (annotation instanceof ApiAttributes.MULTIPART) {
                    final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                    body = multipart((Map<?, ?>) value, boundary);
                    contentType = "multipart/form-data; boundary=" + boundary;
                }
            }
        }
        if (query.length() > 0) url = url + (url.contains("?") ? "&" : "?") + query;

        final String token = UserInstance.getToken(context);
        final byte[] requestBody = body;
        final String requestType = contentType;
        request = new Request<String>(method, route(escape(url)), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (canceled) return;
                if (error instanceof TimeoutError || (error instanceof NetworkError && error.networkResponse == null))
                    result.onConnection();
                else
                    result.onError(message(error.networkResponse));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                if (!TextUtils.isEmpty(token)) headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return requestType != null ? requestType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() {
                return requestBody;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(text(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                if (!canceled) result.onResult(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(ApiAttributes.TIMEOUT, ApiAttributes.RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        result.onBefore();
        if (canceled) return;
        queue(context).add(request);
    }

    public void cancel() {
        canceled = true;
        if (request != null) request.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Percent-encodes only the characters a URL may not carry as they are (spaces, "|", letters
     * outside ASCII...); separators and existing escapes stay, so the URL keeps its meaning.
     */
    private static String escape(String url) {
        final StringBuilder builder = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            final char c = (char) (b & 0xff);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0))
                builder.append(c);
            else
                builder.append('%').append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return builder.toString();
    }

    private static void addQuery(StringBuilder query, String name, String value) {
        // values go as the caller wrote them, so a caller may put more than one pair in a value
        if (query.length() > 0) query.append('&');
        query.append(name).append('=').append(value);
    }

    /**
     * Body text in the charset of the answer, UTF-8 when it names none.
     */
    private static String text(NetworkResponse response) {
        if (response == null || response.data == null) return null;
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, StandardCharsets.UTF_8);
        }
    }

    /**
     * The "message" of a JSON answer, or null when the answer carries none.
     */
    private static String message(NetworkResponse response) {
        try {
            final JsonElement json = JsonParser.parseString(text(response));
            if (json.isJsonObject() && json.getAsJsonObject().has("message") && json.getAsJsonObject().get("message").isJsonPrimitive())
                return json.getAsJsonObject().get("message").getAsString();
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static byte[] form(Map<?, ?> fields) {
        final StringBuilder builder = new StringBuilder();
        try {
            if (fields != null)
                for (Map.Entry<?, ?> entry : fields.entrySet()) {
                    if (builder.length() > 0) builder.append('&');
                    builder.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * File values become file parts, everything else text parts.
     */
    private static byte[] multipart(Map<?, ?> parts, String boundary) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Charset utf8 = StandardCharsets.UTF_8;
        try {
            if (parts != null)
                for (Map.Entry<?, ?> entry : parts.entrySet()) {
                    out.write(("--" + boundary + "\r\n").getBytes(utf8));
                    if (entry.getValue() instanceof File) {
                        final File file = (File) entry.getValue();
                        final String type = URLConnection.guessContentTypeFromName(file.getName());
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                                + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(utf8));
                        try (FileInputStream in = new FileInputStream(file)) {
                            final byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        }
                    } else {
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue()).getBytes(utf8));
                    }
                    out.write("\r\n".getBytes(utf8));
                }
            out.write(("--" + boundary + "--\r\n").getBytes(utf8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
