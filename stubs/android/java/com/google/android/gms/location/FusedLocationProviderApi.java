/*
 * Small stand-in for Google Play services' location (play-services-location, and GoogleApiClient from
 * play-services-base), whose client connects only through the Play services app that the phone here
 * lacks. The client connects at once, and the fused API hands on the phone's own fixes from its
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class FusedLocationProviderApi {

    private final HashMap<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each new fix of the phone's GPS reaches the listener on the main looper.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwards.put(listener, forward);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null)
            manager(client).removeUpdates(forward);
    }
}
