/*
 * Drives the service order screen through Robolectric as a customer would. A signed-in customer
 * gets a service from the test store, and taps on labelled buttons move the order's pager from
 * page to page. The helpers read the current page and find the time-slot labels and their check
 * boxes, so each test can assert which toast blocks a step and which page it reaches. The full
 * order test then reads the stored order back from the test store and follows on to the orders
 * screen. The form test reads the answers kept in the service's form objects.
 */
package lorvivan.customer;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lorvivan.TestSupport;
import lorvivan.activity.OrderActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.model.Address;
import lorvivan.model.Form;
import lorvivan.model.Service;
import lorvivan.model.User;
import lorvivan.view.ServiceView;

import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * C7: ordering a service, page by page as a person would, and the checks of the order form.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {

    /**
     * Finds the service row whose sub_category_id matches and puts it into the AppInstance
     * singleton before the activity is built, so setup can read it. Then it idles so that startup
     * work settles.
     */
    private ServiceActivity open(String serviceId) {
        JsonObject service = TestSupport.store().find("services", "sub_category_id", serviceId);
        AppInstance.getInstance().setService(new Gson().fromJson(service, Service.class));
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        TestSupport.idle(100);
        return activity;
    }

    /**
     * Reads the pager index of the first ServiceView in the window. The page numbers asserted
     * below are zero-based indexes of that pager.
     */
    private static int page(ServiceActivity activity) {
        return Customer.all(activity.getWindow().getDecorView(), ServiceView.class).get(0).pager.getCurrentItem();
    }

    /** The check box beside a label. */
    private static CheckBox box(TextView label) {
        // Expects the check box to be the second child of the label's parent; any other layout
        // fails with a ClassCastException.
        return (CheckBox) ((ViewGroup) label.getParent()).getChildAt(1);
    }

    /**
     * Collects, in view order, every TextView whose text starts with the time-slot prefix. The
     * first one is the immediate slot, which the order test skips.
     */
    private static List<TextView> slots(ServiceActivity activity) {
        return Customer.all(activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().startsWith("بازه زمانی: بین ساعت")).collect(Collectors.toList());
    }

    @Test
    public void orderWithAnswersSlotAndAddressAppearsInOrders() {
        JsonObject customer = Customer.signIn();
        ServiceActivity activity = open("s12");
        // An address added meanwhile (the address screen's UPDATE) shows on the address page.
        User user = UserInstance.getUser(activity);
        // Copies the first address through a JSON round trip, so renaming the copy leaves the
        // original as it was. The user then holds two addresses.
        Address office = new Gson().fromJson(new Gson().toJson(user.getAddresses()[0]), Address.class);
        office.setTitle("دفتر");
        user.setAddresses(new Address[]{user.getAddresses()[0], office});
        UserInstance.setUser(user, activity);
        // After the UPDATE broadcast and idling, the new title must show on the screen that is
        // already open.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(BaseActivity.UPDATE));
        TestSupport.idle(100);
        assertNotNull(text(activity, "دفتر"));

        click(activity, "ثبت سفارش");
        click(activity, "برقی");
        click(activity, "ادامه");
        ((EditText) text(activity, "متن توضیحات")).setText("آب گرم نمی شود");
        click(activity, "ادامه");
        // The choice page is index 1 and the free-text page index 2, so two continues land on
        // index 3, the time page.
        assertEquals(3, page(activity));
        // Slots load asynchronously. Waiting for more than one means there is at least one slot
        // after the immediate first.
        TestSupport.waitFor(() -> slots(activity).size() > 1, "no time slots");
        click(activity, "ادامه");
        // Continuing with no slot chosen must be refused with a toast asking for a time.
        assertEquals("لطفا زمان سفارش خود را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        // The first free seed slot after the immediate one (other tests may have filled some).
        TextView slot = slots(activity).stream().skip(1).filter(t -> box(t).isEnabled()).findFirst().get();
        box(slot).performClick();
        // One continue passes the time page and the next passes the page after it, reaching index
        // 5, the submit page.
        click(activity, "ادامه");
        click(activity, "ادامه");
        assertEquals(5, page(activity));
        click(activity, "ثبت نهایی درخواست");
        // Submitting before the terms box is ticked is refused with its own toast.
        assertEquals("لطفا قوانین و مقررات را تایید کنید", ShadowToast.getTextOfLatestToast());
        box(text(activity, "مشاهده و تایید قوانین و مقررات")).performClick();
        click(activity, "ثبت نهایی درخواست");

        // The activity finishing is taken as the sign that the order was sent.
        TestSupport.waitFor(activity::isFinishing, "order not sent");
        // Finds the stored order by the signed-in customer's user_id, since the test does not know
        // its id.
        JsonObject order = TestSupport.store().find("orders", o -> customer.get("user_id").getAsString().equals(o.get("user_id").getAsString()));
        assertEquals("[\"برقی\"]", order.getAsJsonArray("reserve_problems").get(0).getAsJsonObject().get("results").toString());
        assertEquals("آب گرم نمی شود", order.getAsJsonArray("reserve_problems").get(1).getAsJsonObject().getAsJsonArray("results").get(0).getAsString());
        JsonObject time = order.getAsJsonObject("reserve_time");
        // The chosen slot comes after the immediate one, so its date is later than today. ISO
        // dates compare correctly as strings.
        assertTrue(time.get("date").getAsString().compareTo(LocalDate.now().toString()) > 0);
        // Only the first two characters of the stored start and end are compared with the label,
        // so a stored start of 10:00:00 gives 10.
        assertEquals(slot.getText().toString(), "بازه زمانی: بین ساعت " + time.get("time_start").getAsString().substring(0, 2)
                + " - " + time.get("time_end").getAsString().substring(0, 2));
        // The order keeps the first address's title, not the title of the copy added above.
        assertEquals("خانه", order.getAsJsonObject("reserve_address").get("title").getAsString());

        // Submitting opens the orders screen, where the new order must show its service name and
        // registered state.
        OrderActivity orders = (OrderActivity) TestSupport.next();
        TestSupport.waitFor(() -> text(orders, "تعمیر آبگرمکن") != null, "order not listed");
        assertNotNull(text(orders, "ثبت شده"));
    }

    /** A choice question needs an answer (single: only the last one counts); free text may stay empty. */
    @Test
    public void formChecks() {
        Customer.signIn();
        ServiceActivity activity = open("s11");
        // These are the service's own form objects. Clicking options writes into them, so the
        // tests can read their results directly.
        Form[] forms = activity.service.getCategory_from();
        click(activity, "ثبت سفارش");
        click(activity, "ادامه");
        // Continuing with no choice made shows a toast and the pager stays on index 1.
        assertEquals("لطفا یک گزینه را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(activity));
        click(activity, "نشتی لوله");
        click(activity, "گرفتگی لوله");
        // Single choice: the second click replaces the first, so only one result is left.
        assertEquals("[گرفتگی لوله]", Arrays.toString(forms[0].getResults()));
        click(activity, "ادامه");
        // The first continue leaves the single-choice page, and the second is refused on the
        // multi-choice page.
        click(activity, "ادامه");
        assertEquals("لطفا یک یا چند گزینه را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, page(activity));
        click(activity, "آشپزخانه");
        click(activity, "حمام");
        // Multiple choice keeps both options that were clicked.
        assertEquals(2, forms[1].getResults().length);
        click(activity, "ادامه");
        // The empty free-text page at index 3 lets the pager pass, reaching index 4.
        click(activity, "ادامه");
        assertEquals(4, page(activity));
        // An unanswered free-text question leaves its results null, not an empty array.
        assertNull(forms[2].getResults());
    }
}
