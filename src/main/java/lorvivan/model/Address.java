/*
 * Bean for an address whose coordinates are stored as strings. getCoordinate parses them into a
 * LatLng, and getData joins the descriptive parts into one display line. The address field holds
 * another instance of the same type, reached only through its accessors.
 */
package lorvivan.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public class Address {

    /**
     * Latitude and longitude are kept as text and parsed again on each getCoordinate call.
     */
    private String address_id, address_lat, address_long, title, city, neighbourhood, address_description, tag;

    private Address address;

    public String getAddress_long() {
        return address_long;
    }

    public void setAddress_long(String address_long) {
        this.address_long = address_long;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAddress_description() {
        return address_description;
    }

    public void setAddress_description(String address_description) {
        this.address_description = address_description;
    }

    public String getAddress_lat() {
        return address_lat;
    }

    public void setAddress_lat(String address_lat) {
        this.address_lat = address_lat;
    }

    public String getNeighbourhood() {
        return neighbourhood;
    }

    public void setNeighbourhood(String neighbourhood) {
        this.neighbourhood = neighbourhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getCoordinate() {
        try {
            // Double.valueOf throws on null or non-numeric text, so lat "35.7" with long "" fails.
            // The error is printed and null is returned, and callers must handle a null
            // coordinate.
            return new LatLng(Double.valueOf(address_lat), Double.valueOf(address_long));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getData() {
        try {
            // Joins city, neighbourhood and address_description in that order, skipping null or
            // empty parts and putting the separator "، " only between parts that are present. City
            // "A", no neighbourhood and description "B" give "A، B", and all parts empty give "".
            // "-" comes back only if building the string throws.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(city)) {
                if (sb.length() > 0) {
                    sb.append("، ");
                }
                sb.append(city);
            }
            if (!TextUtils.isEmpty(neighbourhood)) {
                if (sb.length() > 0) {
                    sb.append("، ");
                }
                sb.append(neighbourhood);
            }
            if (!TextUtils.isEmpty(address_description)) {
                if (sb.length() > 0) {
                    sb.append("، ");
                }
                sb.append(address_description);
            }
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "-";
    }

}
