/*
 * Small stand-in for Google Play services' location (play-services-location, and GoogleApiClient from
 * play-services-base), whose client connects only through the Play services app that the phone here
 * lacks. The client connects at once, and the fused API hands on the phone's own fixes from its
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

public final class LocationServices {

    /**
     * The location API, for GoogleApiClient.Builder.addApi.
     */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
