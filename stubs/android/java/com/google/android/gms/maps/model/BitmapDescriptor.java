/*
 * Small stand-in for a library that isn't served here: the Google Maps SDK (play-services-maps),
 * whose map never becomes ready without Google Play services. A plain map that keeps its camera and
 * markers and draws only a background.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image; the map draws no markers.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
