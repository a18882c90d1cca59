package lorvivan.customer;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import lorvivan.TestSupport;
import lorvivan.instance.UserInstance;
import lorvivan.model.Handshake;
import lorvivan.model.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test plumbing of the home screen and what it opens: a signed-in customer as SignActivity and
 * LaunchActivity leave it (token, user, handshake stored), and tapping what a person sees.
 */
final class Home {

    /** The seed customer: three messages, one of them read. */
    static final String SEED_PHONE = "09121234567";

    private Home() {
    }

    /** Signs the customer with this phone in: a fresh token on the server and in the prefs. */
    static User signIn(String phone) {
        String token = UUID.randomUUID().toString();
        TestSupport.store().update("users", "phone_number", phone, d -> d.addProperty("token", token));
        Application app = RuntimeEnvironment.getApplication();
        User user = new Gson().fromJson(TestSupport.store().find("users", "phone_number", phone), User.class);
        UserInstance.setToken(token, app);
        UserInstance.setUser(user, app);
        UserInstance.setHandshake(handshake(), app);
        return user;
    }

    static Handshake handshake() {
        return new Gson().fromJson(TestSupport.store().setting("handshake"), Handshake.class);
    }

    /** The image view showing this drawable resource, or null. */
    static ImageView image(View root, int resId) {
        for (ImageView view : Customer.all(root, ImageView.class))
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == resId) return view;
        return null;
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Waits for the next intent the app hands to the phone. */
    static Intent awaitStarted() {
        Intent[] intent = {null};
        TestSupport.waitFor(() -> (intent[0] = Customer.started()) != null, "nothing was started");
        return intent[0];
    }

    /** Taps the first view inside container that takes taps (a card's cover, a slide's...). */
    static void tapInside(View container) {
        for (View view : Customer.all(container, View.class))
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        throw new AssertionError("nothing to tap");
    }

    /** Taps what shows exactly this text. */
    static void tap(View root, String text) {
        for (TextView view : Customer.all(root, TextView.class))
            if (text.equals(String.valueOf(view.getText()))) {
                tap(view);
                return;
            }
        throw new AssertionError("no view shows " + text);
    }
}
