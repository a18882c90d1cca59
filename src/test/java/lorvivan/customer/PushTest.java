/*
 * Tests the Firebase messaging service. receive() builds MessagingService and hands it a data-only
 * RemoteMessage, as Firebase would. A message with a title, a message and a type posts one
 * notification that opens LaunchActivity and makes an open home refresh its message badge, which
 * badge() finds by walking the view tree. A message missing any one of those keys posts no
 * notification and sends no PUSH broadcast.
 */
package lorvivan.customer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvivan.R;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.MainActivity;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.fcm.MessagingService;
import lorvivan.lib.ui.AppButton;

import static lorvivan.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1: a data message from Firebase notifies and refreshes the open home's message badge. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageNotifiesAndRefreshesHomeBadge() {
        Context app = RuntimeEnvironment.getApplication();
        JsonObject me = signIn(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge appears once startup has loaded the count, and the seeded count for this
        // customer is 2.
        waitFor(() -> badge(home.getWindow().getDecorView()) != null, "no badge");
        assertEquals("2", badge(home.getWindow().getDecorView()));
        JsonObject message = new JsonObject();
        message.addProperty("audience", "customer");
        message.addProperty("to", me.get("user_id").getAsString());
        message.addProperty("title", "سفارش");
        // The new message for this customer is stored before the push, so the refresh the push
        // causes can count it.
        store().insert("messages", "message_id", message);

        receive(data("app_title", "سفارش", "app_message", "کاردان پیدا شد", "app_type", "order"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One data message must produce exactly one notification.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("سفارش", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("کاردان پیدا شد", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel id is the app's package name.
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12+ refuses a PendingIntent without a mutability flag (Robolectric doesn't check).
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The server marked the two it handed out for the first count read: the new one alone counts.
        waitFor(() -> "1".equals(badge(home.getWindow().getDecorView())), "badge not refreshed");
    }

    @Test
    public void messageMissingAKeyDoesNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver count broadcasts, because an inner class
        // can only capture effectively final locals.
        int[] pushes = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushes[0]++;
            }
        }, new IntentFilter(BaseActivity.PUSH));
        // Each call leaves out one of the three keys in turn: first the title, then the message,
        // then the type.
        receive(data("app_message", "m", "app_type", "t"));
        receive(data("app_title", "t", "app_type", "t"));
        receive(data("app_title", "t", "app_message", "m"));
        // Idles so that any queued broadcast would be delivered before the count is read.
        idle(200);
        assertEquals(0, pushes[0]);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Reads the arguments two at a time, as a key and then its value, so the count must be
        // even. With an odd count, reading the last key's value throws.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /** As Firebase hands a data message to the app's service. */
    private static void receive(Map<String, String> data) {
        // A new service is made for each message and created through Robolectric, so its create
        // step runs first.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // The builder needs a target address. The data map is the whole payload, with no
        // notification part.
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com").setData(data).build());
    }

    /** The count on a message button of the screen, or null while none shows one. */
    private static String badge(View view) {
        // Depth-first search. Inside an AppButton, the first visible TextView child with non-empty
        // text is the badge. Other groups are searched in child order and the first match wins,
        // while leaf views give null.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (view instanceof AppButton && child instanceof TextView && child.getVisibility() == View.VISIBLE
                        && ((TextView) child).length() > 0) return ((TextView) child).getText().toString();
                String found = badge(child);
                if (found != null) return found;
            }
        return null;
    }
}
