package lorvivan.customer;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lorvivan.TestSupport;
import lorvivan.activity.MapActivity;
import lorvivan.instance.AppInstance;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.ui.AppButton;

import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.click;
import static lorvivan.customer.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * C9: the map screen names the place under the camera (map.ir fast-reverse), finds places by
 * name (map.ir search) and hands the chosen point and its name back.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void searchPickAndChoose() {
        Customer.signIn();
        AppInstance.getInstance().setLatLng(new Coordinate(35.70, 51.34));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TestSupport.waitFor(() -> text(map, "آدرس: : تهران، آزادی، میدان آزادی") != null, "place not named");

        all(map.getWindow().getDecorView(), AppButton.class).get(0).performClick();
        ((EditText) text(map, "جستجوی آدرس")).setText("تجریش");
        RecyclerView results = all(map.getWindow().getDecorView(), RecyclerView.class).get(0);
        TestSupport.waitFor(() -> results.getChildCount() == 1, "no search result");
        results.getChildAt(0).performClick();
        TestSupport.waitFor(() -> text(map, "آدرس: : تهران، تجریش، میدان تجریش") != null, "picked place not named");

        click(map, "انتخاب آدرس");
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Coordinate chosen = new Gson().fromJson(shadowOf(map).getResultIntent().getAction(), Coordinate.class);
        assertEquals(35.804, chosen.getLat(), 0.0001);
        assertEquals(51.433, AppInstance.getInstance().getLatLng().getLng(), 0.0001);
        assertEquals("آدرس: : تهران، تجریش، میدان تجریش", AppInstance.getInstance().getLatLng().getAddressText());
    }
}
