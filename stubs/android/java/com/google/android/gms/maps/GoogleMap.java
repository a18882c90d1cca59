/*
 * Small stand-in for a library that isn't served here: the Google Maps SDK (play-services-maps),
 * whose map never becomes ready without Google Play services. A plain map that keeps its camera and
 * markers and draws only a background. My-location reports the phone's own fixes.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /**
     * Length of an animated camera move when the caller gives none, in milliseconds.
     */
    private static final int ANIMATION = 250;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private CancelableCallback running;
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = running;
            running = null;
            if (idleListener != null) idleListener.onCameraIdle();
            if (callback != null) callback.onFinish();
        }
    };

    private final LocationManager locations;
    private boolean myLocation;
    private OnMyLocationChangeListener myLocationListener;
    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocation && myLocationListener != null) myLocationListener.onMyLocationChange(location);
        }
    };

    GoogleMap(Context context) {
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, durationMs, callback);
    }

    /**
     * The camera takes its new place at once; the move listener hears of it on the main looper and
     * the idle listener once the move's duration has passed. A move still running is cancelled.
     */
    private void move(CameraUpdate update, int duration, CancelableCallback callback) {
        handler.removeCallbacks(idle);
        CancelableCallback cancelled = running;
        running = callback;
        if (cancelled != null) cancelled.onCancel();
        camera = update.apply(camera);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (moveListener != null) moveListener.onCameraMove();
            }
        });
        handler.postDelayed(idle, duration);
    }

    /**
     * The map keeps its markers; it draws none.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /**
     * While my-location is enabled and a listener is set, the listener hears the phone's last
     * known fix and then each new one, from its LocationManager (GPS provider), on the main looper.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
        follow();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        follow();
    }

    private void follow() {
        locations.removeUpdates(fixes);
        if (!myLocation || myLocationListener == null)
            return;
        locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes, Looper.getMainLooper());
        final Location last = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fixes.onLocationChanged(last);
                }
            });
    }
}
