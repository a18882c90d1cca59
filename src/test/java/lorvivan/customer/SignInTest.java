package lorvivan.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import lorvivan.TestSupport;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.MainActivity;
import lorvivan.activity.SignActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.ui.lock.AppLockPager;
import lorvivan.model.User;

import static lorvivan.TestSupport.dialog;
import static lorvivan.TestSupport.dialogMessage;
import static lorvivan.TestSupport.find;
import static lorvivan.TestSupport.store;
import static lorvivan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1-C3: sign-in and registration with the SMS code through SignView, and the start with a stored customer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private LaunchActivity launch;
    private SignActivity sign;

    /** Starts the app with no stored user: the handshake opens the sign-in screen. */
    private void open() {
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = TestSupport.next()) != null, "sign-in not opened");
        sign = (SignActivity) next[0];
    }

    private View root() {
        return sign.getWindow().getDecorView();
    }

    /** Types into the field with the hint on the card of the button, as a person would. */
    private void type(String button, String hint, String text) {
        TextView field = find((View) find(root(), button).getParent(), hint);
        field.setText(text);
    }

    private void click(String button) {
        find(root(), button).performClick();
    }

    /** The codes the stand-in "texted" to the phone so far (its log lines). */
    private static List<String> codes(String phone) {
        return TestSupport.log().stream().filter(l -> l.startsWith("SMS code for " + phone + ": "))
                .map(l -> l.substring(l.length() - 4)).toList();
    }

    /** Waits for the code sent after the first skip ones and returns it. */
    private static String code(String phone, int skip) {
        waitFor(() -> codes(phone).size() > skip, "no SMS code for " + phone);
        return codes(phone).get(skip);
    }

    private void onCodePage() {
        View page = find(root(), "نهایی سازی");
        while (!(page.getParent() instanceof AppLockPager)) page = (View) page.getParent();
        AppLockPager pager = (AppLockPager) page.getParent();
        waitFor(() -> pager.getCurrentItem() == 2, "code page not shown");
    }

    /** Phone 09121234567 (seed customer u1), the code from the stand-in, then the home screen. */
    @Test
    public void loginWithPhoneAndCodeOpensHome() {
        String phone = "09121234567";
        open();
        int before = codes(phone).size();
        type("ورود به حساب کاربری", "شماره موبایل", phone);
        click("ورود به حساب کاربری");
        // the button is off while the request runs (setRefreshing), and on again with the answer
        assertFalse(find(root(), "ورود به حساب کاربری").isEnabled());
        onCodePage();
        assertTrue(find(root(), "ورود به حساب کاربری").isEnabled());
        type("نهایی سازی", "__   __   __   __", code(phone, before));
        click("نهایی سازی");
        waitFor(sign::isFinishing, "sign-in not finished");
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        JsonObject u1 = store().find("users", "user_id", "u1");
        assertEquals(u1.get("token").getAsString(), UserInstance.getToken(sign));
        assertEquals("u1", UserInstance.getUser(sign).getUser_id());
        // back on the launch screen, the stored customer's profile is loaded and the home screen opens
        shadowOf(launch).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = TestSupport.next()) != null, "home not opened");
        assertTrue(next[0] instanceof MainActivity);
    }

    /** A new phone with a name: "no account", the register page, the code, and the new user is stored. */
    @Test
    public void registerWithNameAndPhone() {
        String phone = String.format("0935%07d", System.nanoTime() % 10_000_000L);
        open();
        click("حساب کاربری ندارم");
        type("ثبت نام", "نام و نام خانوادگی", "مریم احمدی");
        type("ثبت نام", "شماره موبایل", phone);
        click("ثبت نام");
        onCodePage();
        type("نهایی سازی", "__   __   __   __", code(phone, 0));
        click("نهایی سازی");
        waitFor(sign::isFinishing, "registration not finished");
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        User user = UserInstance.getUser(sign);
        assertEquals("مریم احمدی", user.getProfile().getName());
        assertEquals(store().find("users", "phone_number", phone).get("user_id").getAsString(), user.getUser_id());
    }

    /** A wrong code is refused with the server's message; resend (after its countdown) sends a new code, which signs in. */
    @Test
    public void wrongCodeRefusedThenResend() {
        String phone = "09121234567";
        open();
        int before = codes(phone).size();
        type("ورود به حساب کاربری", "شماره موبایل", phone);
        click("ورود به حساب کاربری");
        onCodePage();
        String code = code(phone, before);
        type("نهایی سازی", "__   __   __   __", code.equals("1111") ? "2222" : "1111");
        click("نهایی سازی");
        waitFor(() -> dialog() != null && dialog().isShowing(), "no error shown");
        assertEquals("کد تایید وارد شده اشتباه است", dialogMessage());
        assertFalse(sign.isFinishing());
        assertNull(UserInstance.getToken(sign));
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click("ارسال مجدد کد تایید");
        type("نهایی سازی", "__   __   __   __", code(phone, before + 1));
        click("نهایی سازی");
        waitFor(sign::isFinishing, "the resent code did not sign in");
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    /** A stored customer whom the server has banned gets the ban dialog, whose exit closes the app. */
    @Test
    public void bannedCustomerGetsBanDialog() {
        store().update("users", "user_id", "u2", d -> d.addProperty("token", "banned-u2"));
        User stored = new User();
        stored.setUser_id("u2");
        UserInstance.setUser(stored, RuntimeEnvironment.getApplication());
        UserInstance.setToken("banned-u2", RuntimeEnvironment.getApplication());
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> dialog() != null && dialog().isShowing(), "no ban dialog");
        assertEquals("دسترسی حساب شما محدود شده است، در صورت نیاز با پشتیبانی تماس حاصل نمایید.", dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle(100);
        assertTrue(launch.isFinishing());
        assertNull(TestSupport.next());
    }
}
