package lorvivan.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorvivan.R;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.MainActivity;
import lorvivan.activity.SignActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C19 support, certificates and the exit snackbar; C20 logout. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void supportDialsAndCertificatesOpenTheBrowser() {
        MainActivity home = HomeTest.home();
        View root = home.getWindow().getDecorView();
        Home.tap(root, "تماس با پشتیبانی");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Home.handshake().getInformation().getSupport(), dial.getDataString());
        Home.tap(Home.image(root, R.mipmap.enamad));
        assertEquals("https://enamad.ir/DomainListForMIMT?se=shop.example", started().getDataString());
        Home.tap(Home.image(root, R.mipmap.kasb));
        assertEquals("https://ecunion.ir/landing/2390/business", started().getDataString());
    }

    @Test
    public void backShowsTheExitSnackAndBackAgainWhileItShowsDoesNothing() {
        MainActivity home = HomeTest.home();
        home.onBackPressed();
        idle(300);
        assertEquals(1, snacks(home));
        View shown = all(home.getWindow().getDecorView(), Snackbar.SnackbarLayout.class).get(0);
        home.onBackPressed();
        idle(300);
        assertEquals(1, snacks(home));
        assertSame(shown, all(home.getWindow().getDecorView(), Snackbar.SnackbarLayout.class).get(0));
        assertFalse(home.isFinishing());
    }

    private static int snacks(MainActivity home) {
        return all(home.getWindow().getDecorView(), Snackbar.SnackbarLayout.class).size();
    }

    @Test
    public void logoutAfterConfirmClearsTheUserAndReturnsToSignIn() {
        Home.signIn(Home.SEED_PHONE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent opened = Home.awaitStarted();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Home.tap(home.getWindow().getDecorView(), "خروج از حساب کاربری");
        assertFalse(home.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing, "home stayed open");
        assertTrue(UserInstance.isEmpty(home));
        assertEquals(BaseActivity.RESULT_EXIT, shadowOf(home).getResultCode());

        shadowOf(launch).receiveResult(opened, BaseActivity.RESULT_EXIT, null);
        assertEquals(SignActivity.class.getName(), Home.awaitStarted().getComponent().getClassName());
    }
}
