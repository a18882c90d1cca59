/*
 * Walks the specialist sign-in end to end. The launch screen opens SignActivity, the test types
 * the credentials and clicks the button, then feeds the OK result back to launch by hand. Launch
 * then either opens the dashboard with user, token, rates and services stored, or, for an inactive
 * account, shows a ban dialog. Clicking that dialog's neutral button finishes launch.
 */
package lorvivan.ostad;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorvivan.TestSupport;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.SignActivity;
import lorvivan.instance.UserInstance;

import static lorvivan.TestSupport.dialog;
import static lorvivan.TestSupport.dialogMessage;
import static lorvivan.TestSupport.find;
import static lorvivan.TestSupport.store;
import static lorvivan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1/S2: username and password on SignView, then the launch screen loads the specialist and rates and opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SpecialistSignInTest {

    /**
     * Kept so that tests can check what the launch screen stored and whether it finished.
     */
    private LaunchActivity launch;

    /** Types the username and password into SignView, clicks its button, and hands the result back to the launch screen. */
    private SignActivity signIn(String username) {
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Activity[] next = new Activity[1];
        // The assignment inside the condition keeps the latest TestSupport.next() result, and
        // waitFor retries while it is null.
        waitFor(() -> (next[0] = TestSupport.next()) != null, "sign-in not opened");
        SignActivity sign = (SignActivity) next[0];
        View root = sign.getWindow().getDecorView();
        ((TextView) find(root, "نام کاربری")).setText(username);
        ((TextView) find(root, "رمز عبور")).setText("1234");
        find(root, "ورود به داشبرد").performClick();
        waitFor(sign::isFinishing, "sign-in not finished");
        // The sign-in must finish with RESULT_OK. That result is then delivered to launch by hand,
        // because Robolectric does not route it.
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        shadowOf(launch).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        return sign;
    }

    @Test
    public void loginOpensDashboard() {
        SignActivity sign = signIn("ostad1");
        // The token UserInstance keeps must be the one the store holds for sp1.
        assertEquals(store().find("specialists", "specialist_id", "sp1").get("token").getAsString(), UserInstance.getToken(sign));
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = TestSupport.next()) != null, "dashboard not opened");
        assertTrue(next[0] instanceof DashboardActivity);
        assertEquals("sp1", UserInstance.getUser(sign).getSpecialist_id());
        assertNotNull(UserInstance.getRates(launch));
        // Exactly two services are expected for this account.
        assertEquals(2, UserInstance.getServices(sign).length);
    }

    /** An inactive specialist (ostad3) is blocked with the ban dialog, whose exit closes the app. */
    @Test
    public void inactiveSpecialistBlocked() {
        signIn("ostad3");
        waitFor(() -> dialog() != null && dialog().isShowing(), "no ban dialog");
        assertEquals("دسترسی حساب شما محدود شده است، در صورت نیاز با پشتیبانی تماس حاصل نمایید.", dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle(100);
        assertTrue(launch.isFinishing());
        // After the ban dialog's exit, no further screen may be started.
        assertNull(TestSupport.next());
    }
}
