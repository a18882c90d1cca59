package lorvivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import lorvivan.instance.UserInstance;
import lorvivan.model.User;
import stub.StandInServer;
import stub.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: one server stand-in per JVM on a free port (shared by every Robolectric
 * sandbox), with the system property lorvivan.server pointing at it, and waiting for answers on
 * the (paused) main looper.
 */
public final class TestSupport {

    private static final String BASE;
    private static final Store STORE;

    static {
        try {
            BASE = StandInServer.startOnce();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("lorvivan.server", BASE);
        STORE = new Store();
    }

    private TestSupport() {
    }

    /** e.g. http://127.0.0.1:40123 */
    public static String base() {
        return BASE;
    }

    /** The stand-in's data (the same in every sandbox). */
    public static Store store() {
        return STORE;
    }

    /** The stand-in's log lines so far (requests, SMS codes...). */
    public static List<String> log() {
        return StandInServer.logLines();
    }

    /** Runs the main looper in 50 ms steps until condition holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, "condition not met within 10 s");
    }

    public static void waitFor(BooleanSupplier condition, String message) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail(message);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** Runs the main looper for the given time (lets answers that should not come have a chance). */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Signs a new customer (a specialist in the ostad flavour) in without the sign-in screens: a
     * fresh stand-in document with a token, and the user and token kept in prefs. Returns the document.
     */
    public static JsonObject signIn(Context context) {
        boolean ostad = Application.isOstad();
        String token = UUID.randomUUID().toString();
        JsonObject doc = new JsonObject();
        doc.addProperty("token", token);
        doc.addProperty(ostad ? "username" : "phone_number", token);
        doc.addProperty("is_active", 1);
        doc.add("profile", new JsonObject());
        doc = STORE.insert(ostad ? "specialists" : "users", ostad ? "specialist_id" : "user_id", doc);
        UserInstance.setUser(new Gson().fromJson(doc, User.class), context);
        UserInstance.setToken(token, context);
        return doc;
    }

    /** The first text view (button, field...) under root whose text or hint is text, as a person finds it; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends TextView> T find(View root, String text) {
        if (root instanceof TextView && (text.equals(String.valueOf(((TextView) root).getText()))
                || text.equals(String.valueOf(((TextView) root).getHint())))) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The dialog shown last (the app's dialogs are AppAlertDialogs); null if none. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText());
    }

    /** Builds the activity that the app started last, as the phone would; null when none was started. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A GPS fix at the point, taken now, to feed the phone's LocationManager. */
    public static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
