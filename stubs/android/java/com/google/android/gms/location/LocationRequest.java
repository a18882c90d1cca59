/*
 * Small stand-in for Google Play services' location (play-services-location, and GoogleApiClient from
 * play-services-base), whose client connects only through the Play services app that the phone here
 * lacks. The client connects at once, and the fused API hands on the phone's own fixes from its
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    long getInterval() {
        return interval;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Fixes come from GPS alone, the most accurate source the phone has, whatever is asked.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
