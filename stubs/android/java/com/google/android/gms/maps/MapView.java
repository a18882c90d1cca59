/*
 * Small stand-in for a library that isn't served here: the Google Maps SDK (play-services-maps),
 * whose map never becomes ready without Google Play services. A plain map that keeps its camera and
 * markers and draws only a background.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(context);
        setBackgroundColor(0xFFE8E4DA);
    }

    /**
     * Hands the map over on the main looper, as the real map does once it is ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
