/*
 * Builds a post screen inside a CoordinatorLayout. A collapsing app bar holds the post image, date
 * and a share toolbar, and a web view inside a nested scroll view sits below it. A progress bar
 * and a floating button are anchored to the app bar's bottom edge, and a small spinner is drawn
 * over that button. The post comes from AppInstance at construction and supplies the image, date
 * and share text, while fetch builds the page address from a post id and loads it. When the page
 * finishes, the busy indicators are hidden and the button becomes an action that opens the loaded
 * link in a browser.
 */
package lorvivan.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.delight.android.webview.AdvancedWebView;

import lorvivan.R;
import lorvivan.activity.FeedActivity;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.CoordinatorParams;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.lib.util.Printer;
import lorvivan.model.Feed;

public class FeedView extends BaseView<FeedActivity>
{
    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private SpinKitView spinKitView;
    private FloatingActionButton fab;
    /**
     * Id given to the AppBarLayout. The progress bar and fab use it as their anchor, so it must
     * stay unique among the coordinator's children.
     */
    private static final int ANCHOR = 1874;
    private Feed feed;
    /**
     * Set only by fetch. It stays null until then, so the open button does nothing.
     */
    private String link;

    public FeedView(FeedActivity context)
    {
        super(context);
        // Must already be set on AppInstance before this view is built, because frame() and the
        // share button read it.
        feed = AppInstance.getInstance().getFeed();
        setBackgroundResource(R.color.white);
        addView(container());
    }

