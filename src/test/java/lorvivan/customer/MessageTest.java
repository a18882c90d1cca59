package lorvivan.customer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvivan.R;
import lorvivan.activity.MainActivity;
import lorvivan.activity.MessageActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.UserInstance;
import lorvivan.model.Message;
import lorvivan.model.User;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static org.junit.Assert.*;

/** C15: the inbox lists the messages with the welcome text and marks them read in the user. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void inboxListsMessagesWithTheWelcomeAndMarksThemRead() {
        MainActivity home = HomeTest.home();
        // As the server's profile counts them.
        User user = UserInstance.getUser(home);
        user.setNew_messages(2);
        UserInstance.setUser(user, home);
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
        assertEquals(0, UserInstance.getUser(inbox).getNew_messages());
        waitFor(() -> dot.getVisibility() == View.GONE, "home still shows unread messages");
    }
}
