/*
 * Robolectric test of the specialist side of an order, driven through the dashboard by the visible
 * text of its pages, rows and dialogs. Each test makes a customer, a place and an order, then
 * signs in as specialist sp1. The first test applies with a price, has the customer accept, marks
 * arrival and finishes with a price. It then checks the stored order, the home income and the
 * done-orders log. The second test declines the request instead. Loading is asynchronous, so every
 * wait on the screen polls through waitFor.
 */
package lorvivan.ostad;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lorvivan.TestSupport;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.LogActivity;
import lorvivan.lib.BaseActivity;

import static lorvivan.TestSupport.store;
import static lorvivan.TestSupport.waitFor;
import static lorvivan.ostad.Screen.*;
import static org.junit.Assert.*;

/** S4-S6 (and the done-orders log of S7): a customer's order from new request to finished work. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    @After
    public void closeScreens() {
        // JUnit runs this after each test, pass or fail, so screens opened by one test do not
        // carry into the next.
        close();
    }

    @Test
    public void orderGoesFromNewRequestToFinishedWork() {
        String customer = customer(), place = place(), id = order(customer, place);
        // Read before any work, so the home page can later be expected to show this plus the
        // finished price of 300000.
        double income = store().find("specialists", "specialist_id", "sp1").get("specialist_income").getAsDouble();
        DashboardActivity dashboard = signIn("ostad1");
        View root = root(dashboard);

        click(root, "پیشنهادات");
        waitFor(() -> row(page(root, "پیشنهادات"), place) != null, "new request not listed");
        click(row(page(root, "پیشنهادات"), place), "ارسال درخواست");
        AlertDialog apply = dialog(dashboard);
        // A first send with no price typed must keep the dialog open and raise the toast checked
        // below.
        send(apply);
        assertTrue("an empty price is not sent", apply.isShowing());
        assertEquals("لطفا مبلغ را وارد کنید", ShadowToast.getTextOfLatestToast());
        type(apply, "250000");
        send(apply);
        click(root, "سفارشات");
        waitFor(() -> row(page(root, "سفارشات"), "مبلغ پیشنهادی شما: 250000 تومان") != null, "application not listed");
        // Once applied for, the request is expected to leave the new-requests page.
        assertNull(row(page(root, "پیشنهادات"), place));

        // The customer accepts sp1's application directly on the server, outside the dashboard.
        post(customer, "/reserves/user/acceptApplication", "{\"reserve_id\":\"" + id + "\",\"specialist_id\":\"sp1\"}");
        // The local PUSH broadcast makes the dashboard react as if a push message had arrived, so
        // it can pick up the acceptance.
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent(BaseActivity.PUSH));
        click(root, "قطعی ها");
        waitFor(() -> row(page(root, "قطعی ها"), place) != null, "confirmed order not listed");
        click(row(page(root, "قطعی ها"), place), "به محل رسیدم");
        send(dialog(dashboard));
        // The finish button on the row is the sign that the arrival was recorded.
        waitFor(() -> text(row(page(root, "قطعی ها"), place), "پایان کار") != null, "arrival not shown");
        click(row(page(root, "قطعی ها"), place), "پایان کار");
        AlertDialog finish = dialog(dashboard);
        type(finish, "300000");
        // Ticks the first checkbox in the finish dialog; the order is then expected to be stored
        // with PriceStatus cash.
        all(finish.getWindow().getDecorView(), v -> v instanceof CheckBox).get(0).performClick();
        send(finish);
        waitFor(() -> row(page(root, "قطعی ها"), place) == null, "still listed as confirmed");

        JsonObject done = store().find("orders", "reserve_id", id);
        assertEquals(300000, done.get("price").getAsDouble(), 0);
        assertEquals("cash", done.get("PriceStatus").getAsString());
        click(root, "خانه");
        waitFor(() -> text(root, dashboard.formatPrice(income + 300000) + " تومان") != null, "income not shown");
        click(root, "مشاهده");
        LogActivity log = (LogActivity) next();
        assertEquals(LogActivity.Type.LOG, log.type);
        waitFor(() -> row(root(log), place) != null, "done order not in the log");
        // The log shows the price with thousands grouping, 300000 as 300,000.
        assertNotNull(text(row(root(log), place), "قیمت محاسبه شده برای سفارش: 300,000 تومان"));
    }

    @Test
    public void declinedRequestLeavesTheNewList() {
        String place = place(), id = order(customer(), place);
        DashboardActivity dashboard = signIn("ostad1");
        // The page view is looked up once and reused by every poll below.
        View list = page(root(dashboard), "پیشنهادات");
        click(root(dashboard), "پیشنهادات");
        waitFor(() -> row(list, place) != null, "new request not listed");
        click(row(list, place), "رد درخواست");
        send(dialog(dashboard));
        waitFor(() -> row(list, place) == null, "declined request still listed");
        // The decline records sp1 in declined_by, and no application is left for the order.
        assertTrue(store().find("orders", "reserve_id", id).get("declined_by").toString().contains("sp1"));
        assertNull(store().find("applications", "reserve_id", id));
    }
}