    private View progressBar()
    {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Anchored to the bottom edge of the app bar, so the bar follows the app bar as it
        // collapses.
        progressBar.setLayoutParams(CoordinatorParams.get(CoordinatorParams.MATCH_PARENT, CoordinatorParams.WRAP_CONTENT, ANCHOR, Gravity.BOTTOM));
        if (isMaterial) progressBar.setElevation(small);
        // Stays indeterminate until onPageFinished hides it.
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    private View container()
    {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        coordinatorLayout.setLayoutParams(RelativeParams.get(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));
        // Add order sets drawing order. The spinner is added last so it is drawn over the fab it
        // is anchored to.
        coordinatorLayout.addView(bar());
        coordinatorLayout.addView(nested());
        coordinatorLayout.addView(progressBar());
        coordinatorLayout.addView(fab());
        coordinatorLayout.addView(spinKit());
        return coordinatorLayout;
    }

    private View spinKit()
    {
        spinKitView = new SpinKitView(context);
        // anchored to the fab
        spinKitView.setLayoutParams(CoordinatorParams.get(CoordinatorParams.WRAP_CONTENT, CoordinatorParams.WRAP_CONTENT, 200000882, Gravity.CENTER));
        spinKitView.setColor(Color.WHITE);
        if (isMaterial)
            spinKitView.setElevation(big);
        spinKitView.setIndeterminateDrawable(new Circle());
        // Half scale keeps the spinner inside the button outline.
        spinKitView.setScaleX(0.5f);
        spinKitView.setScaleY(0.5f);
        return spinKitView;
    }

    private View fab()
    {
        fab = new FloatingActionButton(context);
        fab.setCompatElevation(tiny);
        fab.setId(200000882);
        // FloatingActionButton.Behavior combined with the app bar anchor places the button at the
        // bottom-left of the app bar.
        CoordinatorLayout.LayoutParams layoutParams = CoordinatorParams.get(CoordinatorParams.WRAP_CONTENT, CoordinatorParams.WRAP_CONTENT, new FloatingActionButton.Behavior());
        layoutParams.anchorGravity = Gravity.BOTTOM | Gravity.LEFT;
        layoutParams.setAnchorId(ANCHOR);
        if (isMaterial)
        {
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        }
        fab.setLayoutParams(layoutParams);
        fab.setRippleColor(parseColor(R.color.fade));
        // Transparent image until the page loads; onPageFinished then sets the open icon.
        fab.setImageResource(R.color.transparent);
        return fab;
    }

    private View nested()
    {
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        // ScrollingViewBehavior places the content below the app bar and lets its scrolling
        // collapse the bar.
        nestedScrollView.setLayoutParams(CoordinatorParams.get(CoordinatorParams.MATCH_PARENT, CoordinatorParams.MATCH_PARENT, new AppBarLayout.ScrollingViewBehavior()));
        nestedScrollView.setSmoothScrollingEnabled(true);
        webView = new AdvancedWebView(context);
        webView.setLayoutParams(RelativeParams.get(CoordinatorParams.MATCH_PARENT, CoordinatorParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient());
        webView.setListener(context, new AdvancedWebView.Listener()
        {
            @Override
            public void onPageStarted(String url, Bitmap favicon)
            {

            }

            @Override
            public void onPageFinished(String url)
            {
                // Hides both busy indicators and only then installs the click action, so the
                // button does nothing while the page loads.
                progressBar.setVisibility(View.INVISIBLE);
                spinKitView.setVisibility(View.INVISIBLE);
                fab.setImageResource(R.drawable.ic_open);
                fab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (link != null)
                            context.intentBrowse(link);
                    }
                });
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl)
            {
                // Null arguments are passed straight to the activity's showError.
                context.showError(null, null);
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent)
            {

            }

            @Override
            public void onExternalPageRequest(String url)
            {

            }
        });
        nestedScrollView.addView(webView);
        return nestedScrollView;
    }

    private View bar()
    {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        appBarLayout.setId(ANCHOR);
        appBarLayout.setBackgroundResource(R.color.colorPrimary);
        // The expanded app bar height is 270 converted by toPx.
        appBarLayout.setLayoutParams(CoordinatorParams.get(AppBarLayout.LayoutParams.MATCH_PARENT, toPx(270)));
        appBarLayout.addView(collapsing());
        return appBarLayout;
    }

    private View collapsing()
    {
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // SCROLL with EXIT_UNTIL_COLLAPSED collapses the bar as the content scrolls up but keeps
        // the pinned toolbar's height visible.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(layoutParams);
        collapsingToolbarLayout.setContentScrimColor(parseColor(R.color.colorPrimary));
        collapsingToolbarLayout.setScrimAnimationDuration(400);
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.BOTTOM | Gravity.RIGHT);
        collapsingToolbarLayout.setExpandedTitleGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // The collapsed title is transparent, so a title appears only while the bar is expanded.
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.SANS_SERIF);
        collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.SANS_SERIF);
        collapsingToolbarLayout.addView(frame());
        collapsingToolbarLayout.addView(toolbar());
        return collapsingToolbarLayout;
    }

    private View toolbar()
    {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, toolbar_size);
        layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        if (isMaterial)
            layoutParams.topMargin = context.getStatusBarSize();
        toolbar.setLayoutParams(layoutParams);
        toolbar.setBackButton(Gravity.LEFT);
        toolbar.setButton(R.drawable.ic_share, Gravity.RIGHT, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shares the text of the feed read at construction.
                context.intentShare(feed.getShareText());
            }
        });
        return toolbar;
    }

    private View frame()
    {
        FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The image frame moves at parallax speed while the bar collapses.
        layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frameLayout.setLayoutParams(layoutParams);

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(FrameParams.MATCH_PARENT, FrameParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A default resource is set before loadImage is asked for the post image.
        imageView.setImageResource(R.mipmap.theme_background);
        context.loadImage(feed.getPost_image(), imageView);

        AppText date = new AppText(context);
        if(isMaterial) date.setElevation(tiny);
        date.setTextColor(Color.WHITE);
        date.setShadowLayer(line, line, line, Color.DKGRAY);
        date.setMaxLines(1);
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setLayoutParams(FrameParams.get(FrameParams.WRAP_CONTENT, FrameParams.WRAP_CONTENT, new int[]{margin, medium, margin, medium}, Gravity.BOTTOM | Gravity.RIGHT));
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The post's create date is formatted by FeedActivity.formatDate.
        date.setText(FeedActivity.formatDate(feed.getCreate_date()));

        frameLayout.addView(imageView);
        frameLayout.addView(date);
        return frameLayout;
    }

    @Override
    public boolean onBackPressed()
    {
        // the web view went back in its own history
        if(!webView.onBackPressed()) return true;
        return super.onBackPressed();
    }

    /**
     * Builds the page address from the given post's id, not from the feed field, then logs it with
     * Printer and loads it. The stored link is what the open button uses later.
     */
    public void fetch(Feed feed)
    {
        this.link = "https://app.example/blog/inner-blog.html?post-id=" + feed.getPost_id();
        Printer.print(link);
        webView.loadUrl(this.link);
    }

    @Override
    public void setRefreshing(boolean value)
    {
        super.setRefreshing(value);
    }
}
