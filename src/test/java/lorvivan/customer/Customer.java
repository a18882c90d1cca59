package lorvivan.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lorvivan.TestSupport;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseView;
import lorvivan.model.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test plumbing of the customer screens: a signed-in customer of its own, orders put straight into
 * the stand-in's store, and finding and tapping views as a person would.
 */
final class Customer {

    private Customer() {
    }

    /** A new customer with wallet credit and one address, signed in (token and user in prefs). */
    static JsonObject signIn() {
        JsonObject doc = JsonParser.parseString("{\"wallet\": 500000, \"is_banned\": 0, \"addresses\": [{\"address_id\": \"h"
                + UUID.randomUUID() + "\", \"title\": \"خانه\", \"city\": \"رشت\", \"neighbourhood\": \"گلسار\", \"address_description\": \"بلوار گیلان، پلاک ۴\", \"address_lat\": \"37.3\", \"address_long\": \"49.62\"}]}").getAsJsonObject();
        doc.addProperty("phone_number", "0935" + (1000000 + (int) (Math.random() * 8999999)));
        doc.addProperty("token", "t" + UUID.randomUUID());
        JsonObject saved = TestSupport.store().insert("users", "user_id", doc);
        UserInstance.setToken(saved.get("token").getAsString(), RuntimeEnvironment.getApplication());
        UserInstance.setUser(new Gson().fromJson(saved, User.class), RuntimeEnvironment.getApplication());
        return saved;
    }

    /** An order of the customer for plumbing (c1/s11) in the given state, at the first address. */
    static JsonObject order(JsonObject customer, int status, double price) {
        JsonObject order = new JsonObject();
        order.addProperty("user_id", customer.get("user_id").getAsString());
        order.addProperty("category_id", "c1");
        order.addProperty("sub_category_id", "s11");
        order.addProperty("sub_category_name", "لوله کشی");
        order.addProperty("reserve_status", status);
        if (status >= 20) order.addProperty("specialist_id", "sp1");
        if (price > 0) order.addProperty("price", price);
        order.add("reserve_time", JsonParser.parseString("{\"date\": \"2030-01-02\", \"time_start\": \"08:00:00\", \"time_end\": \"12:00:00\"}"));
        order.add("reserve_address", customer.getAsJsonArray("addresses").get(0));
        order.addProperty("create_date", "2030-01-01 10:00:00");
        order.add("declined_by", new JsonArray());
        return TestSupport.store().insert("orders", "reserve_id", order);
    }

    /** The order as the store holds it now. */
    static JsonObject order(JsonObject order) {
        return TestSupport.store().find("orders", "reserve_id", order.get("reserve_id").getAsString());
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The part of the screen (a child of its BaseView) that holds view. */
    static View part(View view) {
        while (!(view.getParent() instanceof BaseView)) view = (View) view.getParent();
        return view;
    }

    /** The first text view under root whose text (or, when empty, hint) starts with text; null if none. */
    static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class))
            if (view.getText().toString().trim().startsWith(text)
                    || view.getText().length() == 0 && String.valueOf(view.getHint()).startsWith(text)) return view;
        return null;
    }

    static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text view holding text, then lets the screen settle. */
    static void click(Activity activity, String text) {
        TextView view = text(activity, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        TestSupport.idle(100);
    }

    /** Lets the screen run for millis, drawn every frame as on the phone (sliding panels move only while drawn). */
    static void frames(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 20) {
            screen.draw(new Canvas(bitmap));
            TestSupport.idle(20);
        }
    }

    /** The intent the app handed to the phone last (or null), taking it off the list. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
