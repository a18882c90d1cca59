/*
 * Tests paying a finished order through the bill screen, FactorActivity. pay() waits for the pay
 * action on the orders list and returns the bill screen it opens, and voucher() types a code and
 * taps the apply button. The tests then check the price shown, whether the bill says it will pay
 * from credit or through the bank gateway, and the stored order state and wallet. In the credit
 * case the wallet is lowered and the order becomes paid. In the gateway case PaymentActivity takes
 * over and both are left as they were.
 */
package lorvivan.customer;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lorvivan.TestSupport;
import lorvivan.activity.FactorActivity;
import lorvivan.activity.OrderActivity;
import lorvivan.activity.PaymentActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.model.Order;

import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * C11: paying a finished order from its row: a voucher lowers the price, credit that covers it
 * pays at once, otherwise the gateway (a billing stand-in) leaves the payment unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Opens the orders, taps pay on the only order and returns the bill screen. */
    private static FactorActivity pay(OrderActivity orders) {
        // The pay action shows only once the seeded order has loaded into the list.
        TestSupport.waitFor(() -> text(orders, "پرداخت") != null, "nothing to pay");
        click(orders, "پرداخت");
        // Returns the activity that the pay tap started.
        return (FactorActivity) TestSupport.next();
    }

    private static void voucher(FactorActivity factor, String code) {
        // The first EditText and the first floating button on the bill are the voucher field and
        // its apply button.
        all(factor.getWindow().getDecorView(), EditText.class).get(0).setText(code);
        all(factor.getWindow().getDecorView(), FloatingActionButton.class).get(0).performClick();
        // Lets the voucher request start. Callers still wait for its visible result.
        TestSupport.idle(100);
    }

    @Test
    public void voucherThenPaidFromCreditShowsPaid() {
        JsonObject customer = Customer.signIn();
        // A done order priced at 100000 is what the bill is expected to show as 100,000.
        JsonObject order = Customer.order(customer, Order.STATE_REQUEST_DONE, 100000);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        FactorActivity factor = pay(orders);
        assertNotNull(text(factor, "100,000 تومان"));
        TestSupport.idle(100);
        // The bill ends where the pay bar begins.
        assertEquals(Customer.part(text(factor, "تایید و انتقال به صفحه پرداخت")).getTop(),
                Customer.part(text(factor, "100,000 تومان")).getBottom());
        voucher(factor, "OFF20");
        // OFF20 must show a 20,000 discount on the 100,000 price.
        TestSupport.waitFor(() -> text(factor, "20,000 تومان") != null, "voucher not applied");
        click(factor, "تایید و انتقال به صفحه پرداخت");

        TestSupport.waitFor(factor::isFinishing, "not paid");
        assertEquals(Order.STATE_REQUEST_PAYED, Customer.order(order).get("reserve_status").getAsInt());
        // The wallet goes from 500000, the balance the gateway test leaves untouched, to 420000
        // after paying 80000. The store and the user cached on the device must agree.
        assertEquals(420000, TestSupport.store().find("users", "user_id", customer.get("user_id").getAsString()).get("wallet").getAsDouble(), 0);
        assertEquals(420000, UserInstance.getUser(factor).getWallet(), 0);
        TestSupport.waitFor(() -> text(orders, "پرداخت شده") != null, "not shown as paid");
    }

    /** The bill says whether the credit covers the price less the voucher; a refused code changes nothing. */
    @Test
    public void voucherDecidesBetweenCreditAndGateway() {
        JsonObject order = Customer.order(Customer.signIn(), Order.STATE_REQUEST_DONE, 510000);
        // The bill reads the order from AppInstance, so it is set before the activity is built and
        // the orders list is skipped.
        AppInstance.getInstance().setOrder(new Gson().fromJson(order, Order.class));
        FactorActivity factor = Robolectric.buildActivity(FactorActivity.class).setup().get();
        // The price of 510000 is above the 500000 wallet, so at first the bill offers the bank
        // gateway.
        assertNotNull(text(factor, "پرداخت از درگاه بانکی"));
        voucher(factor, "OLD");
        TestSupport.waitFor(() -> TestSupport.dialog() != null && TestSupport.dialog().isShowing(), "inactive voucher taken");
        // The code OLD is refused in a dialog, and the discount stays at 0.
        assertEquals("کد تخفیف وارد شده معتبر نیست", TestSupport.dialogMessage());
        TestSupport.dialog().dismiss();
        assertNotNull(text(factor, "0 تومان"));
        voucher(factor, "WELCOME");
        // WELCOME takes off 50,000, leaving 460000, which the 500000 credit covers. The bill then
        // switches to paying from credit.
        TestSupport.waitFor(() -> text(factor, "50,000 تومان") != null, "voucher not applied");
        assertNotNull(text(factor, "پرداخت از اعتبار انجام خواهد شد"));
        // Pressing the apply button again drops the voucher, so the bill goes back to the gateway
        // and a zero discount.
        all(factor.getWindow().getDecorView(), FloatingActionButton.class).get(0).performClick();
        assertNotNull(text(factor, "پرداخت از درگاه بانکی"));
        assertNotNull(text(factor, "0 تومان"));
    }

    @Test
    public void gatewayPaymentStaysUnpaid() {
        JsonObject customer = Customer.signIn();
        // The price of 900000 is above the 500000 wallet, so paying goes through the gateway and
        // the wallet stays unchanged.
        JsonObject order = Customer.order(customer, Order.STATE_REQUEST_DONE, 900000);
        FactorActivity factor = pay(Robolectric.buildActivity(OrderActivity.class).setup().get());
        click(factor, "تایید و انتقال به صفحه پرداخت");
        TestSupport.waitFor(factor::isFinishing, "no payment");

        // Robolectric does not launch the activities that are started, so PaymentActivity is built
        // from the intent the bill started.
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, Customer.started()).setup();
        assertEquals(Intent.ACTION_VIEW, Customer.started().getAction()); // the gateway in the browser
        // Pausing and resuming acts as the return from the browser, after which the screen must
        // say the payment failed.
        controller.pause().resume();
        TestSupport.waitFor(() -> text(controller.get(), "پرداخت انجام نشد") != null, "no outcome shown");
        // The order stays done and the wallet keeps its 500000.
        assertEquals(Order.STATE_REQUEST_DONE, Customer.order(order).get("reserve_status").getAsInt());
        assertEquals(500000, TestSupport.store().find("users", "user_id", customer.get("user_id").getAsString()).get("wallet").getAsDouble(), 0);
    }
}
