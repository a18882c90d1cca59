/*
 * Tests the customer's profile as the server keeps it. It covers edits made in ProfileActivity,
 * opened from the home screen, and an avatar picked from the home drawer. Each test signs in,
 * opens the home and drives the UI with Home.tap. It then reads the user row back from the test
 * store with server() and compares it with what UserInstance holds and what the screen shows. The
 * avatar test also rebuilds the launch and home screens to check that the picture comes back from
 * the server.
 */
package lorvivan.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import lorvivan.R;
import lorvivan.activity.LaunchActivity;
import lorvivan.activity.MainActivity;
import lorvivan.activity.ProfileActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.oracle.Rest;
import lorvivan.model.User;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C14: the profile form and the drawer's avatar, kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads the user row from the store again by the customer's id. The object signIn returned
     * keeps only the values from sign-in time.
     */
    private static JsonObject server(JsonObject customer) {
        return store().find("users", "user_id", customer.get("user_id").getAsString());
    }

    @Test
    public void profileEditIsSavedAndTheHomeShowsIt() {
        JsonObject customer = Customer.signIn();
        MainActivity home = HomeTest.open();
        Home.tap(home.getWindow().getDecorView(), "ویرایش حساب کاربری");
        ProfileActivity profile = (ProfileActivity) next();
        View root = profile.getWindow().getDecorView();
        ((EditText) root.findViewById(1798180)).setText("مریم احمدی");
        Home.tap(Home.image(root, R.drawable.ic_birthdate));
        // The saved 1370/5/12 shows that wheel index 2 is the year, index 1 the month and index 0
        // the day.
        List<NumberPicker> wheels = all(dialog().getWindow().getDecorView(), NumberPicker.class);
        wheels.get(2).setValue(1370);
        wheels.get(1).setValue(5);
        wheels.get(0).setValue(12);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Home.tap(root, "مرد");
        Home.tap(root, "ثبت ویرایش");
        waitFor(profile::isFinishing, "profile stayed open");

        JsonObject saved = server(customer).getAsJsonObject("profile");
        assertEquals("مریم احمدی", saved.get("name").getAsString());
        // The birthday is stored as year/month/day with no zero padding.
        assertEquals("1370/5/12", saved.get("birthday").getAsString());
        assertEquals("male", saved.get("sex").getAsString());
        assertEquals("مریم احمدی", UserInstance.getUser(home).getProfile().getName());
        // The home screen must show the new name without being reopened.
        waitFor(() -> Customer.text(home, "مریم احمدی") != null, "home shows the old name");
    }

    @Test
    public void avatarPickedInTheDrawerIsUploadedAndComesBackAfterARestart() throws Exception {
        JsonObject customer = Customer.signIn();
        MainActivity home = HomeTest.open();
        Home.tap(Home.image(home.getWindow().getDecorView(), R.drawable.ic_camera));
        // Tapping the camera icon must start a content picker, and started() returns that intent.
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(home.getCacheDir(), "picked.png");
        // An 8 by 8 RGB PNG written to the cache serves as the picked file. Its bytes are kept to
        // compare with the uploaded copy.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // Hands the file back to the home as the picker's successful result.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> server(customer).has("avatar"), "the avatar was not set");
        String avatar = server(customer).get("avatar").getAsString();
        // Downloads from the address that Rest.route builds for the stored avatar value, and the
        // result must match the picked bytes exactly.
        try (InputStream in = new URL(Rest.route(avatar)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        waitFor(() -> avatar.equals(UserInstance.getUser(home).getAvatar()), "the avatar was not stored");

        // A restart with the user as it was before: the start loads it again from the server.
        UserInstance.setUser(new com.google.gson.Gson().fromJson(customer, User.class), home);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Home.awaitStarted gives the intent the launch screen started, and MainActivity is built
        // from it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, Home.awaitStarted()).setup().get();
        assertEquals(avatar, UserInstance.getUser(home).getAvatar());
        // The first circular image view in the new home is the one checked for the avatar.
        ImageView shown = all(again.getWindow().getDecorView(), CircleImageView.class).get(0);
        // The downloaded picture replaces the placeholder.
        waitFor(() -> shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), "the avatar is not shown");
    }
}
