/*
 * Opens the seeded home, takes the first news item and taps its title. It then checks
 * FeedActivity's header date, the page loaded into its web view, the share intent and the browser
 * button.
 */
package lorvivan.customer;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.delight.android.webview.AdvancedWebView;
import lorvivan.R;
import lorvivan.activity.FeedActivity;
import lorvivan.activity.MainActivity;
import lorvivan.model.Feed;

import static lorvivan.TestSupport.*;
import static lorvivan.customer.Customer.all;
import static lorvivan.customer.Customer.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C16: a news item on the home screen opens its post: header, page, share, browser. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Test
    public void newsPostShowsItsPageAndSharesAndOpensInTheBrowser() {
        MainActivity home = HomeTest.home();
        Feed post = (Feed) HomeTest.list(home, 1).getList().get(0);
        assertEquals("n3", post.getPost_id());
        // Lets the home settle so the tap reaches the news row.
        idle(200);
        Home.tap(home.getWindow().getDecorView(), post.getPost_title());
        FeedActivity feed = (FeedActivity) next();
        View root = feed.getWindow().getDecorView();
        // 2024-03-01 18:00:00 in the Persian calendar.
        assertNotNull(Customer.text(root, "1402-12-11 18:00:00"));
        WebView page = all(root, AdvancedWebView.class).get(0);
        String link = "https://app.example/blog/inner-blog.html?post-id=n3";
        // Waits for the web view to load the post's page, whose link carries the post id n3.
        waitFor(() -> link.equals(shadowOf(page).getLastLoadedUrl()), "the post page was not loaded");

        Home.tap(Home.image(root, R.drawable.ic_share));
        // The share tap starts a chooser, which wraps the send intent in EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // startsWith allows more text after the title and brief.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(post.getPost_title() + "\n\n" + post.getPost_brief()));

        // Robolectric's web view never reports a finished load by itself, so the test calls
        // onPageFinished with the link before tapping the browser button.
        shadowOf(page).getWebViewClient().onPageFinished(page, link);
        all(root, FloatingActionButton.class).get(0).performClick();
        Intent browse = started();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(link, browse.getDataString());
    }
}
