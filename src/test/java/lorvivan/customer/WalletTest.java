/*
 * Robolectric test of the wallet screen. It signs a customer in, inserts a paid Wallet payment of
 * 100000 for them into the test store, and opens TransactionActivity to check the row, its success
 * label and the balance text. It then expands the charge panel, checks that an empty amount is
 * refused with an error on the field, submits 200000 and waits until an unpaid Wallet payment
 * appears in the store. Last, it builds PaymentActivity from the last started intent and checks
 * that the unpaid outcome leaves the stored wallet at 500000.
 */
package lorvivan.customer;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lorvivan.TestSupport;
import lorvivan.activity.PaymentActivity;
import lorvivan.activity.TransactionActivity;
import lorvivan.lib.ui.AppSliding;
import stub.Store;

import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * C13: the wallet lists the customer's transactions, and its charge panel starts a gateway
 * payment, which the billing stand-in leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void transactionsListedAndChargeGoesToTheGateway() {
        JsonObject customer = Customer.signIn();
        String userId = customer.get("user_id").getAsString();
        JsonObject charge = new JsonObject();
        charge.addProperty("payment_type", "Wallet");
        charge.addProperty("amount", 100000);
        charge.addProperty("price", 100000);
        // paid is the string "1", the form the later store query tests with Store.matches, so this
        // row counts as settled and cannot be mistaken for the charge the panel creates.
        charge.addProperty("paid", "1");
        charge.addProperty("payment_date", "2030-01-01 10:00:00");
        charge.addProperty("user_id", userId);
        TestSupport.store().insert("payments", "payment_id", charge);
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        TestSupport.waitFor(() -> text(activity, "افزایش اعتبار:  100,000 تومان") != null, "transaction not listed");
        assertNotNull(text(activity, "موفق"));
        assertNotNull(text(activity, "اعتبار شما  500,000  تومان"));

        AppSliding panel = all(activity.getWindow().getDecorView(), AppSliding.class).get(0);
        ((View) TestSupport.find(activity.getWindow().getDecorView(), "افزایش اعتبار").getParent()).performClick();
        Customer.frames(activity, 500);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        EditText amount = all(activity.getWindow().getDecorView(), EditText.class).get(0);
        // The field has not been filled yet, so this first attempt must be refused, and the error
        // is read from the EditText.
        click(activity, "پرداخت آنلاین");
        assertEquals("مبلغ وارد شده صحیح نیست.", String.valueOf(amount.getError()));
        amount.setText("200000");
        click(activity, "پرداخت آنلاین");

        // Only a Wallet payment for this user whose paid is not "1" matches, so the row inserted
        // above cannot end the wait.
        TestSupport.waitFor(() -> TestSupport.store().find("payments", p -> Store.matches(p, "user_id", userId)
                && Store.matches(p, "payment_type", "Wallet") && !Store.matches(p, "paid", "1")) != null, "no charge");
        Customer.frames(activity, 500);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState()); // only the panel closes
        assertFalse(activity.isFinishing());
        // Customer.started() gives the last started intent; it builds PaymentActivity here and is
        // checked to be an ACTION_VIEW intent.
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, Customer.started()).setup();
        assertEquals(Intent.ACTION_VIEW, Customer.started().getAction());
        // The pause and resume stand for the person coming back from the gateway; the outcome text
        // is awaited after them.
        payment.pause().resume();
        TestSupport.waitFor(() -> text(payment.get(), "پرداخت انجام نشد") != null, "no outcome shown");
        // The unpaid charge must leave the balance untouched, and delta 0 makes the comparison
        // exact.
        assertEquals(500000, TestSupport.store().find("users", "user_id", userId).get("wallet").getAsDouble(), 0);
    }
}
