/*
 * Small stand-in for a library that isn't served here: the Google Maps SDK (play-services-maps),
 * whose map never becomes ready without Google Play services. A plain map that keeps its camera and
 * markers and draws only a background.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera change: a new target (or none), a new zoom (or NaN) and a zoom step.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom, zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition from) {
        float zoom = (Float.isNaN(this.zoom) ? from.zoom : this.zoom) + zoomBy;
        // The map keeps its zoom between 2 (whole world) and 21 (building level).
        return new CameraPosition(target != null ? target : from.target, Math.max(2, Math.min(21, zoom)));
    }
}
