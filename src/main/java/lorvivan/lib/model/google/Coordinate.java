/*
 * Mutable data holder where the constructors set only lat and lng and all other fields arrive
 * through setters, so the text fields stay null until then. getLatLng is the only conversion, and
 * no method copies a place answer's nested geometry.location point into this object's own lat and
 * lng.
 */
package lorvivan.lib.model.google;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point on the map with its address. It is also read from Google's place answers, where
 * name, vicinity and geometry.location (lat, lng) arrive. address is the geocoder's address line;
 * addressText is the text shown to the user.
 */
public class Coordinate {

    /**
     * The no-arg constructor leaves both at 0.0, so a Coordinate built that way reads as the point
     * 0,0 until setLat and setLng are called.
     */
    private double lat, lng;

    private String address, addressText, name, vicinity, knownName, subLocality, city, state, country;

    private Coordinate geometry, location;

    public Coordinate() {
    }

    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Copies latitude and longitude by value through the two-double constructor; a null latLng
     * throws NullPointerException here.
     */
    public Coordinate(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    /**
     * Builds a fresh LatLng from the current fields on each call, so a later setLat or setLng does
     * not change a LatLng already returned.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getKnownName() {
        return knownName;
    }

    public void setKnownName(String knownName) {
        this.knownName = knownName;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Coordinate getGeometry() {
        return geometry;
    }

    public void setGeometry(Coordinate geometry) {
        this.geometry = geometry;
    }

    public Coordinate getLocation() {
        return location;
    }

    public void setLocation(Coordinate location) {
        this.location = location;
    }
}
