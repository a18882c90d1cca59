package lorvivan.customer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorvivan.activity.MainActivity;
import lorvivan.activity.ShareActivity;

import static lorvivan.TestSupport.next;
import static lorvivan.customer.Customer.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C17: the invite screen shows the user's credit and sends the invite text to a chosen app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void inviteScreenShowsCreditAndSendsTheInviteToTheChosenApp() {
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
        // The seed customer has earned 20,000 toman.
        assertNotNull(Customer.text(share, "20,000 تومان"));
        Home.tap(share.getWindow().getDecorView(), "پیام رسان");
        Intent sent = started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.messenger.Send", sent.getComponent().getClassName());
        assertEquals(Home.handshake().getInformation().getShare_text() + "\n\nhttps://app.example/thisGil/introduce.html?id=u1",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
