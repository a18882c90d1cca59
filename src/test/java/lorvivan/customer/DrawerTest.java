/*
 * Checks what the home drawer's rows open. Most tests start from HomeTest.home, which gives the
 * seed customer's home once its news has loaded. They tap a row by its exact text or an image by
 * its drawable, then read the intent handed to the phone with Customer.started. started removes
 * that intent, so each later call sees the next one. The logout and fresh-start checks go through
 * LaunchActivity, which hands on MainActivity's intent. The inbox pull test makes the server
 * answer one path with raw text through a store setting.
 */
package lorvivan.customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import lorvivan.R;
import lorvivan.activity.AboutActivity;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.MainActivity;
import lorvivan.activity.MessageActivity;
import lorvivan.activity.ShareActivity;
import lorvivan.activity.SignActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.model.Handshake;
import lorvivan.model.Message;
import lorvivan.model.User;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home drawer opens: C15 the inbox, C17 the invite screen, C18 about and rules, C19
 * support, certificates and the exit snackbar, C20 logout.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void supportDialsAndCertificatesOpenTheBrowser() {
        MainActivity home = HomeTest.home();
        View root = home.getWindow().getDecorView();
        Home.tap(root, "تماس با پشتیبانی");
        // The support row starts a dialer intent for the handshake's support number.
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Home.handshake().getInformation().getSupport(), dial.getDataString());
        // Each certificate image opens the browser; every tap consumes its own started intent.
        Home.tap(Home.image(root, R.mipmap.enamad));
        assertEquals("https://enamad.ir/DomainListForMIMT?se=shop.example", started().getDataString());
        Home.tap(Home.image(root, R.mipmap.kasb));
        assertEquals("https://ecunion.ir/landing/2390/business", started().getDataString());
    }

    @Test
    public void backShowsTheExitSnackAndBackAgainWhileItShowsDoesNothing() {
        MainActivity home = HomeTest.home();
        home.onBackPressed();
        // The 300 ms idle lets the snackbar show before it is counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        List<Snackbar.SnackbarLayout> shown = all(home.getWindow().getDecorView(), Snackbar.SnackbarLayout.class);
        assertEquals(1, shown.size());
        home.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // The list still holds the same snackbar layout and nothing more, so the second back press
        // neither added a snackbar nor closed the home.
        assertEquals(shown, all(home.getWindow().getDecorView(), Snackbar.SnackbarLayout.class));
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutAfterConfirmClearsTheUserAndReturnsToSignIn() {
        Home.signIn(Home.SEED_PHONE);
        // Launching with a signed-in user hands on MainActivity's intent, which awaitStarted picks
        // up.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent opened = Home.awaitStarted();
        // Home is built from that intent, so its result can later be routed back to the launch
        // screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Home.tap(home.getWindow().getDecorView(), "خروج از حساب کاربری");
        // Tapping logout only asks; nothing is cleared before the confirmation.
        assertFalse(home.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing, "home stayed open");
        assertTrue(UserInstance.isEmpty(home));
        assertEquals(BaseActivity.RESULT_EXIT, shadowOf(home).getResultCode());

        // Handing RESULT_EXIT back to the launch screen makes it start SignActivity.
        shadowOf(launch).receiveResult(opened, BaseActivity.RESULT_EXIT, null);
        assertEquals(SignActivity.class.getName(), Home.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void inboxListsMessagesWithTheWelcomeAndMarksThemRead() {
        MainActivity home = HomeTest.home();
        // As the server's profile counts them.
        User user = UserInstance.getUser(home);
        // Sets the unread count on the user in prefs, as a server profile would, so the drawer
        // badge shows 2.
        user.setNew_messages(2);
        UserInstance.setUser(user, home);
        // The drawer_message image sits inside the button; the button's first TextView is the
        // badge.
        View button = (View) Home.image(home.getWindow().getDecorView(), R.drawable.drawer_message).getParent();
        TextView dot = all(button, TextView.class).get(0);
        waitFor(() -> "2".equals(dot.getText().toString()), "no badge");

        Home.tap(button);
        MessageActivity inbox = (MessageActivity) next();
        Adaptor list = (Adaptor) all(inbox.getWindow().getDecorView(), RecyclerView.class).get(0).getAdapter();
        waitFor(() -> list.getItemCount() > 0, "no messages");
        // The seed customer's three messages, newest first, then the welcome.
        assertEquals(4, list.getItemCount());
        assertEquals("اعتبار هدیه", ((Message) list.getList().get(0)).getTitle());
        assertEquals("خوش آمدید", ((Message) list.getList().get(3)).getTitle());
        // The last entry takes its text from the handshake's welcome message.
        assertEquals(UserInstance.getHandshake(inbox).getInformation().getWelcome(), ((Message) list.getList().get(3)).getText());
        // Opening the inbox resets the cached unread count to 0.
        assertEquals(0, UserInstance.getUser(inbox).getNew_messages());
        waitFor(() -> dot.getVisibility() == View.GONE, "home still shows unread messages");

        // The server marked them read when it handed them out: a fresh start shows no badge.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // A fresh launch fetches the user again, so a badge here would have to come from the
        // server.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, Home.awaitStarted()).setup().get();
        waitFor(() -> HomeTest.list(again, 1).getItemCount() > 0, "news never came");
        assertEquals(0, UserInstance.getUser(again).getNew_messages());
        View badge = all((View) Home.image(again.getWindow().getDecorView(), R.drawable.drawer_message).getParent(), TextView.class).get(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void inviteScreenShowsCreditAndSendsTheInviteToTheChosenApp() {
        // Registers one app that answers ACTION_SEND with text/plain, so the invite screen lists
        // it under the label "پیام رسان" and tapping it sends the invite to that component.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.name = "org.example.messenger.Send";
        messenger.nonLocalizedLabel = "پیام رسان";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        MainActivity home = HomeTest.home();
        Home.tap(home.getWindow().getDecorView(), "کد تخفیف");
        ShareActivity share = (ShareActivity) next();
        // The seed customer has earned 20,000 toman, from 3 invites of which 1 took effect.
        assertNotNull(Customer.text(share, "20,000 تومان"));
        assertEquals("1", counter(share, "دعوت موثر"));
        assertEquals("3", counter(share, "تعداد دعوت"));
        Home.tap(share.getWindow().getDecorView(), "پیام رسان");
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.messenger.Send", sent.getComponent().getClassName());
        // The sent text is the handshake's share text, a blank line, then the invite link carrying
        // the seed customer's id u1.
        assertEquals(Home.handshake().getInformation().getShare_text() + "\n\nhttps://app.example/thisGil/introduce.html?id=u1",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The value shown above the counter's label. */
    private static String counter(ShareActivity share, String label) {
        // The value is the first child of the label's parent.
        return ((TextView) ((ViewGroup) Customer.text(share, label).getParent()).getChildAt(0)).getText().toString();
    }

    private static long inboxRequests() {
        // startsWith counts only POSTs to the inbox path, from any point in the run.
        return log().stream().filter(l -> l.startsWith("POST /messages/user/getAll")).count();
    }

    /** C15: a pull asks for the inbox again; an answer that is no JSON ends the spinner and keeps the list. */
    @Test
    public void inboxPullAsksAgainAndAnUnreadableAnswerEndsTheSpinner() {
        Home.signIn(Home.SEED_PHONE);
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Adaptor list = (Adaptor) all(inbox.getWindow().getDecorView(), RecyclerView.class).get(0).getAdapter();
        waitFor(() -> list.getItemCount() == 4, "no messages");
        AppSwipeRefresh refresh = all(inbox.getWindow().getDecorView(), AppSwipeRefresh.class).get(0);
        waitFor(() -> !refresh.isRefreshing(), "the first load's spinner stays");
        long asked = inboxRequests();
        // From here on the server answers the inbox path with this non-JSON text.
        store().setSetting("raw /messages/user/getAll", new JsonPrimitive("<html>502 Bad Gateway</html>"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> inboxRequests() == asked + 1, "the pull asked nothing");
        waitFor(() -> !refresh.isRefreshing(), "the spinner stays after an unreadable answer");
        // The unreadable answer leaves the four loaded messages in place.
        assertEquals(4, list.getItemCount());
    }

    @Test
    public void aboutAndRulesRowsShowTheHandshakeTexts() {
        MainActivity home = HomeTest.home();
        Handshake information = Home.handshake().getInformation();
        Home.tap(home.getWindow().getDecorView(), "درباره ما");
        AboutActivity about = (AboutActivity) next();
        assertNotNull(Customer.text(about, information.getAbout()));
        // next did not finish the home, so its rules row can still be tapped after the about
        // screen opened.
        Home.tap(home.getWindow().getDecorView(), "قوانین و مقررات");
        AboutActivity rules = (AboutActivity) next();
        assertNotNull(Customer.text(rules, information.getRules()));
    }
}
