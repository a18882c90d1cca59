/*
 * Robolectric tests of the home screen's search. open() taps the search icon on the home activity,
 * finds the SearchLayout that appears, and keeps its RecyclerView's Adaptor in results so that
 * titles() and the tests can read what the search returned. One test types a word, waits for
 * results, checks the first category title, then taps it and expects the service screen to open
 * with that service stored in AppInstance. The other test sets two texts in a row and expects only
 * the second one's results to be listed.
 */
package lorvivan.customer;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lorvivan.R;
import lorvivan.activity.MainActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.AppInstance;
import lorvivan.model.Service;
import lorvivan.view.custom.SearchLayout;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static org.junit.Assert.*;

/** C5: searching services from the home toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchLayout search;
    private Adaptor results;

    private EditText open() {
        MainActivity home = HomeTest.home();
        Home.tap(Home.image(home.getWindow().getDecorView(), R.mipmap.ic_search));
        search = all(home.getWindow().getDecorView(), SearchLayout.class).get(0);
        assertTrue(search.isSearchEnabled());
        // The adapter is taken from the found layout, so results always reads this search's list.
        // titles() casts every item to Service.
        results = (Adaptor) all(search, RecyclerView.class).get(0).getAdapter();
        return all(search, EditText.class).get(0);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Object item : results.getList()) titles.add(((Service) item).getCategory_title());
        return titles;
    }

    @Test
    public void resultsAreListedAndOpen() {
        open().setText("فرش");
        waitFor(() -> results.getItemCount() > 0, "no results");
        assertEquals("شستشوی فرش", titles().get(0));
        idle(200);
        Home.tap(search, "شستشوی فرش");
        assertEquals(ServiceActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("شستشوی فرش", AppInstance.getInstance().getService().getCategory_title());
    }

    @Test
    public void eachKeystrokeReplacesTheRequest() {
        EditText input = open();
        input.setText("لوله");
        input.setText("نظافت");
        waitFor(() -> results.getItemCount() > 0, "no results");
        // The half-second pause leaves time for a late answer to the first text to arrive, so the
        // check below would see it if it were listed.
        idle(500);
        // Only the answer to the last text is listed; the earlier request was dropped.
        assertFalse(titles().toString(), titles().contains("لوله کشی"));
        assertTrue(titles().contains("نظافت منزل"));
    }
}
