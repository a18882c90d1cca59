/*
 * Exercises the customer's orders list and the actions each order row offers. Each screen test
 * seeds one order in the test store for a newly signed-in customer and opens OrderActivity. It
 * waits for that single row, then drives a dialog or a follow-up activity from the row. Afterwards
 * it checks both the stored order and the state the row shows. whatEachStateOffers instead calls
 * Adaptor.actions directly on bare Order objects to fix the action list for each state.
 */
package lorvivan.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorvivan.TestSupport;
import lorvivan.activity.LogActivity;
import lorvivan.activity.OrderActivity;
import lorvivan.activity.RateActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.model.Order;
import lorvivan.model.User;

import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * C10, C12: the orders screen lists the customer's orders; from an order's row it is cancelled
 * with a reason, a specialist's application is accepted, and a paid order is rated; what each
 * state offers.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Waits until the list holds exactly one row. Every test seeds a single order, so a missing or
     * extra row ends in a timeout.
     */
    private static OrderActivity open() {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = all(activity.getWindow().getDecorView(), RecyclerView.class).get(0);
        TestSupport.waitFor(() -> list.getChildCount() == 1, "order not listed");
        return activity;
    }

    @Test
    public void cancelWithReason() {
        // Seeds an order with the given state and a price of 0 for the customer who just signed
        // in.
        JsonObject order = Customer.order(Customer.signIn(), Order.STATE_REQUEST_REGISTER, 0);
        OrderActivity activity = open();
        click(activity, "لغو سفارش");
        AlertDialog dialog = TestSupport.dialog();
        // Confirming before a reason is picked is refused with a toast. The same dialog's button
        // is pressed again below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("لطفا دلیل لغو سفارش را مشخص کنید", ShadowToast.getTextOfLatestToast());
        ((View) text(dialog.getWindow().getDecorView(), "مشکل برطرف شد").getParent()).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(() -> text(activity, "لغو شده") != null, "not shown as cancelled");
        // Customer.order(order) reads the stored order again, so these checks see the server state
        // rather than the seeded copy.
        assertEquals(Order.STATE_REQUEST_DECLINED, Customer.order(order).get("reserve_status").getAsInt());
        assertEquals("مشکل برطرف شد", Customer.order(order).get("reason").getAsString());
        // A declined order no longer offers the cancel action.
        assertNull(text(activity, "لغو سفارش"));
    }

    @Test
    public void acceptAnApplicationThenReadTheSpecialistsReviews() {
        JsonObject order = Customer.order(Customer.signIn(), Order.STATE_REQUEST_REGISTER, 0);
        JsonObject application = new JsonObject();
        application.addProperty("reserve_id", order.get("reserve_id").getAsString());
        application.addProperty("specialist_id", "sp1");
        application.addProperty("apply_price", "250000");
        // The application from sp1 at 250000 is inserted before the screen opens, so the
        // applications dialog lists it.
        TestSupport.store().insert("applications", "application_id", application);
        OrderActivity activity = open();

        click(activity, "درخواست های کاردان ها");
        TestSupport.waitFor(() -> TestSupport.dialog().getListView() != null, "no applications");
        // Each item shows the specialist's name and then the price grouped by thousands, so 250000
        // shows as 250,000.
        assertEquals("رضا احمدی  -  250,000 تومان", TestSupport.dialog().getListView().getAdapter().getItem(0));
        // Picking the only application and confirming assigns sp1 to the order, and the row then
        // shows the assigned state.
        TestSupport.dialog().getListView().performItemClick(null, 0, 0);
        TestSupport.idle(100);
        TestSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(activity, "ارجاع شده") != null, "not shown as assigned");
        assertEquals("sp1", Customer.order(order).get("specialist_id").getAsString());

        click(activity, "نظرات کاردان");
        LogActivity log = (LogActivity) TestSupport.next();
        // The reviews action opens the log screen in rates mode, which must list the specialist's
        // seeded review.
        assertEquals(LogActivity.Type.RATES, log.type);
        TestSupport.waitFor(() -> text(log, "کار بسیار تمیز و سریع انجام شد.") != null, "no reviews");
    }

    /**
     * Builds an order with only a state, a price and, optionally, an empty specialist. Returns the
     * action names that Adaptor.actions gives for it with false as the second argument, for
     * example [CANCEL, REVIEWS].
     */
    private static String offers(int state, double price, boolean specialist) {
        Order order = new Order();
        order.setReserve_status(state);
        order.setPrice(price);
        if (specialist) order.setSpecialist_info(new User());
        return Adaptor.actions(order, false).toString();
    }

    @Test
    public void whatEachStateOffers() {
        // Before a specialist is assigned, the row offers cancel and applications. Once one is
        // assigned, reviews take the place of applications.
        assertEquals("[CANCEL, APPLICATIONS]", offers(Order.STATE_REQUEST_REGISTER, 0, false));
        assertEquals("[CANCEL, APPLICATIONS]", offers(Order.STATE_REQUEST_ACCEPTED, 0, false));
        assertEquals("[CANCEL, REVIEWS]", offers(Order.STATE_REQUEST_ASSIGNED, 0, true));
        assertEquals("[CANCEL, REVIEWS]", offers(Order.STATE_REQUEST_ARRIVED, 0, true));
        // A done order priced 90000 offers payment, while the same order priced 0 offers only
        // reviews.
        assertEquals("[PAY, REVIEWS]", offers(Order.STATE_REQUEST_DONE, 90000, true));
        assertEquals("[REVIEWS]", offers(Order.STATE_REQUEST_DONE, 0, true));
        // A paid order adds rating. A rated order keeps only reviews, and a declined order offers
        // nothing.
        assertEquals("[RATE, REVIEWS]", offers(Order.STATE_REQUEST_PAYED, 90000, true));
        assertEquals("[REVIEWS]", offers(Order.STATE_REQUEST_RATED, 90000, true));
        assertEquals("[]", offers(Order.STATE_REQUEST_DECLINED, 0, true));
    }

    /** C12: rating a paid order from its row; it needs both stars and words. */
    @Test
    public void ratingIsStored() {
        JsonObject order = Customer.order(Customer.signIn(), Order.STATE_REQUEST_PAYED, 120000);
        OrderActivity orders = open();
        click(orders, "ثبت نظر");
        RateActivity rate = (RateActivity) TestSupport.next();
        // The first EditText on the rating screen is the comment field.
        EditText comment = all(rate.getWindow().getDecorView(), EditText.class).get(0);
        comment.setText("خوب بود");
        // Sending words with no stars is refused; the toast is checked after the layout assertion.
        click(rate, "ارسال");
        // The form ends where the send bar begins.
        assertEquals(Customer.part(text(rate, "ارسال")).getTop(), Customer.part(comment).getBottom());
        assertEquals("نظر خود را با ثبت امتیاز و نوشتن متن منتشر کنید", ShadowToast.getTextOfLatestToast());
        all(rate.getWindow().getDecorView(), RatingBar.class).get(0).setRating(4);
        click(rate, "ارسال");

        TestSupport.waitFor(rate::isFinishing, "rating not sent");
        JsonObject stored = TestSupport.store().find("rates", "reserve_id", order.get("reserve_id").getAsString());
        // The stored rate is read as a double and must be exactly 4.
        assertEquals(4, stored.get("rate").getAsDouble(), 0);
        assertEquals("خوب بود", stored.get("comment").getAsString());
        // Once the rating is stored, the order row must switch to the completed state.
        TestSupport.waitFor(() -> text(orders, "تکمیل شده") != null, "not shown as rated");
    }
}
