/*
 * Drives the specialist dashboard through the Screen helpers after signing in as ostad1. It checks
 * the home page's figures against the store's records, follows the credit top-up into the payment
 * screen, and tests back-button handling, reloads on the UPDATE and PUSH broadcasts, and logout
 * back to sign-in. Views are found by their shown text and tapped as a user would, with waitFor
 * polling for asynchronous loads. closeScreens ends every screen a test opened, so it stops
 * reacting to broadcasts sent in later tests.
 */
package lorvivan.ostad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.PaymentActivity;
import lorvivan.activity.SignActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.Lang;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.view.custom.MaterialRatingBar;

import static lorvivan.TestSupport.store;
import static lorvivan.TestSupport.waitFor;
import static lorvivan.ostad.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** S3 the dashboard and its home page, S9 logout. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @After
    public void closeScreens() {
        close();
    }

    @Test
    public void homeShowsTheSpecialistAndDialsSupport() {
        JsonObject sp1 = store().find("specialists", "specialist_id", "sp1");
        // Reviews are filtered from the rates table, so the expected count and average follow the
        // seeded data rather than fixed numbers.
        List<JsonObject> reviews = store().findAll("rates", r -> "sp1".equals(r.get("specialist_id").getAsString()));
        DashboardActivity dashboard = signIn("ostad1");
        View root = root(dashboard);
        assertNotNull(text(root, "رضا احمدی"));
        assertNotNull(text(root, "از " + reviews.size() + " نظر"));
        // The expected rating is the plain mean of the review scores, or 0 when there are none.
        // The check allows a difference of up to 0.1.
        double rating = reviews.stream().mapToDouble(r -> r.get("rate").getAsDouble()).average().orElse(0);
        assertEquals(rating, ((MaterialRatingBar) all(root, v -> v instanceof MaterialRatingBar).get(0)).getRating(), 0.1);
        // The view with id income must show the record's specialist_price, and the wallet view its
        // specialist_income. Each is formatted by the activity's own formatPrice and followed by
        // the currency suffix.
        assertEquals(dashboard.formatPrice(sp1.get("specialist_price").getAsDouble()) + " تومان", ((TextView) root.findViewById(R.id.income)).getText().toString());
        assertEquals(dashboard.formatPrice(sp1.get("specialist_income").getAsDouble()) + " تومان", ((TextView) root.findViewById(R.id.wallet)).getText().toString());
        click(root, "تماس با پشتیبانی");
        // getNextStartedActivity removes the intent it returns, so the dial intent is consumed
        // here.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:02188776644"), dial.getData());
    }

    @Test
    public void creditChargeGoesToTheGatewayAndStaysUnpaid() {
        DashboardActivity dashboard = signIn("ostad1");
        View root = root(dashboard);
        click(root, "+ افزایش اعتبار");
        ((AppEditText) all(root, v -> v instanceof AppEditText && v.isShown()).get(0)).setText("123456");
        click(root, "پرداخت آنلاین");
        // Creating the payment is asynchronous, so the test waits until the dashboard has started
        // the next screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "gateway not opened");
        // The has() check skips payments without a specialist_id, so the lookup only matches this
        // specialist's top-up of 123456.
        JsonObject payment = store().find("payments", p -> "sp1".equals(p.has("specialist_id") ? p.get("specialist_id").getAsString() : null)
                && p.get("price").getAsDouble() == 123456);
        assertEquals("SP-Wallet", payment.get("payment_type").getAsString());
        // The intent the dashboard started is consumed and used to build the payment screen as the
        // phone would.
        ActivityController<PaymentActivity> gateway = open(PaymentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The payment screen must send the user on to the payment record's stored link.
        assertEquals(payment.get("link").getAsString(), shadowOf(gateway.get()).getNextStartedActivity().getDataString());
        // Pausing and resuming mimics coming back from that link. With nothing paid, the screen
        // must report failure and the record's paid flag must stay 0.
        gateway.pause().resume();
        waitFor(() -> text(root(gateway.get()), "پرداخت انجام نشد") != null, "outcome not shown");
        assertEquals("0", store().find("payments", "payment_id", payment.get("payment_id").getAsString()).get("paid").getAsString());
    }

    @Test
    public void backReturnsToTheHomePageThenAsksToExit() {
        DashboardActivity dashboard = signIn("ostad1");
        View root = root(dashboard);
        // The pager is read directly so that its page index can be checked after each tap and back
        // press.
        ViewPager pager = (ViewPager) all(root, v -> v instanceof ViewPager).get(0);
        click(root, "پیشنهادات");
        assertEquals(2, pager.getCurrentItem());
        // From a page other than home (index 3 here), back returns to home without showing the
        // exit message.
        dashboard.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        assertNull(text(root, Lang.EXIT.toString()));
        // On the home page, back shows the exit message. A further back while it is shown must
        // leave the same view up and must not finish the activity.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View snack = text(root, Lang.EXIT.toString());
        assertNotNull(snack);
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("back again while it shows does nothing", snack, text(root, Lang.EXIT.toString()));
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void updateAndPushReloadTheSpecialistAndThePages() {
        DashboardActivity dashboard = signIn("ostad1");
        View root = root(dashboard);
        double credit = store().find("specialists", "specialist_id", "sp1").get("specialist_price").getAsDouble();
        try {
            // The price is changed in the store only for this check and restored in finally. That
            // way later tests still see the seeded credit even if the wait fails.
            store().update("specialists", "specialist_id", "sp1", d -> d.addProperty("specialist_price", 777000));
            // The UPDATE broadcast must make the dashboard reload the specialist. The new 777000
            // must reach both the shown text, grouped with a comma, and the stored user.
            LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent(BaseActivity.UPDATE));
            waitFor(() -> text(root, "777,000 تومان") != null, "credit not reloaded");
            assertEquals(777000, UserInstance.getUser(dashboard).getSpecialist_price(), 0);
        } finally {
            store().update("specialists", "specialist_id", "sp1", d -> d.addProperty("specialist_price", credit));
        }
        click(root, "پیشنهادات");
        // A new customer orders at an address no other order has. Finding that address on the
        // suggestions page therefore proves the PUSH broadcast reloaded the page.
        String place = place();
        order(customer(), place);
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent(BaseActivity.PUSH));
        waitFor(() -> row(page(root, "پیشنهادات"), place) != null, "new request not shown after the push");
    }

    @Test
    public void logoutReturnsToSignIn() {
        DashboardActivity dashboard = signIn("ostad1");
        // The exit button is found by its drawable. Confirming its dialog must finish the
        // dashboard and clear the stored user.
        tap(button(root(dashboard), R.drawable.drawer_exit_white));
        send(dialog(dashboard));
        assertTrue(dashboard.isFinishing());
        assertTrue(UserInstance.isEmpty(dashboard));
        // The dashboard's result is handed by hand to the launch screen from the last sign-in,
        // because Robolectric does not deliver activity results itself. The launch screen then
        // opens sign-in.
        shadowOf(launch).receiveResult(dashboard.getIntent(), shadowOf(dashboard).getResultCode(), null);
        Activity sign = next();
        assertTrue(sign instanceof SignActivity);
    }
}
