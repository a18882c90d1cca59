/*
 * Tests RequestDialog's price parsing and Adaptor.actions without any server round trip. The
 * dialog helper stores a minimal user for sp1, so a DashboardActivity can be built directly, then
 * types into the dialog's price box. Its finish flag picks the proposed-price entry or the
 * final-price entry with its cash checkbox. Adaptor.actions is fed hand-built orders, and each
 * order's list, reserve status and applied flag decide which actions a row offers.
 */
package lorvivan.ostad;

import android.widget.CheckBox;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import lorvivan.activity.DashboardActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.adaptor.Adaptor.Action;
import lorvivan.instance.UserInstance;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.model.Order;
import lorvivan.model.User;
import lorvivan.view.custom.RequestDialog;

import static lorvivan.ostad.Screen.all;
import static lorvivan.ostad.Screen.open;
import static org.junit.Assert.*;

/** The rules the specialist's order rows rest on: the price entry and what each list offers. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @After
    public void closeScreens() {
        Screen.close();
    }

    private static RequestDialog dialog(boolean finish, String typed) {
        // A minimal stored user with zero credit and income lets the dashboard open without a
        // sign-in.
        UserInstance.setUser(new Gson().fromJson("{\"specialist_id\":\"sp1\",\"specialist_price\":0,\"specialist_income\":0,"
                + "\"specialist_description\":{\"first_name\":\"رضا\"}}", User.class), RuntimeEnvironment.getApplication());
        RequestDialog dialog = new RequestDialog(open(DashboardActivity.class, null).get(), finish);
        ((AppEditText) all(dialog, v -> v instanceof AppEditText).get(0)).setText(typed);
        return dialog;
    }

    @Test
    public void proposedPriceIsSentAsWrittenAndNothingWhenEmpty() {
        // With finish false, an empty box gives null. Any other text, digits in any script and
        // words included, comes back unchanged.
        assertNull(dialog(false, "").getPrice());
        RequestDialog apply = dialog(false, "۲۵۰ هزار");
        assertEquals("۲۵۰ هزار", apply.getPrice());
        assertEquals("credit", apply.getType());
        assertTrue(all(apply, v -> v instanceof CheckBox).isEmpty());
    }

    @Test
    public void finalPriceKeepsOnlyDigitsAsANumberAndTheCashBoxPicksTheMethod() {
        // With finish true, only the digits survive, as ASCII: both the grouped Latin text and the
        // Persian-digit input give 300000. Text with no digit gives null.
        assertEquals("300000", dialog(true, "300,000 تومان").getPrice());
        RequestDialog finish = dialog(true, "۳۰۰۰۰۰");
        assertEquals("300000", finish.getPrice());
        assertEquals("credit", finish.getType());
        // Clicking the first checkbox switches the payment type from the default credit to cash.
        all(finish, v -> v instanceof CheckBox).get(0).performClick();
        assertEquals("cash", finish.getType());
        assertNull(dialog(true, "قیمت").getPrice());
    }

    private static Order order(Integer list, int state, int applied) {
        Order order = new Order();
        order.setApply_type(list);
        order.setReserve_status(state);
        order.setIs_applied(applied);
        return order;
    }

    @Test
    public void eachListOffersWhatTheOrderStateAllows() {
        // A fresh suggestion offers apply and decline, and an accepted one, suggested or applied,
        // offers nothing. For final orders, an assigned one offers reached, an arrived one finish,
        // and a done one nothing.
        assertEquals(Arrays.asList(Action.APPLY, Action.DECLINE), Adaptor.actions(order(Order.APPLY_TYPE_SUGGEST, Order.STATE_REQUEST_REGISTER, Order.APPLY_NONE), true));
        assertEquals(Collections.emptyList(), Adaptor.actions(order(Order.APPLY_TYPE_SUGGEST, Order.STATE_REQUEST_ACCEPTED, Order.APPLY_EXIST), true));
        assertEquals(Collections.emptyList(), Adaptor.actions(order(Order.APPLY_TYPE_APPLIED, Order.STATE_REQUEST_ACCEPTED, Order.APPLY_EXIST), true));
        assertEquals(Collections.singletonList(Action.REACHED), Adaptor.actions(order(Order.APPLY_TYPE_FINAL, Order.STATE_REQUEST_ASSIGNED, Order.APPLY_EXIST), true));
        assertEquals(Collections.singletonList(Action.FINISH), Adaptor.actions(order(Order.APPLY_TYPE_FINAL, Order.STATE_REQUEST_ARRIVED, Order.APPLY_EXIST), true));
        assertEquals(Collections.emptyList(), Adaptor.actions(order(Order.APPLY_TYPE_FINAL, Order.STATE_REQUEST_DONE, Order.APPLY_EXIST), true));
        // a done order in the log comes from no dashboard list
        assertEquals(Collections.emptyList(), Adaptor.actions(order(null, Order.STATE_REQUEST_ARRIVED, Order.APPLY_EXIST), true));
    }
}
