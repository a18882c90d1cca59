/*
 * Small stand-in for a library that isn't served here: the Google Maps SDK (play-services-maps),
 * whose map never becomes ready without Google Play services. A plain map that keeps its camera and
 * markers and draws only a background.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image, named by its drawable resource.
 */
public final class BitmapDescriptor {

    final int resource;

    BitmapDescriptor(int resource) {
        this.resource = resource;
    }
}
