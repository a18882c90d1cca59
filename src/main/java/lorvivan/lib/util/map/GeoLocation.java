/*
 * Keeps the device's latest position in shared storage using a Google Play services location
 * client held by a singleton. update() builds and connects a client. When connected, and if a
 * location permission is granted, it requests high-accuracy updates and stores the last known fix
 * at once. Each fix is written as a [lat, lng] JSON array through BaseActivity.db under the
 * class's simple name. getLocation reads that entry back on demand, so it can return a fix saved
 * well before the current client connected. cancel() removes updates and disconnects.
 */
package lorvivan.lib.util.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import lorvivan.lib.BaseActivity;

public class GeoLocation implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private final static GeoLocation instance = new GeoLocation();
    /**
     * 5 seconds between requested updates, in milliseconds.
     */
    private static final long INTERVAL = 1000 * 5;
    private GoogleApiClient googleApiClient;
    /**
     * The context from the last update() call, used by the callbacks for permission checks and
     * storage.
     */
    private Context context;

    private GeoLocation() {
    }

    public static GeoLocation getInstance() {
        return instance;
    }

    public void update(Context context) {
        if (context == null)
            return;
        // While a client is connected, update() is a no-op, so a different context passed then is
        // ignored.
        if (this.googleApiClient != null && this.googleApiClient.isConnected())
            return;
        // A client still connecting is dropped, so it can't start updates that cancel() misses.
        if (this.googleApiClient != null)
            this.googleApiClient.disconnect();
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reconnects immediately with the last context, unless the services are missing, outdated,
        // disabled or invalid: those failures last until the user resolves them.
        if (!GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode()))
            update(this.context);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (googleApiClient == null)
            return;
        // Without fine or coarse permission it returns with the client still connected, so later
        // update() calls do nothing until cancel() disconnects it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        // getLastLocation can give null, which onLocationChanged ignores.
        final Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        onLocationChanged(location);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        if (location != null && context != null) {
            saveLocation(new double[]{location.getLatitude(), location.getLongitude()});
        }
    }

    private void saveLocation(double[] values) {
        // apply() writes in the background and replaces the previous fix under the same key.
        BaseActivity.db(context).edit().putString(GeoLocation.class.getSimpleName(), new Gson().toJson(values)).apply();
    }

    public Location getLocation(Context context) {
        try {
            // No saved entry yields null, as does any parse or read failure.
            final String json = BaseActivity.db(context).getString(GeoLocation.class.getSimpleName(), null);
            if (json != null) {
                final double[] array = new Gson().fromJson(json, double[].class);
                // The provider name is only a label; the returned Location carries latitude and
                // longitude but no time or accuracy.
                final Location location = new Location("SomeProvider");
                location.setLatitude(array[0]);
                location.setLongitude(array[1]);
                return location;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void cancel() {
        try {
            if (googleApiClient != null) {
                // Updates are removed while the client is still connected.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                // The client field is kept after disconnecting, and the next update() finds it not
                // connected and builds a new one.
                if (googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
