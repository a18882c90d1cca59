/*
 * Exposes a Volley request along with its response headers and a status code that callers can read
 * and set.
 */
package lorvivan.lib.oracle.interfaces;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface {

    Request getRequest();

    Map<String, String> getResponseHeaders();

    int getStatus();

    void setStatus(int status);

}
