/*
 * Hands MessagingService a new token, opens AboutActivity, and checks both the server's record and
 * the /setToken lines in the log. With a signed-in user, the token must land on the user's or
 * specialist's record, and UserInstance must keep it as the old token; opening a second screen
 * must send nothing. Without sign-in, no request may go out and the token must stay pending.
 */
package lorvivan;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import lorvivan.activity.AboutActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.fcm.MessagingService;

import static lorvivan.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B2: a new push token reaches the server with the next screen, once, for a signed-in user only. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void newTokenIsSentOnceWithTheNextScreen() {
        JsonObject me = signIn(app);
        String token = newToken();
        openScreen();
        // The flavor picks the collection and id key, the same way TestSupport.signIn inserted the
        // record.
        String collection = Application.isOstad() ? "specialists" : "users";
        String id = Application.isOstad() ? "specialist_id" : "user_id";
        waitFor(() -> store().find(collection, id, me.get(id).getAsString()).has("push_token"), "token not sent");
        assertEquals(token, store().find(collection, id, me.get(id).getAsString()).get("push_token").getAsString());
        // Only after the sent token is recorded as the old one can the next screen's lack of a
        // resend be judged.
        waitFor(() -> token.equals(UserInstance.getPushToken(app).getOldToken()), "token not kept as sent");
        long sent = requests();
        openScreen();
        idle(300);
        // Any change in the count means the unchanged token went out a second time.
        assertEquals("an unchanged token is sent again", sent, requests());
    }

    @Test
    public void tokenWaitsForASignedInUser() {
        newToken();
        long sent = requests();
        openScreen();
        idle(300);
        assertEquals(sent, requests());
        // hasUpdate stays true, so the token is still waiting for a later screen with a signed-in
        // user.
        assertTrue(UserInstance.getPushToken(app).hasUpdate());
    }

    /** Firebase hands the app a new token. */
    private static String newToken() {
        // A random token differs from any earlier test's, so a match at the server can't come from
        // a leftover.
        String token = UUID.randomUUID().toString();
        Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);
        return token;
    }

    private static void openScreen() {
        Robolectric.buildActivity(AboutActivity.class).setup();
    }

    private static long requests() {
        return log().stream().filter(line -> line.contains("/setToken")).count();
    }
}
