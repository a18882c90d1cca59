/*
 * Looks up an address for a point through activity.oracle().reverseGeoCode and writes the address
 * text onto a Coordinate the caller supplies. reverse sends latitude and longitude as strings and
 * keeps the Rest handle for cancel(). compile delegates to compileFromMapIr, which copies
 * address_compact. compileFromCedar and compileFromGoogle map other reply shapes. The Google form
 * passes each address component through fill and then joins city, sub-locality and known name into
 * a comma-separated text.
 */
package lorvivan.lib.util.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.model.cedar.ReverseGeocode;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.oracle.Rest;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.MapIrModel;

public class GeoReverse {
    private static final GeoReverse instance = new GeoReverse();
    private Rest rest;

    private GeoReverse() {
    }

    public static GeoReverse getInstance() {
        return instance;
    }

    public void reverse(BaseActivity activity, LatLng latLng, ResultInterface resultInterface) {
        // A null point sends nothing and calls no callback.
        if (latLng == null)
            return;
        // String.valueOf uses Java's own double formatting, independent of locale; 35.7 gives
        // "35.7", but a magnitude below 0.001 switches to exponent form, such as 0.0001 giving
        // "1.0E-4".
        final String lat = String.valueOf(latLng.latitude);
        final String lng = String.valueOf(latLng.longitude);
        getInstance().rest = activity.oracle().reverseGeoCode(resultInterface, lat, lng);
    }

    public void cancel() {
        if (rest != null && !rest.isCanceled()) {
            rest.cancel();
        }
    }

    public Coordinate compile(String json, Coordinate coordinate) {
        return compileFromMapIr(json, coordinate);
    }

    private Coordinate compileFromMapIr(String json, Coordinate coordinate) {
        // There is no catch here, so a parse exception reaches the caller. Null JSON makes Gson
        // return null, and the coordinate comes back unchanged.
        final MapIrModel result = new Gson().fromJson(json, MapIrModel.class);
        if (result != null && result.getAddress_compact() != null) {
            coordinate.setAddressText(result.getAddress_compact());
        }
        // Returns the same object it was given, changed in place.
        return coordinate;
    }

    private Coordinate compileFromCedar(String json, Coordinate coordinate) {
        try {
            if (json != null) {
                // A null result object makes the next line throw; that is caught and the method
                // returns null, unlike the MapIr path, which returns its input.
                final ReverseGeocode r = new Gson().fromJson(json, ReverseGeocode.class).getResult();
                coordinate.setCity(r.getCity());
                // The locality fills both the known name and the sub-locality.
                coordinate.setKnownName(r.getLocality());
                coordinate.setSubLocality(r.getLocality());
                coordinate.setAddress(r.getAddress());
                coordinate.setVicinity(r.getDistrict());
                // With locality "L" and address "A" the text is "L، A"; with no locality it is
                // just the address.
                if (coordinate.getKnownName() != null && coordinate.getKnownName().length() > 0) {
                    coordinate.setAddressText(coordinate.getKnownName() + "، " + r.getAddress());
                } else {
                    coordinate.setAddressText(r.getAddress());
                }
                return coordinate;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private Coordinate compileFromGoogle(String json, Coordinate coordinate) {
        try {
            if (json != null && coordinate != null) {
                final CoderModel map = new Gson().fromJson(json, CoderModel.class);
                // With no results it returns null; otherwise it mutates and returns the
                // coordinate.
                if (map != null && map.getResults() != null && map.getResults().length > 0) {
                    for (CoderModel.ResultModel m : map.getResults()) {
                        if (m != null) {
                            // A result with no address_components throws here, and the method ends
                            // in the catch and returns null.
                            for (CoderModel.ResultModel.AddressComponent r : m.getAddress_components()) {
                                if (r != null) {
                                    fill(coordinate, r);
                                }
                            }
                        }
                    }
                    // The text needs a known name. With city "C", sub-locality "S" and known name
                    // "K" it is "C, S, K"; without the city it is "S, K"; with only the known name
                    // it is "K". Without a known name the existing text is left alone. These parts
                    // are joined with ", ", unlike the other converters.
                    String address = null;
                    if (coordinate.getKnownName() != null) {
                        if (coordinate.getSubLocality() == null) {
                            if (coordinate.getCity() != null)
                                address = coordinate.getCity() + ", " + coordinate.getKnownName();
                            else
                                address = coordinate.getKnownName();
                        } else
                            if (coordinate.getCity() != null)
                                address = coordinate.getCity() + ", " + coordinate.getSubLocality() + ", " + coordinate.getKnownName();
                            else
                                address = coordinate.getSubLocality() + ", " + coordinate.getKnownName();
                    }
                    if (address != null)
                        coordinate.setAddressText(address);
                    return coordinate;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs for every component of every result, so a later component of the same type overwrites
     * an earlier one. A "neighborhood" is prepended to any known name already set, so "N" before
     * "R" gives "N, R", and it is skipped when already contained. A later "route" replaces that
     * combined name.
     */
    private void fill(Coordinate coordinate, CoderModel.ResultModel.AddressComponent r) {
        if (r.types == null)
            return;
        for (String t : r.types) {
            // Components without a long name leave the coordinate untouched.
            if (t != null && r.long_name != null)
                switch (t) {
                    case "locality":
                        coordinate.setCity(r.long_name);
                        break;
                    case "route":
                        coordinate.setKnownName(r.long_name);
                        break;
                    case "sublocality":
                        coordinate.setSubLocality(r.long_name);
                        break;
                    case "country":
                        coordinate.setCountry(r.long_name);
                        break;
                    case "administrative_area_level_1":
                        coordinate.setState(r.long_name);
                        break;
                    case "neighborhood":
                        if (coordinate.getKnownName() == null) {
                            coordinate.setKnownName(r.long_name);
                        } else if (!coordinate.getKnownName().contains(r.long_name))
                            coordinate.setKnownName(r.long_name + ", " + coordinate.getKnownName());
                        break;
                }
        }
    }

    /**
     * Gson shape of the Google-form reply: results each hold address components with long and
     * short names and a list of type tags.
     */
    private class CoderModel {

        private ResultModel[] results;

        public void setResults(ResultModel[] results) {
            this.results = results;
        }

        ResultModel[] getResults() {
            return results;
        }

        class ResultModel {
            AddressComponent[] address_components;

            AddressComponent[] getAddress_components() {
                return address_components;
            }

            class AddressComponent {
                private String long_name;
                private String short_name;
                private String[] types;

                public String getLong_name() {
                    return long_name;
                }

                public void setLong_name(String long_name) {
                    this.long_name = long_name;
                }

                public String getShort_name() {
                    return short_name;
                }

                public void setShort_name(String short_name) {
                    this.short_name = short_name;
                }

                public String[] getTypes() {
                    return types;
                }

                public void setTypes(String[] types) {
                    this.types = types;
                }
            }
        }
    }
}
