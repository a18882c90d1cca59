/*
 * Stand-in for the outside map services, test scope only, not part of the app: map.ir (fast
 * reverse, search, static map image), Cedar maps (access token, forward and reverse geocoding)
 * and Google's web map APIs (distance matrix, geocoding, nearby places), all answered from the
 * small table of named places in the seed.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static stub.Shapes.*;

public class MapRoutes implements Routes {

    /** Road distance is taken as this many times the straight line; city driving at 30 km/h. */
    private static final double ROAD = 1.3, SPEED = 30 / 3.6;

    @Override
    public void register(StandInServer s) {
        s.get("/fast-reverse", this::mapIrReverse);
        s.post("/search/v2", this::mapIrSearch);
        s.get("/static", this::mapIrStatic);
        s.post("/v1/token", this::cedarToken);
        s.get("/v1/geocode/cedarmaps.streets/*", this::cedarGeocode);
        s.get("/maps/api/distancematrix/json", this::distanceMatrix);
        s.get("/maps/api/geocode/json", this::googleGeocode);
        s.get("/maps/api/place/nearbysearch/json", this::nearby);
    }

    // ---- places ---------------------------------------------------------------------------

    /** Metres between two points (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double metres(JsonObject place, double lat, double lng) {
        return metres(dbl(place, "lat"), dbl(place, "lng"), lat, lng);
    }

    private static JsonObject nearest(Store store, double lat, double lng) {
        JsonObject best = null;
        for (JsonObject p : store.all("places"))
            if (best == null || metres(p, lat, lng) < metres(best, lat, lng)) best = p;
        return best;
    }

    /** Places whose name (or neighbourhood, city, address) holds the text; nearest first around a point. */
    private static List<JsonObject> matching(Store store, String text, Double lat, Double lng) {
        String wanted = normal(text);
        List<JsonObject> out = new ArrayList<>();
        if (wanted.isEmpty()) return out;
        for (JsonObject p : store.all("places"))
            if (normal(str(p, "name")).contains(wanted) || normal(str(p, "neighbourhood")).contains(wanted)
                    || normal(str(p, "city")).contains(wanted) || normal(str(p, "address")).contains(wanted))
                out.add(p);
        if (lat != null && lng != null) out.sort((a, b) -> Double.compare(metres(a, lat, lng), metres(b, lat, lng)));
        return out;
    }

    /** "lat,lng" as two numbers, or null. */
    private static double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parse(String text) {
        try {
            return text == null ? Double.NaN : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String compact(JsonObject place) {
        return str(place, "city") + "، " + str(place, "neighbourhood") + "، " + str(place, "name");
    }

    private static JsonObject geom(JsonObject place) {
        JsonObject geom = new JsonObject();
        geom.addProperty("type", "Point");
        JsonArray coordinates = new JsonArray();
        coordinates.add(dbl(place, "lng"));
        coordinates.add(dbl(place, "lat"));
        geom.add("coordinates", coordinates);
        return geom;
    }

    // ---- map.ir ---------------------------------------------------------------------------

    /** The nearest place's address: address_compact "city، neighbourhood، name". */
    private Response mapIrReverse(Request r) {
        double lat = parse(r.query("lat")), lng = parse(r.query("lon"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return Response.message(400, "lat and lon are required");
        JsonObject place = nearest(r.store(), lat, lng);
        if (place == null) return Response.message(404, "no address found");
        JsonObject out = new JsonObject();
        out.addProperty("address", str(place, "address"));
        out.addProperty("address_compact", compact(place));
        out.addProperty("country", "ایران");
        out.addProperty("province", str(place, "province"));
        out.addProperty("city", str(place, "city"));
        out.addProperty("neighbourhood", str(place, "neighbourhood"));
        out.addProperty("poi", str(place, "name"));
        out.add("geom", geom(place));
        return Response.json(out);
    }

    /** Places matching the body's text, nearest first to its lat/lon when sent. */
    private Response mapIrSearch(Request r) {
        JsonObject body = r.json();
        if (!has(body, "text")) return Response.message(400, "text is required");
        Double lat = has(body, "lat") ? dbl(body, "lat") : null, lng = has(body, "lon") ? dbl(body, "lon") : null;
        JsonArray value = new JsonArray();
        for (JsonObject p : matching(r.store(), str(body, "text"), lat, lng)) {
            JsonObject item = new JsonObject();
            item.addProperty("title", str(p, "name"));
            item.addProperty("address", str(p, "address"));
            item.addProperty("province", str(p, "province"));
            item.addProperty("city", str(p, "city"));
            item.addProperty("neighborhood", str(p, "neighbourhood"));
            item.addProperty("type", "poi");
            item.add("geom", geom(p));
            value.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("odata.count", value.size());
        out.add("value", value);
        return Response.json(out);
    }

    /** A plain placeholder map picture of the asked size, with the marker's spot when one is asked. */
    private Response mapIrStatic(Request r) {
        int width = (int) number(r.query("width")), height = (int) number(r.query("height"));
        // The image is a flat-coloured placeholder, with a marker spot when markers is present,
        // not the drawn map that map.ir's static endpoint returns.
        byte[] png = Picture.png(width > 0 ? width : 500, height > 0 ? height : 500, 0xE8E4D8, r.query("markers") != null);
        return Response.bytes(200, "image/png", png);
    }

    // ---- Cedar maps -----------------------------------------------------------------------

    /** An access token for a known client (client_id and client_secret, in the query or a form). */
    private Response cedarToken(Request r) {
        Map<String, String> params = r.query();
        params.putAll(r.form());
        String id = params.get("client_id"), secret = params.get("client_secret");
        JsonObject client = id == null ? null : r.store().find("map_clients", "client_id", id);
        if (client == null || !String.valueOf(secret).equals(str(client, "client_secret")))
            return Response.message(401, "invalid client credentials");
        JsonElement lifetime = r.store().setting("map_token_seconds");
        long seconds = lifetime == null ? 3600 : lifetime.getAsLong();
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject doc = new JsonObject();
        doc.addProperty("access_token", token);
        doc.addProperty("expires_at", System.currentTimeMillis() + seconds * 1000);
        r.store().insert("map_tokens", null, doc);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", seconds);
        return Response.json(out);
    }

    /** TERM.json: forward geocoding of TERM; "A,B.json" (a point, either order): reverse. */
    private Response cedarGeocode(Request r) {
        String token = r.query("access_token");
        JsonObject issued = token == null ? null : r.store().find("map_tokens", "access_token", token);
        if (issued == null || dbl(issued, "expires_at") < System.currentTimeMillis()) {
            JsonObject out = new JsonObject();
            out.addProperty("status", "INVALID_TOKEN");
            out.addProperty("message", "access token is missing, unknown or expired");
            return Response.json(401, out);
        }
        String term = r.path().substring("/v1/geocode/cedarmaps.streets/".length());
        if (term.endsWith(".json")) term = term.substring(0, term.length() - 5);
        JsonObject out = new JsonObject();
        double[] p = point(term);
        if (p != null) {
            // Iran's latitudes (25-40) and longitudes (44-64) do not overlap, so either order is read.
            double lat = p[0] < p[1] ? p[0] : p[1], lng = p[0] < p[1] ? p[1] : p[0];
            JsonObject place = nearest(r.store(), lat, lng);
            if (place == null) {
                out.addProperty("status", "ZERO_RESULTS");
                return Response.json(out);
            }
            JsonObject result = new JsonObject();
            result.addProperty("address", str(place, "address"));
            result.addProperty("locality", str(place, "neighbourhood"));
            result.addProperty("district", has(place, "district") ? str(place, "district") : str(place, "neighbourhood"));
            result.addProperty("city", str(place, "city"));
            result.addProperty("province", str(place, "province"));
            out.addProperty("status", "OK");
            out.add("result", result);
            return Response.json(out);
        }
        JsonArray results = new JsonArray();
        for (JsonObject place : matching(r.store(), term, null, null)) {
            JsonObject location = new JsonObject();
            location.addProperty("center", dbl(place, "lat") + "," + dbl(place, "lng"));
            JsonObject item = new JsonObject();
            item.addProperty("id", str(place, "place_id"));
            item.addProperty("name", str(place, "name"));
            item.addProperty("address", str(place, "address"));
            item.addProperty("type", "poi");
            item.add("location", location);
            results.add(item);
        }
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("results", results);
        return Response.json(out);
    }

    // ---- Google ---------------------------------------------------------------------------

    private static Response google(String status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        if (message != null) out.addProperty("error_message", message);
        out.add("results", new JsonArray());
        return Response.json(out);
    }

    /** "lat,lng|lat,lng|..." as points; null when one of them is not a point. */
    private static List<double[]> points(String text) {
        List<double[]> out = new ArrayList<>();
        if (text == null || text.isEmpty()) return out;
        for (String piece : text.split("\\|")) {
            double[] p = point(piece);
            if (p == null) return null;
            out.add(p);
        }
        return out;
    }

    /**
     * Every origin to every destination: distance along the road (1.3 x straight) and the time
     * at 30 km/h. The destinations may come inside the origins value ("...&destinations=...").
     */
    private Response distanceMatrix(Request r) {
        // Any non-empty key is accepted here, whereas Google's web APIs reject a key they do not
        // recognise.
        if (r.query("key") == null || r.query("key").isEmpty())
            return google("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        String origins = r.query("origins"), destinations = r.query("destinations");
        if (origins != null && origins.contains("&destinations=")) {
            destinations = origins.substring(origins.indexOf("&destinations=") + "&destinations=".length());
            origins = origins.substring(0, origins.indexOf("&destinations="));
        }
        // Only "lat,lng" pairs are read, so any other text fails with INVALID_REQUEST here;
        // Google's Distance Matrix also accepts addresses and place IDs for origins and
        // destinations.
        List<double[]> from = points(origins), to = points(destinations);
        if (from == null || to == null || from.isEmpty() || to.isEmpty())
            return google("INVALID_REQUEST", "origins and destinations must be lat,lng pairs");
        JsonArray originNames = new JsonArray(), destinationNames = new JsonArray(), rows = new JsonArray();
        for (double[] o : from) originNames.add(name(r.store(), o));
        for (double[] d : to) destinationNames.add(name(r.store(), d));
        for (double[] o : from) {
            JsonArray elements = new JsonArray();
            for (double[] d : to) {
                // The road distance is the straight line times ROAD, where Google follows a routed
                // road path. For example, 10,000 m in a straight line gives 13,000 m, and 13,000 /
                // 8.33 gives about 1,560 s.
                double metres = Math.round(metres(o[0], o[1], d[0], d[1]) * ROAD);
                double seconds = Math.round(metres / SPEED);
                JsonObject distance = new JsonObject();
                distance.addProperty("value", metres);
                distance.addProperty("text", String.format(Locale.US, "%.1f کیلومتر", metres / 1000));
                JsonObject duration = new JsonObject();
                duration.addProperty("value", seconds);
                duration.addProperty("text", Math.max(1, Math.round(seconds / 60)) + " دقیقه");
                JsonObject element = new JsonObject();
                element.addProperty("status", "OK");
                element.add("distance", distance);
                element.add("duration", duration);
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "OK");
        out.add("origin_addresses", originNames);
        out.add("destination_addresses", destinationNames);
        out.add("rows", rows);
        return Response.json(out);
    }

    private static String name(Store store, double[] p) {
        JsonObject place = nearest(store, p[0], p[1]);
        return place == null ? p[0] + "," + p[1] : str(place, "address");
    }

    private static JsonObject googlePlace(JsonObject place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", dbl(place, "lat"));
        location.addProperty("lng", dbl(place, "lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject out = new JsonObject();
        out.addProperty("place_id", str(place, "place_id"));
        out.add("geometry", geometry);
        return out;
    }

    private static JsonObject component(String name, String... types) {
        JsonObject out = new JsonObject();
        out.addProperty("long_name", name);
        out.addProperty("short_name", name);
        JsonArray list = new JsonArray();
        for (String t : types) list.add(t);
        out.add("types", list);
        return out;
    }

    /** latlng=lat,lng: the nearest place; address=text: the places matching it. */
    private Response googleGeocode(Request r) {
        // As in distanceMatrix, any non-empty key passes, unlike Google's geocoding API, which
        // checks the key.
        if (r.query("key") == null || r.query("key").isEmpty())
            return google("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        List<JsonObject> found = new ArrayList<>();
        double[] p = point(r.query("latlng"));
        // A point gives at most the one nearest seed place; Google's reverse geocoding usually
        // returns several results for a point.
        if (p != null) {
            JsonObject place = nearest(r.store(), p[0], p[1]);
            if (place != null) found.add(place);
        } else if (r.query("address") != null) {
            found = matching(r.store(), r.query("address"), null, null);
        } else {
            return google("INVALID_REQUEST", "latlng or address is required");
        }
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            JsonObject item = googlePlace(place);
            JsonArray components = new JsonArray();
            components.add(component(str(place, "name"), "route"));
            components.add(component(str(place, "neighbourhood"), "neighborhood", "political"));
            components.add(component(str(place, "city"), "locality", "political"));
            components.add(component(str(place, "province"), "administrative_area_level_1", "political"));
            components.add(component("ایران", "country", "political"));
            item.add("address_components", components);
            item.addProperty("formatted_address", str(place, "address"));
            results.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("results", results);
        return Response.json(out);
    }

    /** Places within radius metres (all without one) of location, nearest first; keyword or name filters. */
    private Response nearby(Request r) {
        if (r.query("key") == null || r.query("key").isEmpty())
            return google("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        double[] p = point(r.query("location"));
        if (p == null) return google("INVALID_REQUEST", "location is required");
        // A missing or non-positive radius means there is no distance limit here, but Google's
        // nearby search requires a radius unless rankby=distance is sent.
        double radius = number(r.query("radius"));
        String text = r.query("keyword") != null ? r.query("keyword") : r.query("name");
        List<JsonObject> found = text != null ? matching(r.store(), text, p[0], p[1]) : r.store().all("places");
        found.sort((a, b) -> Double.compare(metres(a, p[0], p[1]), metres(b, p[0], p[1])));
        // All places in range come back in one answer, with no 20-result pages or next_page_token
        // as in Google's Places API.
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            if (radius > 0 && metres(place, p[0], p[1]) > radius) continue;
            JsonObject item = googlePlace(place);
            item.addProperty("name", str(place, "name"));
            item.addProperty("vicinity", str(place, "city") + "، " + str(place, "neighbourhood"));
            results.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("results", results);
        return Response.json(out);
    }
}
