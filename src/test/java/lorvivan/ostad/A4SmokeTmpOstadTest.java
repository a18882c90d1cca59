package lorvivan.ostad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lorvivan.TestSupport;
import lorvivan.activity.*;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class A4SmokeTmpOstadTest {
    @Test
    public void flows() throws Exception {
        TestSupport.base();
        android.content.Context c = RuntimeEnvironment.getApplication();
        ActivityController<SignActivity> s = Robolectric.buildActivity(SignActivity.class).setup();
        s.get().login(System.getProperty("a4.user", "ostad1"), System.getProperty("a4.pass", "1234"));
        TestSupport.waitFor(() -> s.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s.get()).getResultCode());
        ActivityController<DashboardActivity> d = Robolectric.buildActivity(DashboardActivity.class).setup();
        TestSupport.idle(2000);
        LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(BaseActivity.UPDATE));
        TestSupport.idle(2000);
        System.out.println("A4 ostad " + UserInstance.getUser(c).getSpecialist_id() + " price " + UserInstance.getUser(c).getSpecialist_price());
    }
}
