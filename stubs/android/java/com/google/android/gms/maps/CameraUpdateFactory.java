/*
 * Small stand-in for a library that isn't served here: the Google Maps SDK (play-services-maps),
 * whose map never becomes ready without Google Play services. A plain map that keeps its camera and
 * markers and draws only a background.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, 0);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, Float.NaN, amount);
    }
}
