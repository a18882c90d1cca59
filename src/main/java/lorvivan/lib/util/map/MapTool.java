/*
 * Static helpers for hosting a Google Map in a BaseActivity and driving it. fetchMap adds a
 * SupportMapFragment into the container whose id is FRAME and hands the ready GoogleMap to the
 * caller's callback. setConfig then passes that map to the AppMapView found at the same id, trims
 * the map's UI settings and requests location permission. Camera moves go through the setLocation
 * overloads into updateCamera, and markers go through setPin. Other helpers lock the map's
 * gestures, open an external map app at a point and build static map image URLs. The class keeps
 * no state beyond its static final constants.
 */
package lorvivan.lib.util.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.activity.PermissionManager;
import lorvivan.lib.ui.AppMapView;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class MapTool {

    public static final double CAMERA_DIFFER = 0.0005;

    /**
     * Replaces the JVM-wide default Locale with one built from the language code "FA", so any
     * later formatting that relies on the default locale, in any thread, is affected. A failure is
     * printed and ignored.
     */
    public static void setLocale() {
        try {
            Locale.setDefault(new Locale("FA"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Const
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Fallback map position: the target of setLocation(map, zoom, animate) and the starting
     * coordinates of every getDefaultLocation result.
     */
    public static final LatLng DEFAULT = new LatLng(37.282559, 49.5869083);

    /**
     * View id shared by fetchMap, which adds the map fragment into the container with this id, and
     * setScrollSetting, which looks that view up as an AppMapView. The activity's layout must
     * contain a view with this id, or the fragment transaction has no container to attach to.
     */
    public static final int FRAME = 646464646;

    public static final float CAMERA_ZOOM_LOCATION = 16.0f;

    public static final float CAMERA_ZOOM_DEFAULT = 13.0f;

    /**
     * Sentinel zoom: updateCamera replaces a requested zoom equal to -1 with the camera's current
     * zoom, so passing -1f moves the camera without changing its zoom.
     */
    private static final float CURRENT_ZOOM = -1.0f;
    //endregion

    //region initialize
    public static void fetchMap(@NonNull final BaseActivity context, @NonNull OnMapReadyCallback callback) {
        //fetch Fragment Map
        SupportMapFragment mapFragment = new SupportMapFragment();
        // The fragment is tagged with the activity's simple class name. commit() is asynchronous,
        // so the fragment attaches later, and getMapAsync below hands the GoogleMap to the
        // callback only once the map is ready.
        context.getSupportFragmentManager().beginTransaction()
                .add(FRAME, mapFragment, context.getClass().getSimpleName()).commit();

        //Link Map File
        mapFragment.getMapAsync(callback);
    }

    public static void setConfig(BaseActivity context, GoogleMap googleMap) {
        // Same as the three-argument form with a null my-location listener; location permission is
        // still requested.
        setConfig(context, googleMap, null);
    }

    /**
     * The map is handed to the AppMapView first, then compass, toolbar, tilt, rotate, my-location
     * button and indoor picker are switched off. The permission request comes last, so the
     * my-location layer turns on only once a grant arrives. Zoom and scroll gestures are left as
     * they are.
     */
    public static void setConfig(@NonNull final BaseActivity context, @NonNull final GoogleMap map, GoogleMap.OnMyLocationChangeListener listener) {
        setScrollSetting(context, map);

        map.getUiSettings().setCompassEnabled(false);

        map.getUiSettings().setMapToolbarEnabled(false);

        map.getUiSettings().setTiltGesturesEnabled(false);

        map.getUiSettings().setRotateGesturesEnabled(false);

        map.getUiSettings().setMyLocationButtonEnabled(false);

        map.getUiSettings().setIndoorLevelPickerEnabled(false);

        requestLocation(context, map, listener);
    }

    private static void setScrollSetting(BaseActivity context, GoogleMap map) {
        try {
            // The generic findViewById casts to AppMapView at this assignment, so a different view
            // type at FRAME throws ClassCastException. The catch below swallows that along with
            // anything fetch throws, and a missing view just skips the step.
            AppMapView scrollView = context.findViewById(FRAME);
            if (scrollView != null) {
                scrollView.fetch(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setStyle(@NonNull final BaseActivity context, @NonNull final GoogleMap map) {
    }

    private static float getZoomValue(float span, float lastSpan) {
        return (float) (Math.log(span / lastSpan) / Math.log(1.55D));
    }
    //endregion

    //region Location And Camera
    public static void setLocation(GoogleMap googleMap, float zoom, boolean animate) {
        // Centres the camera on DEFAULT.
        setLocation(googleMap, DEFAULT, zoom, animate);
    }

    public static void setLocation(GoogleMap googleMap, LatLng latLng, float zoom, boolean animate) {
        // getDefaultLocation supplies a fresh Location, and both its coordinates are overwritten
        // at once, so DEFAULT's values never reach the camera here; LatLng(35.7, 51.4) becomes a
        // Location at 35.7, 51.4.
        Location location = getDefaultLocation();
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        setLocation(googleMap, location, zoom, animate);
    }

    public static void setLocation(GoogleMap googleMap, Location location, float zoom, boolean animate) {
        updateCamera(location, zoom, animate, googleMap);
    }

    @NonNull
    public static Location getDefaultLocation() {
        // The provider string is only the label the Location constructor requires. Each call
        // returns a new instance, so callers may change it, as setLocation does.
        Location location = new Location("dummyprovider");
        location.setLatitude(DEFAULT.latitude);
        location.setLongitude(DEFAULT.longitude);
        return location;
    }

    private static void updateCamera(Location location, float zoom, boolean animate, GoogleMap googleMap) {
        // Example: zoom -1 with the camera at 12.5 moves to the new point at 12.5, while zoom 16
        // moves there at 16. The float comparison is exact, so only -1 itself triggers this.
        if (zoom == CURRENT_ZOOM)
            zoom = googleMap.getCameraPosition().zoom;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
        // animateCamera moves smoothly to the target; moveCamera jumps there at once.
        if (animate) {
            googleMap.animateCamera(update);
        } else {
            googleMap.moveCamera(update);
        }
    }

    //endregion

    //region Interaction
    public static void absolute(GoogleMap googleMap) {
        // Turns off zoom, tilt, scroll and rotate gestures and the indoor picker, so touches no
        // longer move the camera, though code can still move it through setLocation. Nothing in
        // this class turns these gestures back on.
        googleMap.getUiSettings().setZoomGesturesEnabled(false);

        googleMap.getUiSettings().setTiltGesturesEnabled(false);

        googleMap.getUiSettings().setScrollGesturesEnabled(false);

        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    }
    //endregion

    //region Marker
    public static void setPin(final GoogleMap googleMap, LatLng location) {
        // -1 fails the icon > 0 test below, so the platform's default marker image is used.
        setPin(googleMap, location, -1);
    }

    public static void setPin(final GoogleMap googleMap, LatLng location, int icon) {
        MarkerOptions option = new MarkerOptions();
        // The marker is visible, fully opaque, drawn above markers with a lower z-index and cannot
        // be dragged. The Marker that addMarker returns is not kept, so this method gives callers
        // no handle to move or remove it.
        option.visible(true).alpha(1f).zIndex(10).draggable(false);
        option.position(location);
        // Any positive int is treated as a drawable resource id; zero and negative values keep the
        // default marker.
        if (icon > 0) {
            option.icon(BitmapDescriptorFactory.fromResource(icon));
        }
        googleMap.addMarker(option);
    }
    //endregion

    //region Permission
    public static void requestLocation(final BaseActivity context, GoogleMap googleMap, GoogleMap.OnMyLocationChangeListener listener) {
        final GoogleMap map = googleMap;
        // The request goes through the activity's own permission flow. The callback methods run
        // later, and the anonymous callback captures map and listener.
        context.requestPermission(PERMISSIONS, new PermissionManager.PermissionCallBack() {
            @Override
            public void onGranted() {
                // Returns only when neither coarse nor fine location is granted, so either grant
                // alone is enough to enable the my-location layer.
                if (ActivityCompat.checkSelfPermission(context, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);

                // A null listener, as the two-argument setConfig passes, clears any listener set
                // earlier.
                map.setOnMyLocationChangeListener(listener);
            }

            @Override
            public void onDenied() {
                //Map permission denied
            }

            @Override
            public void onDismissed() {
                //Map permission Dismissed
            }
        });
    }
    //endregion

    //region App
    public static void openMapWithPin(Context context, LatLng location, String address) {
        try {
            // The label goes encoded in parentheses after the coordinates. Any failure, such as no
            // app to handle the intent, is logged and ignored.
            String geoUri = "http://maps.google.com/maps?q=loc:" + location.latitude + "," + location.longitude + " (" + Uri.encode(address) + ")";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Static Map
    public static String getStaticImage(final double lat, final double lng, final boolean isBig) {
        // Both URLs ask for a 500 by 500 image with the same marker; isBig only raises the zoom
        // level from 10 to 14. The marker point is written longitude first, then latitude, joined
        // by an encoded comma, so lat 35.7 and lng 51.4 end the URL with 51.4%2C35.7.
        if (isBig) {
            return "https://map.ir/static?width=500&height=500&zoom_level=14&markers=color%3Amagenta%7Clabel%3A%D9%85%D9%BE%7C" + lng + "%2C" + lat;
        }
        return "https://map.ir/static?width=500&height=500&zoom_level=10&markers=color%3Amagenta%7Clabel%3A%D9%85%D9%BE%7C" + lng + "%2C" + lat;
    }
    //endregion

}
