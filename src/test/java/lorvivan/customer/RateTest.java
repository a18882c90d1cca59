package lorvivan.customer;

import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorvivan.TestSupport;
import lorvivan.activity.OrderActivity;
import lorvivan.activity.RateActivity;
import lorvivan.model.Order;

import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;

/**
 * C12: rating a paid order from its row; the rating needs both stars and words.
 */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Test
    public void ratingIsStored() {
        JsonObject order = Customer.order(Customer.signIn(), Order.STATE_REQUEST_PAYED, 120000);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        TestSupport.waitFor(() -> text(orders, "ثبت نظر") != null, "nothing to rate");
        click(orders, "ثبت نظر");
        RateActivity rate = (RateActivity) TestSupport.next();
        all(rate.getWindow().getDecorView(), EditText.class).get(0).setText("خوب بود");
        click(rate, "ارسال");
        assertEquals("نظر خود را با ثبت امتیاز و نوشتن متن منتشر کنید", ShadowToast.getTextOfLatestToast());
        all(rate.getWindow().getDecorView(), RatingBar.class).get(0).setRating(4);
        click(rate, "ارسال");

        TestSupport.waitFor(rate::isFinishing, "rating not sent");
        JsonObject stored = TestSupport.store().find("rates", "reserve_id", order.get("reserve_id").getAsString());
        assertEquals(4, stored.get("rate").getAsDouble(), 0);
        assertEquals("خوب بود", stored.get("comment").getAsString());
        TestSupport.waitFor(() -> text(orders, "تکمیل شده") != null, "not shown as rated");
    }
}
