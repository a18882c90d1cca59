package lorvivan.model;

/**
 * Request and answer of the map.ir services. As a search request it carries text, an optional
 * lat/lon to search near and $select; a search answer lists places in value, each with a title,
 * an address and a geom whose coordinates are [lon, lat]. A reverse answer fills
 * address_compact.
 */
public class MapIrModel {

    private String text, $select;

    /**
     * Boxed, so a search without a position sends neither.
     */
    private Double lat, lon;

    private String title, address, address_compact;

    private MapIrModel geom;

    private double[] coordinates;

    private MapIrModel[] value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String get$select() {
        return $select;
    }

    public void set$select(String $select) {
        this.$select = $select;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_compact() {
        return address_compact;
    }

    public void setAddress_compact(String address_compact) {
        this.address_compact = address_compact;
    }

    public MapIrModel getGeom() {
        return geom;
    }

    public void setGeom(MapIrModel geom) {
        this.geom = geom;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    public MapIrModel[] getValue() {
        return value;
    }

    public void setValue(MapIrModel[] value) {
        this.value = value;
    }
}
