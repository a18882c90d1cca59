/*
 * Opens the home screen for the seed customer and taps the card of one category. It then checks
 * that CategoryActivity lists, in the store's order, the category_title of each service whose
 * parent_id is c1. Finally it taps one service and checks that ServiceActivity is started and that
 * AppInstance holds that service.
 */
package lorvivan.customer;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lorvivan.activity.CategoryActivity;
import lorvivan.activity.MainActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.AppInstance;
import lorvivan.model.Service;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static org.junit.Assert.*;

/** C6: a category tapped on the home screen lists its services, which open. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void categoryListsItsServicesAndOneOpens() {
        MainActivity home = HomeTest.home();
        // The title is a text inside the card; the loop climbs its parents to the enclosing
        // CardView.
        View title = Customer.text(home.getWindow().getDecorView(), "تاسیسات ساختمان");
        while (!(title instanceof CardView)) title = (View) title.getParent();
        // Taps the card's first descendant that has a click listener, because the title text
        // itself may not take taps.
        Home.tapInside(title);
        CategoryActivity category = (CategoryActivity) next();
        View root = category.getWindow().getDecorView();
        Adaptor services = (Adaptor) all(root, RecyclerView.class).get(0).getAdapter();
        waitFor(() -> services.getItemCount() > 0, "no services");
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        // Builds the expected titles in store order, so a screen that reorders the services fails
        // the equality below.
        for (JsonObject s : store().findAll("services", s -> "c1".equals(s.get("parent_id").getAsString())))
            expected.add(s.get("category_title").getAsString());
        for (Object s : services.getList()) shown.add(((Service) s).getCategory_title());
        assertEquals(expected, shown);
        assertNotNull(Customer.text(root, "تاسیسات ساختمان"));

        // Lets the list settle before the tap.
        idle(200);
        Home.tap(root, "لوله کشی");
        assertEquals(ServiceActivity.class.getName(), started().getComponent().getClassName());
        // The tapped service is handed on through AppInstance.
        assertEquals("لوله کشی", AppInstance.getInstance().getService().getCategory_title());
    }
}
