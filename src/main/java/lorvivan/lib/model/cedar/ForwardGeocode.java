package lorvivan.lib.model.cedar;

import com.google.android.gms.maps.model.LatLng;

/**
 * Forward geocoding answer. results lists places, each with a name, an address and a location
 * whose center is a "lat,lng" string.
 */
public class ForwardGeocode {

    private String name, address, center;

    private ForwardGeocode location;

    private ForwardGeocode[] results;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ForwardGeocode getLocation() {
        return location;
    }

    public void setLocation(ForwardGeocode location) {
        this.location = location;
    }

    public ForwardGeocode[] getResults() {
        return results;
    }

    public void setResults(ForwardGeocode[] results) {
        this.results = results;
    }

    /**
     * Parses center, for example "35.7,51.4". Null, a missing part or a non-number gives null.
     */
    public LatLng getCenter() {
        try {
            String[] parts = center.split(",");
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (Throwable e) {
            return null;
        }
    }
}
