/*
 * Runs place searches for a text query through activity.oracle().searchAddress and converts the
 * JSON reply into Coordinate entries appended to a list the caller supplies. search builds a
 * MapIrModel request with the query text, an optional center point and $select "nearby", and keeps
 * the returned Rest on the singleton for cancel(). compile delegates to compileFromMapIr.
 * compileFromCedar and compileFromGoogle parse other reply shapes into the same kind of list.
 * Failures are reported as resultInterface.onError(null); nothing signals success, so the caller
 * reads the list afterwards.
 */
package lorvivan.lib.util.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.model.cedar.ForwardGeocode;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.oracle.Rest;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.MapIrModel;

public class GeoPlace {
    private static final GeoPlace instance = new GeoPlace();
    /**
     * Handle of the latest search only; each call replaces it.
     */
    private Rest rest;

    private GeoPlace() {
    }

    public static GeoPlace getInstance() {
        return instance;
    }

    public void search(BaseActivity activity, String query, ResultInterface resultInterface) {
        search(activity, query, resultInterface, null);
    }

    public void search(BaseActivity activity, String query, ResultInterface resultInterface, LatLng latLng) {
        // A null query sends nothing and calls no callback, and the previous handle stays in place
        // for cancel().
        if (query == null)
            return;
        final MapIrModel model = new MapIrModel();
        model.setText(query);
        // Without a point the model's latitude and longitude are left unset.
        if (latLng != null) {
            model.setLat(latLng.latitude);
            model.setLon(latLng.longitude);
        }
        model.set$select("nearby");
        getInstance().rest = activity.oracle().searchAddress(resultInterface, model);
    }

    public void cancel() {
        if (rest != null && !rest.isCanceled()) {
            rest.cancel();
        }
    }

    /**
     * Appends to the given list and keeps entries already in it.
     */
    public void compile(ArrayList<Coordinate> coordinates, String json, ResultInterface resultInterface) {
        this.compileFromMapIr(coordinates, json, resultInterface);
    }


    private void compileFromMapIr(ArrayList<Coordinate> coordinates, String json, ResultInterface resultInterface) {
        try {
            final MapIrModel result = new Gson().fromJson(json, MapIrModel.class);
            if (result != null && result.getValue() != null) {
                for (MapIrModel place : result.getValue()) {
                    // Only places whose coordinate array has exactly two values are kept. The two
                    // values go to Coordinate in reverse order, index 1 then index 0.
                    if (place != null && place.getGeom() != null && place.getGeom().getCoordinates() != null && place.getGeom().getCoordinates().length == 2) {
                        final Coordinate coordinate = new Coordinate(place.getGeom().getCoordinates()[1], place.getGeom().getCoordinates()[0]);
                        coordinate.setAddressText(place.getTitle());
                        coordinates.add(coordinate);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Entries added before the exception stay in the list, so the caller may see a partial
            // result along with the error.
            resultInterface.onError(null);
        }
    }

    private void compileFromCedar(ArrayList<Coordinate> coordinates, String json, ResultInterface resultInterface) {
        try {
            final ForwardGeocode result = new Gson().fromJson(json, ForwardGeocode.class);
            if (result != null && result.getResults() != null) {
                for (ForwardGeocode forward : result.getResults()) {
                    if (forward != null) {
                        Coordinate coordinate = new Coordinate();
                        // A result with no location makes this line throw, which ends in the catch
                        // below with the list partly filled.
                        final LatLng latLng = forward.getLocation().getCenter();
                        if (latLng != null) {
                            coordinate.setLat(latLng.latitude);
                            coordinate.setLng(latLng.longitude);
                        }
                        coordinate.setAddress(forward.getAddress());
                        coordinate.setAddressText(forward.getName());
                        coordinates.add(coordinate);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            resultInterface.onError(null);
        }
    }

    private void compileFromGoogle(ArrayList<Coordinate> coordinates, String json, ResultInterface resultInterface) {
        try {
            final PlaceModel result = new Gson().fromJson(json, PlaceModel.class);
            if (result != null && result.getResults() != null) {
                for (Coordinate coordinate : result.getResults()) {
                    if (coordinate != null && coordinate.getName() != null) {
                        if (coordinate.getVicinity() != null) {
                            // With vicinity "V" and name "N" the text becomes "V، N". Entries
                            // without a name are skipped entirely.
                            coordinate.setAddressText(coordinate.getVicinity() + "، " + coordinate.getName());
                        } else {
                            coordinate.setAddressText(coordinate.getName());
                        }
                        if (coordinate.getGeometry() != null && coordinate.getGeometry().getLocation() != null) {
                            coordinate.setLat(coordinate.getGeometry().getLocation().getLat());
                            coordinate.setLng(coordinate.getGeometry().getLocation().getLng());
                        }
                        // The parsed Coordinate objects themselves are added, with lat and lng
                        // copied from geometry.location when that is present.
                        coordinates.add(coordinate);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            resultInterface.onError(null);
        }
    }
    /**
     * Gson wrapper for a reply whose "results" array maps directly to Coordinate objects.
     */
    public class PlaceModel {

        private Coordinate[] results;

        public Coordinate[] getResults() {
            return results;
        }

        public void setResults(Coordinate[] results) {
            this.results = results;
        }
    }
}
