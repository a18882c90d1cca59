/*
 * Drives LaunchActivity under Robolectric and checks its timing by counting handshake requests in
 * the server log. It then follows whichever activity the app started, using TestSupport.next. The
 * update and error cases swap the handshake setting in the shared store before the launch and put
 * the original back afterwards. The main looper stays paused, so each wait advances it explicitly.
 */
package lorvivan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import lorvivan.activity.LaunchActivity;
import lorvivan.activity.SignActivity;
import lorvivan.lib.Lang;

import static lorvivan.TestSupport.dialog;
import static lorvivan.TestSupport.dialogMessage;
import static lorvivan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1/S1 start: the splash, the handshake after 500 ms, the update dialog, and sign-in when no user is stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The log is shared for the whole JVM, so this counts every handshake POST so far; the tests
     * compare against a count taken before they start, not against zero.
     */
    private static long handshakes() {
        return TestSupport.log().stream().filter(l -> l.contains("POST /admins/public/handshake")).count();
    }

    @Test
    public void splashThenHandshakeThenSignIn() throws Exception {
        long before = handshakes();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView version = launch.findViewById(408636);
        // Only the end of the text is checked, and it must match VERSION_NAME 2.0.6 from the ostad
        // BuildConfig.
        assertTrue(String.valueOf(version.getText()), version.getText().toString().endsWith("نسخه 2.0.6"));
        // the white box above the version text holds the logo
        ImageView logo = (ImageView) ((ViewGroup) ((ViewGroup) version.getParent()).getChildAt(0)).getChildAt(0);
        // This compares the resource the drawable was created from, not its pixels.
        assertEquals(R.mipmap.logo_wide, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // nothing is asked before half a second has passed on the phone's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The real sleep gives an early request time to reach the log on the server's thread; 400
        // ms of looper time stays below the 500 ms delay, so the count must not change yet.
        Thread.sleep(300);
        assertEquals(before, handshakes());
        // waitFor advances the looper in 50 ms steps, so the remaining 100 ms passes and exactly
        // one more handshake must appear.
        waitFor(() -> handshakes() == before + 1, "no handshake after 500 ms");
        // The lambda can't assign a local variable, so a one-element array holds the activity it
        // builds.
        Activity[] next = new Activity[1];
        // next() is called inside the wait and its result is kept, because a second call returns a
        // later started activity or null.
        waitFor(() -> (next[0] = TestSupport.next()) != null, "nothing opened after the handshake");
        assertTrue(next[0] instanceof SignActivity);
    }

    /** A handshake answer without data shows the error dialog, whose retry asks again and goes on. */
    @Test
    public void handshakeWithoutDataShowsTheErrorThenRetries() {
        JsonElement original = TestSupport.store().setting("handshake");
        // JsonNull makes the handshake answer carry no data.
        TestSupport.store().setSetting("handshake", JsonNull.INSTANCE);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitFor(() -> dialog() != null && dialog().isShowing(), "no error after a handshake without data");
        assertEquals(Lang.PROMPT_ERROR.toString(), dialogMessage());
        // The setting is restored before the retry click, so the second handshake gets data and
        // the app goes on to sign-in.
        TestSupport.store().setSetting("handshake", original);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = TestSupport.next()) != null, "retry did not go on");
        assertTrue(next[0] instanceof SignActivity);
    }

    /** Shows the update dialog for a server version above 206, then clicks its neutral button. */
    private LaunchActivity update(boolean force, String button) {
        JsonElement original = TestSupport.store().setting("handshake");
        // deepCopy leaves the stored original untouched, so restoring it brings back exactly the
        // earlier answer.
        JsonObject newer = original.getAsJsonObject().deepCopy();
        for (String app : new String[]{"customer", "specialist"}) {
            // 207 is above this build's VERSION_CODE of 206. Both app keys are set so the dialog
            // shows in either flavor.
            newer.addProperty(app + "_app_version", 207);
            newer.addProperty(app + "_is_force", force);
        }
        TestSupport.store().setSetting("handshake", newer);
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            waitFor(() -> dialog() != null && dialog().isShowing(), "no update dialog");
            assertEquals("نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید.", dialogMessage());
            assertEquals(button, String.valueOf(dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText()));
            dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // This gives the effects of the click time to run on the looper before the caller
            // checks for finishing or a next activity.
            TestSupport.idle(100);
            return launch;
        } finally {
            TestSupport.store().setSetting("handshake", original);
        }
    }

    @Test
    public void forcedUpdateExits() {
        LaunchActivity launch = update(true, "خروج");
        assertTrue(launch.isFinishing());
        // Waits 300 ms so that a late start would have time to show; none may come.
        TestSupport.idle(300);
        assertNull(TestSupport.next());
    }

    @Test
    public void optionalUpdateSkipsToSignIn() {
        LaunchActivity launch = update(false, "صرف نظر");
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = TestSupport.next()) != null, "skip did not go on");
        assertTrue(next[0] instanceof SignActivity);
        // Unlike the forced case, the launch screen stays open after the skip.
        assertTrue(!launch.isFinishing());
    }
}
