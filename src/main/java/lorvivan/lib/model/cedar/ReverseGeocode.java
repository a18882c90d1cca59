/*
 * Plain data holder with only getters and setters; nothing is checked or computed, so every field
 * stays null until it is set, and the caller decides whether to read the address parts here or on
 * getResult().
 */
package lorvivan.lib.model.cedar;

/**
 * Reverse geocoding answer; result holds the address parts of the point.
 */
public class ReverseGeocode {

    private String address, city, district, locality;

    /**
     * The field has this class's own type, so one class models both the outer answer and the inner
     * object; getResult() returns null until it is set.
     */
    private ReverseGeocode result;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public ReverseGeocode getResult() {
        return result;
    }

    public void setResult(ReverseGeocode result) {
        this.result = result;
    }
}
