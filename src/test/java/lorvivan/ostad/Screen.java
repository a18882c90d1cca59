package lorvivan.ostad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import lorvivan.TestSupport;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.SignActivity;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.view.dashboard.ListView;

import static lorvivan.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The specialist tests' plumbing: signing in through the app, finding what a person sees on the
 * screen, and the customer's side through the stand-in's endpoints.
 */
final class Screen {

    /** The launch screen of the last sign-in; the screens it opened hand their results to it. */
    static LaunchActivity launch;
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screen() {
    }

    /** Launch, sign in as username/1234, back to launch, which opens the dashboard (returned). */
    static DashboardActivity signIn(String username) {
        launch = open(LaunchActivity.class, null).get();
        SignActivity sign = (SignActivity) next();
        sign.login(username, "1234");
        waitFor(sign::isFinishing, "sign-in not finished");
        shadowOf(launch).receiveResult(sign.getIntent(), Activity.RESULT_OK, null);
        return (DashboardActivity) next();
    }

    /** Builds the screen as the phone would; close() ends it after the test. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /** The screen the app opens next. */
    static Activity next() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null, "no screen opened");
        Intent intent = app.getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the screens the test opened, so that they no longer answer the app's broadcasts in the
     * tests after it.
     */
    static void close() {
        for (ActivityController<?> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
                // already ended by the app
            }
        }
        OPENED.clear();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static List<View> all(View root, Predicate<View> test) {
        List<View> out = new ArrayList<>();
        if (test.test(root)) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(all(((ViewGroup) root).getChildAt(i), test));
        return out;
    }

    /** The shown view with exactly this text, else one containing it; null if none. */
    static TextView text(View root, String text) {
        List<View> found = all(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** Taps the text (or the nearest parent that takes taps). */
    static void click(View root, String text) {
        TextView view = text(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        tap(view);
    }

    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        TestSupport.idle(100);
    }

    /** The toolbar button showing the drawable. */
    static AppButton button(View root, int drawable) {
        for (View v : all(root, v -> v instanceof ImageView && v.getParent() instanceof AppButton))
            if (shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) return (AppButton) v.getParent();
        throw new AssertionError("no button " + drawable);
    }

    /** The dashboard page titled so. */
    static View page(View root, String title) {
        for (View v : all(root, v -> v instanceof ListView)) if (text(v, title) != null) return v;
        throw new AssertionError("no page " + title);
    }

    /** The row of a list under root that shows the text, scrolled into view; null if none. */
    static View row(View root, String text) {
        for (View v : all(root, v -> v instanceof RecyclerView)) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                TestSupport.idle(20);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && text(holder.itemView, text) != null) return holder.itemView;
            }
        }
        return null;
    }

    /** The dialog the screen shows last (screens of other tests may still show theirs). */
    static AlertDialog dialog(Activity owner) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context instanceof ContextWrapper && context != owner) context = ((ContextWrapper) context).getBaseContext();
            if (context == owner && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no dialog shown");
    }

    /** Types into the dialog's price box. */
    static void type(AlertDialog dialog, String text) {
        ((AppEditText) all(dialog.getWindow().getDecorView(), v -> v instanceof AppEditText).get(0)).setText(text);
    }

    static void send(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    /** A new customer, known to the stand-in by the token returned. */
    static String customer() {
        JsonObject user = new JsonObject();
        String token = "customer-" + TestSupport.store().newId();
        user.addProperty("phone_number", "0912" + (1000000 + (int) (Math.random() * 8999999)));
        user.addProperty("username", "مشتری");
        user.addProperty("wallet", 0);
        user.addProperty("token", token);
        TestSupport.store().insert("users", "user_id", user);
        return token;
    }

    /** POSTs JSON to the stand-in as the token's owner; the answer (fails on an error status). */
    static JsonObject post(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.base() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) throw new AssertionError(path + " -> " + status + " " + text);
                return JsonParser.parseString(text).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The customer orders plumbing (s11, category c1) at the place (an address text of the test's
     * own); returns its reserve_id. Each order gets its own day, so the slots never fill up.
     */
    static String order(String token, String place) {
        LocalDate day = LocalDate.now().plusDays(3 + Integer.parseInt(TestSupport.store().newId()) % 1000);
        return post(token, "/reserves/user/create", "{\"sub_category_id\":\"s11\",\"reserve_time\":{\"date\":\"" + day
                + "\",\"time_start\":\"08:00:00\",\"time_end\":\"12:00:00\"},\"reserve_address\":{\"address_description\":\""
                + place + "\",\"address_lat\":\"35.7\",\"address_long\":\"51.4\"}}").getAsJsonObject("data").get("reserve_id").getAsString();
    }

    /** An address text no other order has. */
    static String place() {
        return "کوچه " + TestSupport.store().newId();
    }
}
