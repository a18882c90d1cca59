/*
 * Robolectric tests of BaseActivity's static logout and its intent helpers. The logout test stores
 * a screen size, a user and a token, opens a SignActivity, and then calls logout. It checks that
 * the size survives, the user and token are gone, the introduced flag reads true, and the open
 * screen finishes with RESULT_EXIT. The second test calls intentMap and intentEmail on a
 * SignActivity and reads the started intents back from its shadow.
 */
package lorvivan.lib;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorvivan.TestSupport;
import lorvivan.activity.SignActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.activity.UtilityManager;
import lorvivan.model.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Logout clears the stored user and token but keeps the measured screen size, and closes the open screens with RESULT_EXIT. */
    @Test
    public void logoutKeepsScreenSizeAndClosesScreens() {
        Context context = RuntimeEnvironment.getApplication();
        UtilityManager.setDimen(context, new float[]{720, 1280});
        UserInstance.setUser(new User(), context);
        UserInstance.setToken("token", context);
        // The screen is opened before logout so that there is a live activity for logout to close.
        SignActivity open = Robolectric.buildActivity(SignActivity.class).setup().get();
        BaseActivity.logout(context);
        // Delta 0 makes the float array comparison exact.
        assertArrayEquals(new float[]{720, 1280}, UtilityManager.getDimen(context), 0);
        assertTrue(UserInstance.isEmpty(context));
        assertNull(UserInstance.getToken(context));
        assertTrue(UserInstance.isIntroduced(context));
        TestSupport.waitFor(open::isFinishing, "the open screen was not closed");
        assertEquals(BaseActivity.RESULT_EXIT, shadowOf(open).getResultCode());
    }

    /** The lib's intents: a map at a point, and an email to one recipient. */
    @Test
    public void mapAndEmailIntentsCarryTheirData() {
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        activity.intentMap(35.7, 51.4);
        assertEquals("geo:35.7,51.4", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.intentEmail("help@example.com");
        // The started intent wraps the email under EXTRA_INTENT, as a chooser does, so the
        // recipient array is read from the inner intent.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
