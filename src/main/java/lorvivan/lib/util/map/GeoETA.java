/*
 * Asks a remote service, through activity.oracle().calculate, for travel times along a chain of
 * points and turns the JSON reply into a label in minutes. The public getDistance copies the array
 * into a list. recreateAll expands consecutive points into leg pairs, and generateQuery splits
 * those pairs into origin and destination strings. The Rest handle of the request is kept on the
 * singleton so cancel() can stop it. compile is called separately on the reply and sums one
 * duration per leg.
 */
package lorvivan.lib.util.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.Rest;
import lorvivan.lib.oracle.interfaces.ResultInterface;

public class GeoETA {
    private static final GeoETA instance = new GeoETA();
    /**
     * Holds only the latest request's handle; each getDistance overwrites it, so cancel() reaches
     * only the most recent call.
     */
    private Rest rest;

    public static GeoETA getInstance() {
        return instance;
    }

    private GeoETA() {
    }

    public void cancel() {
        // Does nothing before the first request or once that request is already canceled.
        if (rest != null && !rest.isCanceled()) {
            rest.cancel();
        }
    }

    public void getDistance(BaseActivity activity, LatLng[] latLngs, ResultInterface completionHandler) {
        final ArrayList<LatLng> list = new ArrayList<>();
        Collections.addAll(list, latLngs);
        getDistance(activity, list, completionHandler);
    }

    private void getDistance(BaseActivity activity, ArrayList<LatLng> coordinates, ResultInterface resultInterface) {
        final HashMap<String, String> query = generateQuery(coordinates);
        // These fixed parameters are added after generateQuery, so they sit beside the single
        // "origins" entry in the same map.
        query.put("language", "fa");
        query.put("key", "YOUR_GOOGLE_API_KEY");
        getInstance().rest = activity.oracle().calculate(resultInterface, query);
    }

    /**
     * Example: points A, B, C become A, B, B, C after recreateAll, giving origins A|B and
     * destinations B|C, so the value is "latA,lngA|latB,lngB&destinations=latB,lngB|latC,lngC".
     * The destinations are carried inside the "origins" value, so the map holds only that one key.
     */
    private static HashMap<String, String> generateQuery(ArrayList<LatLng> coordinates) {
        boolean isOrigin = true;
        final HashMap<String, String> map = new HashMap<>();
        final ArrayList<LatLng> list = recreateAll(coordinates);
        final ArrayList<LatLng> origins = new ArrayList<>();
        final ArrayList<LatLng> destination = new ArrayList<>();
        final StringBuilder builder = new StringBuilder();
        // points alternate between origins and destinations
        for (LatLng p : list) {
            if (isOrigin) {
                origins.add(p);
                isOrigin = false;
            } else {
                destination.add(p);
                isOrigin = true;
            }
        }
        // For more than two points the expanded list has an even length, so origins and
        // destinations match in count. A single point gives one origin and an empty destination
        // list.
        for (int index = 0; index < origins.size(); index++) {
            final LatLng coordinate = origins.get(index);
            if (index == 0) {
                builder.append(coordinate.latitude).append(",").append(coordinate.longitude);
            } else {
                builder.append("|").append(coordinate.latitude).append(",").append(coordinate.longitude);
            }
        }
        builder.append("&destinations=");
        for (int index = 0; index < destination.size(); index++) {
            final LatLng coordinate = destination.get(index);
            if (index == 0) {
                builder.append(coordinate.latitude).append(",").append(coordinate.longitude);
            } else {
                builder.append("|").append(coordinate.latitude).append(",").append(coordinate.longitude);
            }
        }
        map.put("origins", builder.toString());
        return map;
    }

    /**
     * For n > 2 points the result has 2(n−1) entries: A, B, C, D gives A, B, B, C, C, D. For two
     * or fewer points the same list object is returned, not a copy.
     */
    private static ArrayList<LatLng> recreateAll(ArrayList<LatLng> list) {
        ArrayList<LatLng> newList = list;
        if (list.size() > 2) {
            newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (i == 0 || i == 1) {
                    newList.add(list.get(i));
                } else {
                    newList.add(list.get(i - 1));
                    newList.add(list.get(i));
                }
            }
        }
        return newList;
    }

    /**
     * Because generateQuery pairs origin i with destination i, element i of row i is leg i. The
     * index advances only on rows that have elements, so rows with null or empty elements are
     * passed over without shifting the pairing.
     */
    public String compile(String json) {
        try {
            if (json != null) {
                final ResultModel result = new Gson().fromJson(json, ResultModel.class);
                if (result != null && result.getRows() != null) {
                    double duration = 0;
                    // found stays false when no picked element has a duration, which leads to the
                    // fallback label rather than the short-time label.
                    boolean found = false;
                    int index = 0;
                    // each row contributes only its own leg, taken from the diagonal of the matrix
                    for (ResultModel.RowModel row : result.getRows()) {
                        if (row.getElements() != null && row.getElements().length > 0) {
                            final ResultModel.RowModel.ElementModel element = row.getElements()[index];
                            if (element != null && element.getDuration() != null) {
                                found = true;
                                duration = duration + element.getDuration().getValue();
                            }
                            index++;
                        }
                    }
                    if (found) {
                        // The summed duration is in seconds. Under 300 gives a fixed short-time
                        // label. Otherwise minutes are truncated, so 754 s gives 12.
                        if (duration < 300) {
                            return "کمتر از 5 دقیقه";
                        } else {
                            duration = duration / 60;
                            return ((int) duration) + " دقیقه";
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Fallback label for null JSON, missing rows, no usable duration, or any exception,
        // including an index past a row's elements.
        return "نامشخص";
    }

    /**
     * Gson target for the reply: rows hold elements, and each element holds a distance and a
     * duration with a value and a text. Only duration.value is read.
     */
    private class ResultModel {

        private RowModel[] rows;

        public RowModel[] getRows() {
            return rows;
        }

        public void setRows(RowModel[] rows) {
            this.rows = rows;
        }

        private class RowModel {

            private ElementModel[] elements;

            public ElementModel[] getElements() {
                return elements;
            }

            public void setElements(ElementModel[] elements) {
                this.elements = elements;
            }

            private class ElementModel {

                private InsideModel distance;
                private InsideModel duration;

                public InsideModel getDistance() {
                    return distance;
                }

                public void setDistance(InsideModel distance) {
                    this.distance = distance;
                }

                public InsideModel getDuration() {
                    return duration;
                }

                public void setDuration(InsideModel duration) {
                    this.duration = duration;
                }

                private class InsideModel {

                    private double value;
                    private String text;

                    public InsideModel(double value) {
                        this.value = value;
                    }

                    public double getValue() {
                        return value;
                    }

                    public void setValue(double value) {
                        this.value = value;
                    }

                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        this.text = text;
                    }
                }
            }
        }
    }
}
