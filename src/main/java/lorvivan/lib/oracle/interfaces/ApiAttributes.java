/*
 * Declares the HTTP endpoints as interface methods and the annotations that describe them. A
 * method annotation (GET, POST, PUT or DELETE) holds the endpoint URL. Parameter annotations mark
 * how each argument goes into the request: JSON, FORM, MULTIPART, a QUERY with a name, a whole
 * QUERYMAP, or REPLACE for the {} slots in a URL. Every endpoint takes a ResultInterface callback
 * as its first argument and returns a Rest.
 */
package lorvivan.lib.oracle.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;

import lorvivan.lib.oracle.Rest;

public interface ApiAttributes {

    /**
     * Interface fields are implicitly public static final, so these four defaults are compile-time
     * constants that every implementer shares.
     */
    boolean CERTIFY = false;
    int RETRIES = 0;
    int TIMEOUT = 10000;
    String ROUTE = "http://";

    /**
     * RUNTIME retention keeps these parameter markers available through reflection on a method's
     * parameter annotations while the app runs.
     */
    @Target(value = ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSON {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface REPLACE {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FORM {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface MULTIPART {
    }

    @Target(value = ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERYMAP {
    }

    /**
     * QUERY is the only parameter marker that carries a value, and that value is required.
     */
    @Target(value = ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface QUERY {
        String value();
    }

    /**
     * Each method-level marker requires its URL in value(), so an endpoint cannot be declared
     * without one.
     */
    @Target(value = ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DELETE {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface PUT {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface POST {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface GET {
        String value();
    }

    @Target(value = ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface JSONHEADER {
    }

    /**
     * These three endpoints pass their whole query as a single map marked QUERYMAP.
     */
    @GET(value = "https://maps.googleapis.com/maps/api/geocode/json")
    Rest reverse(ResultInterface request, @QUERYMAP HashMap<String, String> params);

    @GET(value = "https://maps.googleapis.com/maps/api/distancematrix/json")
    Rest calculate(ResultInterface request, @QUERYMAP HashMap<String, String> params);

    @GET(value = "https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    Rest search(ResultInterface request, @QUERYMAP HashMap<String, String> params);

    @GET(value = "https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{}.json?access_token={}")
    Rest searchCedar(ResultInterface request, @REPLACE String term, @REPLACE String token);

    @GET(value = "https://api.cedarmaps.com/v1/geocode/cedarmaps.streets/{},{}.json?access_token={}")
    Rest reverseCedar(ResultInterface request, @REPLACE String lng, @REPLACE String lat, @REPLACE String token);

    /**
     * This is the only POST here, and its parameters still travel as a QUERYMAP.
     */
    @POST(value = "https://api.cedarmaps.com/v1/token")
    Rest getAccessToken(ResultInterface request, @QUERYMAP HashMap<String, String> params);
}
