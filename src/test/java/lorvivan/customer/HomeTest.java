/*
 * Covers the home screen's chain of sections and holds helpers the other customer tests reuse.
 * home signs in the seed customer and open waits until the news list, the chain's last section,
 * has items. list and slides reach the screen's RecyclerViews and sliders by their order in the
 * view tree. requests counts log lines for one path from a saved log position, so a test can check
 * which server steps ran and how often.
 */
package lorvivan.customer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lorvivan.R;
import lorvivan.activity.MainActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.AppInstance;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppSlider;
import lorvivan.model.Service;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C4: the home screen's chain of sections, and what tapping them opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Signs in the seed customer, whose messages and invites the drawer tests rely on.
     */
    static MainActivity home() {
        Home.signIn(Home.SEED_PHONE);
        return open();
    }

    /** Opens the home screen for the signed-in customer, once its chain has run. */
    static MainActivity open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The news list filling is taken as the sign that the whole chain has run.
        waitFor(() -> list(home, 1).getItemCount() > 0, "news never came");
        return home;
    }

    /** The home's lists: 0 popular services, 1 news. */
    static Adaptor list(MainActivity home, int index) {
        // Index is the RecyclerView's position in a depth-first walk of the views, so a new list
        // placed earlier in the layout shifts both indexes.
        return (Adaptor) all(home.getWindow().getDecorView(), RecyclerView.class).get(index).getAdapter();
    }

    /**
     * Counts the pages in the slider's ViewPager adapter; slider 0 holds the banners, slider 1 the
     * ads.
     */
    static int slides(MainActivity home, int index) {
        AppSlider slider = all(home.getWindow().getDecorView(), AppSlider.class).get(index);
        return all(slider, ViewPager.class).get(0).getAdapter().getCount();
    }

    /** The banners advance by themselves while the home shows, and stop once it is closed. */
    @Test
    public void bannersStopAdvancingOnceTheHomeIsClosed() {
        Home.signIn(Home.SEED_PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> list(controller.get(), 1).getItemCount() > 0, "news never came");
        ViewPager banners = all(all(controller.get().getWindow().getDecorView(), AppSlider.class).get(0), ViewPager.class).get(0);
        int shown = banners.getCurrentItem();
        // Banners advance on their own while the home shows, so the current page must change.
        waitFor(() -> banners.getCurrentItem() != shown, "banners did not advance");
        // After destroy, six one-second idles follow; any page change in them fails the test.
        controller.pause().stop().destroy();
        int last = banners.getCurrentItem();
        for (int second = 0; second < 6; second++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("banners went on after the home closed", last, banners.getCurrentItem());
        }
    }

    @Test
    public void chainFillsEverySectionAndServicesOpen() {
        MainActivity home = home();
        View root = home.getWindow().getDecorView();
        assertEquals("active banners", 2, slides(home, 0));
        assertEquals("active ads", 2, slides(home, 1));
        for (JsonObject c : store().all("categories"))
            assertNotNull(Customer.text(root, c.get("category_title").getAsString()));
        // The seed data yields four popular services.
        assertEquals(4, list(home, 0).getItemCount());
        assertEquals(store().all("posts").size(), list(home, 1).getItemCount());

        // Each service's picture, its category_info avatar, is asked of the stand-in and shown.
        RecyclerView services = all(root, RecyclerView.class).get(0);
        // The class name is compared as a string, so the check passes once the picture is a
        // PicassoDrawable.
        waitFor(() -> services.getChildCount() > 0 && all(services.getChildAt(0), ImageView.class).get(0)
                .getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), "no service picture");

        Service popular = (Service) list(home, 0).getList().get(0);
        idle(200);
        Home.tap(root, popular.getCategory_title());
        assertEquals(ServiceActivity.class.getName(), started().getComponent().getClassName());
        // assertSame: the very object from the list is handed on, not a copy.
        assertSame(popular, AppInstance.getInstance().getService());
    }

    @Test
    public void badgeCountsOnlyUnreadMessages() {
        MainActivity home = home();
        // The seed customer has three messages, one of them read.
        AppButton messages = (AppButton) Home.image(home.getWindow().getDecorView(), R.drawable.drawer_message).getParent();
        TextView dot = all(messages, TextView.class).get(0);
        waitFor(() -> dot.getVisibility() == View.VISIBLE, "no badge");
        // Three seeded messages, one read, give a badge of 2.
        assertEquals("2", dot.getText().toString());
    }

    @Test
    public void errorStopsTheChainAtItsStepAndRetryResumesThere() {
        Home.signIn(Home.SEED_PHONE);
        int from = log().size();
        // Only create runs here, so the banners answer waits on the stopped looper until resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The banners answer arrives while the looper stands; then the server goes out of reach.
        long end = System.currentTimeMillis() + 5000;
        while (requests(from, "/banners/user/get") == 0 && System.currentTimeMillis() < end) Thread.yield();
        // Keeps the server address, so it can be restored below.
        String server = System.getProperty("lorvivan.server");
        // Points the app at a local port nothing answers, so later chain steps fail and the
        // connection prompt shows.
        System.setProperty("lorvivan.server", "http://127.0.0.1:9");
        try {
            MainActivity home = controller.start().resume().visible().get();
            waitFor(() -> dialog() != null && dialog().isShowing(), "no connection prompt");
            // Banners arrived before the outage, but news did not.
            assertEquals(2, slides(home, 0));
            assertEquals(0, list(home, 1).getItemCount());
            // The address is restored before retry, so the resumed step reaches the server.
            System.setProperty("lorvivan.server", server);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> list(home, 1).getItemCount() > 0, "the chain did not go on");
        } finally {
            // Restores the address even when an assertion fails, so later tests still reach the
            // server.
            System.setProperty("lorvivan.server", server);
        }
        // Banners and ads share the route: the chain was not started over.
        assertEquals(2, requests(from, "/banners/user/get"));
        assertEquals(1, requests(from, "/categories/public/getAllMain"));
    }

    static int requests(int from, String path) {
        int n = 0;
        List<String> log = log();
        // The spaces around path match it as a whole token, so a longer path that starts with it
        // is not counted.
        for (String line : log.subList(from, log.size())) if (line.contains(" " + path + " ")) n++;
        return n;
    }

    /** Taps the ad slider's page at position (pages lie side by side, one pager width each). */
    static void tapAd(MainActivity home, int position) {
        ViewPager pager = all(all(home.getWindow().getDecorView(), AppSlider.class).get(1), ViewPager.class).get(0);
        // Positions come from layout; a zero width would make every page's left edge match
        // position 0.
        assertTrue(pager.getWidth() > 0);
        // A page's left edge is position times the pager width; with a width of 1080, page 1
        // starts at 1080.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) Home.tapInside(pager.getChildAt(i));
    }

    @Test
    public void adForASubCategorySearchesAndOpensIt() {
        MainActivity home = home();
        // The first ad names the sub-category "نظافت منزل".
        tapAd(home, 0);
        assertEquals(ServiceActivity.class.getName(), Home.awaitStarted().getComponent().getClassName());
        assertEquals("نظافت منزل", AppInstance.getInstance().getService().getCategory_title());
    }

    @Test
    public void adLeadingNowhereDoesNothing() {
        MainActivity home = home();
        int from = log().size();
        tapAd(home, 1);
        idle(500);
        // An ad with no target neither asks for sub-categories nor starts any screen.
        assertEquals(0, requests(from, "/categories/public/getAllSub"));
        assertNull(started());
    }
}
