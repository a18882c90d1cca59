/*
 * Exercises three map helpers directly, outside any screen. GeoETA turns a path into a
 * distance-matrix request, and its compile() turns the JSON answer into a minute label.
 * AuthenticationManager hands out an access token and reuses it until the configured lifetime
 * passes. GeoLocation stores the device position only once location permission is granted.
 * Callbacks write asynchronous answers into one-element arrays that waitFor polls, and
 * Robolectric's main looper is idled or advanced so posted work and time can pass.
 */
package lorvivan.lib.util.map;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lorvivan.activity.ShareActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;

import static android.os.Looper.getMainLooper;
import static lorvivan.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** B3: the map library calls no screen makes yet, against the map stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MapCallsTest {

    @Test
    public void etaOfAPathFromTheDistanceMatrix() {
        signIn(RuntimeEnvironment.getApplication());
        // getDistance takes an activity, so a fully set-up ShareActivity is built after signing in
        // to serve as its context.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Two legs of 0.1 degree of latitude: 14,455 m by road each, 1,735 s at 30 km/h.
        assertEquals("57 دقیقه", eta(activity, new LatLng(35.7, 51.4), new LatLng(35.8, 51.4), new LatLng(35.9, 51.4)));
        // A path that comes back through its start: three such legs.
        assertEquals("86 دقیقه", eta(activity, new LatLng(35.7, 51.4), new LatLng(35.8, 51.4), new LatLng(35.7, 51.4), new LatLng(35.8, 51.4)));
    }

    /**
     * Runs getDistance over the path and returns the label the callbacks produced. On success that
     * is compile()'s text. On failure it is a marked error or connection string, so a failure
     * shows up in the assertion message rather than as a timeout.
     */
    private static String eta(ShareActivity activity, LatLng... path) {
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals but must hand a value back.
        String[] label = new String[1];
        GeoETA.getInstance().getDistance(activity, path,
                new ResultInterface() {
                    public void onBefore() {
                    }

                    public void onResult(String res) {
                        label[0] = GeoETA.getInstance().compile(res);
                    }

                    public void onError(String error) {
                        label[0] = "error " + error;
                    }

                    public void onConnection() {
                        label[0] = "no connection";
                    }

                    public void onRetry() {
                    }
                });
        // Waits until one of the three label-setting callbacks has run. onBefore and onRetry leave
        // the label null, so after a retry the wait continues.
        waitFor(() -> label[0] != null, "no distance answer");
        return label[0];
    }

    @Test
    public void etaLabelFromTheDuration() {
        // 754 s is 12.57 minutes and must show as 12, so minutes are truncated, as in the 3,470 s
        // above giving 57. 299 s, under 300, gets a fixed label instead of a count. An element
        // carrying only a status gets another fixed label.
        assertEquals("کمتر از 5 دقیقه", GeoETA.getInstance().compile(matrix(299)));
        assertEquals("12 دقیقه", GeoETA.getInstance().compile(matrix(754)));
        assertEquals("نامشخص", GeoETA.getInstance().compile("{\"rows\":[{\"elements\":[{\"status\":\"NOT_FOUND\"}]}]}"));
    }

    private static String matrix(int seconds) {
        return "{\"rows\":[{\"elements\":[{\"duration\":{\"value\":" + seconds + "}}]}]}";
    }

    @Test
    public void cedarAccessTokenIsKeptForItsLifetime() {
        Context app = RuntimeEnvironment.getApplication();
        // The lifetime is read from the store's settings, so the timing steps below follow
        // whatever value is configured.
        long lifetime = store().setting("map_token_seconds").getAsLong();
        String[] token = new String[1];
        AuthenticationManager.AccessTokenListener listener = new AuthenticationManager.AccessTokenListener() {
            public void onSuccess(String received) {
                token[0] = received;
            }

            public void onFailure(String message) {
                token[0] = "failed " + message;
            }
        };
        AuthenticationManager.getAccessToken(listener, app);
        waitFor(() -> token[0] != null, "no access token");
        String first = token[0];
        assertNotNull(store().find("map_tokens", "access_token", first));

        // Half the lifetime later the token is still fresh. The assert follows the call with no
        // wait, so the cached token must be delivered synchronously.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(lifetime / 2));
        token[0] = null;
        AuthenticationManager.getAccessToken(listener, app);
        assertEquals("the token is asked again within its lifetime", first, token[0]);

        // Another half plus one second puts the clock just past the lifetime. The next request
        // therefore goes out asynchronously and must yield a different token.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(lifetime / 2 + 1));
        token[0] = null;
        AuthenticationManager.getAccessToken(listener, app);
        waitFor(() -> token[0] != null, "no new access token");
        assertNotEquals(first, token[0]);
    }

    /** Location updates store the phone's fixes, and store nothing without location permission. */
    @Test
    public void locationUpdatesStoreFixesOnlyWithPermission() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager phone = context.getSystemService(LocationManager.class);
        // cancel() clears any listener left by earlier runs. Without permission, a position
        // simulated after update() must not be stored, so getLocation stays null.
        GeoLocation.getInstance().cancel();
        GeoLocation.getInstance().update(context);
        // Idling lets any work update() posted to the main looper run before the position arrives.
        shadowOf(getMainLooper()).idle();
        shadowOf(phone).simulateLocation(fix(35.7, 51.4));
        shadowOf(getMainLooper()).idle();
        assertNull(GeoLocation.getInstance().getLocation(context));

        GeoLocation.getInstance().cancel();
        // After another cancel(), granting fine location and calling update() again makes the next
        // simulated position the stored one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeoLocation.getInstance().update(context);
        shadowOf(getMainLooper()).idle();
        shadowOf(phone).simulateLocation(fix(37.28, 49.58));
        shadowOf(getMainLooper()).idle();
        Location stored = GeoLocation.getInstance().getLocation(context);
        assertEquals(37.28, stored.getLatitude(), 1e-9);
        assertEquals(49.58, stored.getLongitude(), 1e-9);
        // Stopping updates here keeps this listener from receiving positions in later tests.
        GeoLocation.getInstance().cancel();
    }
}
