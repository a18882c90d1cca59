/*
 * Drives the addresses screen and the map screen under Robolectric against TestSupport's store.
 * The first test signs in a fresh customer who has one address and opens CreateAddressActivity. It
 * picks a point on MapActivity, passes the map's result back by hand, saves, edits and deletes,
 * and checks the store's users document after each step. The map tests seed AppInstance's point,
 * then search or simulate a location, and wait until the map's label names the place. The helpers
 * find a form field by its label, read the stored address array, match texts exactly and count
 * static-map requests in the server log.
 */
package lorvivan.customer;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import lorvivan.R;
import lorvivan.TestSupport;
import lorvivan.activity.CreateAddressActivity;
import lorvivan.activity.MapActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.ui.AppButton;

import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C8, C9: the addresses screen adds an address whose point and name come from the map screen
 * (map.ir through the stand-in), edits and deletes it through setAddress.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Finds the view showing label, goes to its parent and returns that parent's second child as
     * an EditText. This assumes each form row holds the label at index 0 and the input at index 1;
     * any other row layout gives a ClassCastException or the wrong field.
     */
    private static EditText field(Activity activity, String label) {
        return (EditText) ((ViewGroup) TestSupport.find(activity.getWindow().getDecorView(), label).getParent()).getChildAt(1);
    }

    /**
     * Reads the user document again on each call, so a waitFor polling it sees the server's later
     * writes.
     */
    private static JsonArray addresses(JsonObject customer) {
        return TestSupport.store().find("users", "user_id", customer.get("user_id").getAsString()).getAsJsonArray("addresses");
    }

    /**
     * Matches the text exactly, unlike Customer.text, which matches a prefix and returns only the
     * first view.
     */
    private static List<TextView> texts(Activity activity, String text) {
        return all(activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> v.getText().toString().equals(text)).collect(Collectors.toList());
    }

    /**
     * Counts static-map requests over the whole log, so callers take a count first and wait for it
     * to grow.
     */
    private static long statics() {
        return TestSupport.log().stream().filter(l -> l.contains("GET /static?")).count();
    }

    @Test
    public void addThroughMapEditAndDelete() {
        JsonObject customer = Customer.signIn();
        // Takes the baseline, so that only the request made by the new form counts.
        long maps = statics();
        CreateAddressActivity activity = Robolectric.buildActivity(CreateAddressActivity.class).setup().get();
        TestSupport.idle(100);
        click(activity, "+ افزودن آدرس");
        // The form's static map picture is asked of map.ir, which the setting sends to the stand-in.
        TestSupport.waitFor(() -> statics() > maps, "no static map asked");

        // The form's first floating action button opens the map screen.
        all(activity.getWindow().getDecorView(), FloatingActionButton.class).get(0).performClick();
        MapActivity map = (MapActivity) TestSupport.next();
        TestSupport.waitFor(() -> text(map, "آدرس: : رشت، شهرداری، میدان شهرداری رشت") != null, "place not named");
        click(map, "انتخاب آدرس");
        assertTrue(map.isFinishing());
        // The two activities are built separately, so the map's result code and intent are handed
        // to the addresses screen by hand. That is what fills the title field checked below.
        shadowOf(activity).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String named = "آدرس: : رشت، شهرداری، میدان شهرداری رشت";
        assertEquals(named, field(activity, "عنوان آدرس").getText().toString());
        field(activity, "شهر").setText("رشت");
        field(activity, "محله").setText("شهرداری");
        click(activity, "ذخیره آدرس");

        // The address seeded by signIn sits at index 0, so the new one is expected at index 1.
        TestSupport.waitFor(() -> addresses(customer).size() == 2, "address not added");
        JsonObject added = addresses(customer).get(1).getAsJsonObject();
        assertEquals(named, added.get("title").getAsString());
        // The store keeps the latitude as a string; parsed, it must lie within 0.001 of the point
        // the map chose.
        assertEquals(37.2826, Double.parseDouble(added.get("address_lat").getAsString()), 0.001);
        // Waits until the user cached in prefs holds both addresses, so the list shows the new
        // card before the texts are counted.
        TestSupport.waitFor(() -> UserInstance.getUser(activity).getAddresses().length == 2);
        assertEquals(2, texts(activity, named).size()); // the list's card besides the form's field

        // An edit left with back is not kept: the form opens again with the saved title.
        texts(activity, "ویرایش").get(0).performClick();
        // Edits the seeded address; the back press that follows must discard this title.
        field(activity, "عنوان آدرس").setText("موقت");
        activity.onBackPressed();
        texts(activity, "ویرایش").get(0).performClick();
        // The reopened form shows the seeded title "خانه" again, so the discarded edit never
        // reached the store.
        assertEquals("خانه", field(activity, "عنوان آدرس").getText().toString());
        activity.onBackPressed();

        // Index 1 is the card of the address added above.
        texts(activity, "ویرایش").get(1).performClick();
        field(activity, "عنوان آدرس").setText("محل کار");
        click(activity, "ذخیره آدرس");
        TestSupport.waitFor(() -> "محل کار".equals(addresses(customer).get(1).getAsJsonObject().get("title").getAsString()), "not edited");

        // Waits for one delete button per card, which shows the list was rebuilt after the edit.
        TestSupport.waitFor(() -> texts(activity, "حذف").size() == 2);
        texts(activity, "حذف").get(1).performClick();
        // Deleting asks first; the positive button confirms.
        TestSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> addresses(customer).size() == 1, "not deleted");
        // Only the address seeded by signIn is left.
        assertEquals("خانه", addresses(customer).get(0).getAsJsonObject().get("title").getAsString());
    }

    /** C9: search names places, picking one moves the camera there, and the choice goes back. */
    @Test
    public void mapSearchPickAndChoose() {
        Customer.signIn();
        // Seeds the last point, so the map opens there and names it before the search starts.
        AppInstance.getInstance().setLatLng(new Coordinate(35.70, 51.34));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TestSupport.waitFor(() -> text(map, "آدرس: : تهران، آزادی، میدان آزادی") != null, "place not named");

        // The first AppButton opens the search field.
        all(map.getWindow().getDecorView(), AppButton.class).get(0).performClick();
        ((EditText) text(map, "جستجوی آدرس")).setText("تجریش");
        RecyclerView results = all(map.getWindow().getDecorView(), RecyclerView.class).get(0);
        // The query is expected to return exactly one result from the store.
        TestSupport.waitFor(() -> results.getChildCount() == 1, "no search result");
        results.getChildAt(0).performClick();
        TestSupport.waitFor(() -> text(map, "آدرس: : تهران، تجریش، میدان تجریش") != null, "picked place not named");

        click(map, "انتخاب آدرس");
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The result intent carries the chosen Coordinate as JSON in its action string, which Gson
        // reads back.
        Coordinate chosen = new Gson().fromJson(shadowOf(map).getResultIntent().getAction(), Coordinate.class);
        assertEquals(35.804, chosen.getLat(), 0.0001);
        // Choosing also writes the point and its address text into AppInstance.
        assertEquals(51.433, AppInstance.getInstance().getLatLng().getLng(), 0.0001);
        assertEquals("آدرس: : تهران، تجریش، میدان تجریش", AppInstance.getInstance().getLatLng().getAddressText());
    }

    /** C9: with a fix fed to the phone, the locate button moves the camera there, which is named. */
    @Test
    public void locateButtonMovesToThePhonesFix() {
        Customer.signIn();
        // Grants both location permissions, so the map may read the phone's location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppInstance.getInstance().setLatLng(new Coordinate(35.70, 51.34));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TestSupport.waitFor(() -> text(map, "آدرس: : تهران، آزادی، میدان آزادی") != null, "place not named");
        // Simulates a location at the point the search test picks; the idle lets the location
        // listener receive it.
        shadowOf(map.getSystemService(LocationManager.class)).simulateLocation(TestSupport.fix(35.804, 51.433));
        TestSupport.idle(100);

        // The locate button is found by its drawable, because it shows no text.
        Home.tap(Home.image(map.getWindow().getDecorView(), R.drawable.ic_gps_black));
        TestSupport.waitFor(() -> text(map, "آدرس: : تهران، تجریش، میدان تجریش") != null, "the fix's place not named");
    }
}
