/*
 * Signs in as ostad1 and checks that the bell shows an unread marker. It then opens the messages
 * screen from the bell, checks which messages are listed, and launches again to see the marker
 * gone.
 */
package lorvivan.ostad;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.MessageActivity;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.text.AppText;

import static lorvivan.TestSupport.waitFor;
import static lorvivan.ostad.Screen.*;
import static org.junit.Assert.*;

/** S8 the specialist's messages, from the home page's bell; once listed they count as read. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @After
    public void closeScreens() {
        close();
    }

    @Test
    public void bellOpensTheSpecialistsMessagesWhichThenCountAsRead() {
        DashboardActivity dashboard = signIn("ostad1");
        AppButton bell = button(root(dashboard), R.drawable.ic_notifications);
        // The unread marker is any shown AppText inside the bell button. An empty list means no
        // marker.
        assertFalse("unread dot", all(bell, v -> v instanceof AppText && v.isShown()).isEmpty());
        tap(bell);
        View messages = root((MessageActivity) next());
        waitFor(() -> row(messages, "تشویق") != null, "messages not listed");
        assertNotNull(row(messages, "قوانین جدید کاردان ها"));
        assertNotNull(row(messages, "به جمع کاردان های ما خوش آمدید"));
        // A message meant for customers must not appear in the specialist's list.
        assertNull("a customer's message", row(messages, "تخفیف ویژه"));

        // The server marked them read when it handed them out: a fresh start shows no dot.
        open(LaunchActivity.class, null);
        // After the fresh launch, the next screen must be the dashboard itself, and its bell must
        // show no marker.
        AppButton again = button(root((DashboardActivity) next()), R.drawable.ic_notifications);
        assertTrue("unread dot", all(again, v -> v instanceof AppText && v.isShown()).isEmpty());
    }
}
