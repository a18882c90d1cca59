/*
 * Builds the home screen in code: a right-side drawer over a page with a collapsing toolbar, a
 * search overlay, and a pull-to-refresh scroll column. The column holds a card slider, category
 * cards, an ad slider, horizontal popular and news lists, and two certificate images. The
 * constructor builds the whole view tree once and keeps references to the parts filled in later.
 * Each public fetch method takes a JSON string, parses it with Gson and pushes the result into one
 * of those parts. Tapping a category card stores it and opens its page; tapping an ad marked as a
 * sub-category runs a service search and opens the first result.
 */
package lorvivan.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import lorvivan.R;
import lorvivan.activity.CategoryActivity;
import lorvivan.activity.MainActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppSlider;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.CoordinatorParams;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Advertise;
import lorvivan.model.Banner;
import lorvivan.model.Category;
import lorvivan.model.Feed;
import lorvivan.model.Filter;
import lorvivan.model.Service;
import lorvivan.view.custom.SearchLayout;

public class MainView extends BaseView<MainActivity> {

    /**
     * Index of the next category to draw: service() reads categoryList at this index and then
     * increments it, and fetchServices resets it to zero before building rows.
     */
    private int counter;
    private DrawerLayout layout;
    private SearchLayout searchLayout;
    private AppSwipeRefresh refresh;
    private DrawerView drawerView;
    private LinearLayout serviceContainer;
    private AppSlider topSlider, adSlider;
    private RecyclerView newsList, popularList;
    /**
     * Set only by a non-empty services response, so servicesBox and service can run only after
     * fetchServices has assigned it.
     */
    private Category[] categoryList;
    /**
     * Loading spinners keyed by list, true for the popular list and false for the news list;
     * filled by progress() during construction and hidden by the matching fetch method.
     */
    private HashMap<Boolean, ProgressBar> progressMap = new HashMap<>();
    private AppText newsHeader, popularHeader;

    public MainView(MainActivity host) {
        super(host);
        // The whole tree is built here, so every view field is set once the constructor returns;
        // categoryList stays unset until fetchServices succeeds.
        addView(container());
    }

    private View container() {
        layout = new DrawerLayout(context);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // DrawerLayout expects its main content as the first child, so the page is added before
        // the drawer.
        layout.addView(inside());
        layout.addView(drawer());
        return layout;
    }

    private View inside() {
        RelativeLayout inside = new RelativeLayout(context);
        inside.setLayoutParams(new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        inside.addView(status());
        inside.addView(coordinator());
        // Added after the coordinator and anchored below the same id, so when shown the search
        // layout is drawn over the page content.
        inside.addView(search());
        return inside;
    }

    private View coordinator() {
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        coordinator.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 45334353L}));
        coordinator.addView(toolbar());
        coordinator.addView(nested());
        return coordinator;
    }

    private View search() {
        searchLayout = new SearchLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 45334353L}));
        return searchLayout;
    }

    private View toolbar() {
        AppBarLayout parent = new AppBarLayout(context);
        // The bar is one medium step taller than the toolbar, and that extra strip is what
        // collapses on scroll.
        parent.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, toolbar_size + medium, new AppBarLayout.Behavior()));
        parent.setBackgroundColor(Color.WHITE);
        CollapsingToolbarLayout collapse = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // SCROLL lets the collapsing layout move with the content, and EXIT_UNTIL_COLLAPSED stops
        // it once only the pinned toolbar remains.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapse.setLayoutParams(params);
        collapse.setContentScrimColor(Color.WHITE);
        AppToolbar tool = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams p = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, toolbar_size);
        // Pinned, so the toolbar stays put while the extra strip collapses beneath it.
        p.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        tool.setLayoutParams(p);
        // The menu button opens the drawer from the right edge, the same gravity onBackPressed
        // checks and closes.
        tool.setButton(R.drawable.ic_menu_primary, Gravity.RIGHT, view -> layout.openDrawer(Gravity.RIGHT));
        tool.setButton(R.mipmap.ic_search, Gravity.LEFT, view -> searchLayout.toggleSearchBar());
        tool.setBackgroundColor(Color.WHITE);
        if (isMaterial) tool.setElevation(0);
        tool.getContainer().addView(logo());
        collapse.addView(tool);
        parent.addView(collapse);
        return parent;
    }

    private View logo() {
        ImageView toolImg = new ImageView(context);
        toolImg.setLayoutParams(FrameParams.get(MATCH_PARENT, toolbar_size, Gravity.CENTER));
        toolImg.setImageResource(R.mipmap.logo);
        return toolImg;
    }

    private View nested() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior places the refresh layout below the AppBarLayout and lets its
        // scrolling drive the collapse.
        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        scrollView.setSmoothScrollingEnabled(true);
        LinearLayout scrollParent = new LinearLayout(context);
        scrollParent.setOrientation(VERTICAL);
        scrollParent.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The order of these calls is the on-screen order from top to bottom; each header sits
        // directly above its list.
        scrollParent.addView(slider(true));
        scrollParent.addView(services());
        scrollParent.addView(slider(false));
        scrollParent.addView(header(true));
        scrollParent.addView(list(true));
        scrollParent.addView(header(false));
        scrollParent.addView(list(false));
        scrollParent.addView(space());
        scrollParent.addView(line());
        scrollParent.addView(certificates());
        scrollView.addView(scrollParent);
        refresh.addView(scrollView);
        return refresh;
    }

    private View certificates() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        // Each image opens a fixed web page through the host's browser intent when tapped.
        container.addView(certificate(R.mipmap.enamad, v -> context.intentBrowse("https://enamad.ir/DomainListForMIMT?se=shop.example")));
        container.addView(certificate(R.mipmap.kasb, v -> context.intentBrowse("https://ecunion.ir/landing/2390/business")));
        layout.addView(container);
        return layout;
    }

    private View certificate(int drawableId, View.OnClickListener listener) {
        // Each certificate is a square of 80 converted by toPx, with medium side margins and
        // margin top and bottom.
        int dim = toPx(80);
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(dim, dim, new int[]{medium, margin, medium, margin}));
        image.setImageResource(drawableId);
        image.setOnClickListener(listener);
        return image;
    }

    private View line() {
        View v = new View(context);
        v.setLayoutParams(LinearParams.get(MATCH_PARENT, line));
        v.setBackgroundColor(Color.LTGRAY);
        return v;
    }

    private View drawer() {
        drawerView = new DrawerView(context);
        return drawerView;
    }

    private View slider(boolean top) {
        // The top slider is a CARD slider with no top margin, and the lower one is a BANNER slider
        // with a margin above; both have a medium gap below.
        AppSlider slider = new AppSlider(context, top ? AppSlider.Type.CARD : AppSlider.Type.BANNER);
        slider.setLayoutParams(LinearParams.get(MATCH_PARENT, slider.getSize(), new int[]{0, top ? 0 : margin, 0, medium}));
        if (top) topSlider = slider;
        else adSlider = slider;
        return slider;
    }

    private View services() {
        serviceContainer = new LinearLayout(context);
        serviceContainer.setOrientation(VERTICAL);
        serviceContainer.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        return serviceContainer;
    }

    private View list(boolean popular) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        container.addView(recycler(popular));
        container.addView(progress(popular));
        return container;
    }

    private View recycler(boolean popular) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        // The third argument reverses the layout, so the first item sits at the right end and the
        // list scrolls from right to left.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list, which fetchPopular or fetchNews later clears and
        // refills in place.
        recyclerView.setAdapter(new Adaptor(context, new ArrayList<>(), popular ? Adaptor.Type.FAVORITE : Adaptor.Type.NEWS));
        if (popular) popularList = recyclerView;
        else newsList = recyclerView;
        return recyclerView;
    }

    private View progress(boolean popular) {
        ProgressBar bar = new ProgressBar(context);
        if (isMaterial) bar.setElevation(tiny);
        bar.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        bar.setVisibility(View.VISIBLE);
        // Stored under the same boolean as the list it covers, so each fetch method can hide its
        // own spinner.
        progressMap.put(popular, bar);
        return bar;
    }

    private View header(boolean popular) {
        AppText header = new AppText(context);
        header.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium + small, margin, 0}));
        header.setTextColor(Color.DKGRAY);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setMaxLines(1);
        header.setEllipsize(TextUtils.TruncateAt.END);
        header.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        header.bold();
        if (popular) {
            header.setText("پرطرفدارترین ها");
            popularHeader = header;
        } else {
            header.setText("اخبار و اطلاعیه");
            newsHeader = header;
        }
        // INVISIBLE rather than GONE keeps the header's space, so the layout does not jump when a
        // fetch makes it visible.
        header.setVisibility(View.INVISIBLE);
        return header;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, big));
        return space;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open drawer, then an open search bar, and only when neither is open
        // falls through to the base behaviour.
        if (layout.isDrawerOpen(Gravity.RIGHT)) {
            layout.closeDrawer(Gravity.RIGHT);
            return true;
        } else if (searchLayout.isSearchEnabled()) {
            searchLayout.toggleSearchBar();
            return true;
        } else return super.onBackPressed();
    }

    /**
     * Builds one row of up to two category cards over a primary-coloured strip. Each service()
     * call consumes one category via counter.
     */
    private View servicesBox() {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        View square = new View(context);
        // A 40-unit coloured band centred vertically behind the cards, so the cards appear to
        // straddle it.
        square.setLayoutParams(FrameParams.get(MATCH_PARENT, toPx(40), Gravity.CENTER_VERTICAL));
        square.setBackgroundColor(parseColor(R.color.colorPrimary));
        LinearLayout internal = new LinearLayout(context);
        internal.setOrientation(HORIZONTAL);
        if (isMaterial) internal.setElevation(tiny);
        internal.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        internal.addView(service(5));
        // The second card is added only when categories remain, so an odd total leaves the last
        // row with a single card.
        if (categoryList.length > counter) internal.addView(service(3));
        container.addView(square);
        container.addView(internal);
        return container;
    }

    /**
     * The parameter only picks mirrored margins: 3 puts the medium margin on the right, any other
     * value puts it on the left. Inside this method it shadows the layout field.
     */
    private View service(int layout) {
        Category category = categoryList[counter];
        // Half of dimen[0] after three medium gaps; for example 1080 with medium 24 gives (1080 -
        // 72) / 2 = 504 per card.
        int width = (int) ((dimen[0] - (medium * 3)) / 2.0f);
        CardView box = new CardView(context);
        if (layout == 3) box.setLayoutParams(LinearParams.get(width, toPx(100), new int[]{small, small, medium, small}));
        else box.setLayoutParams(LinearParams.get(width, toPx(100), new int[]{medium, small, small, small}));
        box.setRadius(medium);
        box.setCardBackgroundColor(Color.WHITE);
        box.setCardElevation(tiny);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        content.addView(serviceImage(category));
        content.addView(serviceText(category));
        View selector = new View(context);
        selector.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // A full-size transparent overlay added after the content, so it receives taps and shows
        // the press effect over the whole card.
        selector.setBackgroundResource(selectableBackground());
        // On Material builds it is raised so it stays drawn above the card content.
        if (isMaterial) selector.setElevation(margin);
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is stored in the shared instance before redirecting so the opened
                // activity can read it.
                AppInstance.getInstance().setCategory(category);
                context.redirect(CategoryActivity.class);
            }
        });
        box.addView(content);
        box.addView(selector);
        // Advancing only after the card is built keeps the length check in servicesBox aligned
        // with the next unread category.
        counter++;
        return box;
    }

    private View serviceText(Category category) {
        AppText content = new AppText(context);
        content.setGravity(Gravity.CENTER);
        content.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{small, 0, small, 0}, Gravity.CENTER_HORIZONTAL));
        content.setMaxLines(4);
        content.setEllipsize(TextUtils.TruncateAt.END);
        content.setTextColor(Color.BLACK);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.bold();
        content.setText(category.getCategory_title());
        return content;
    }

    private View serviceImage(Category category) {
        // The image is a square one margin smaller than the toolbar height, centred, with a medium
        // gap below it before the title.
        int size = toolbar_size - margin;
        ImageView cover = new ImageView(context);
        cover.setLayoutParams(LinearParams.get(size, size, new int[]{medium, 0, medium, medium}, Gravity.CENTER_HORIZONTAL));
        context.loadImage(category.getCategory_info().getAvatar(), cover);
        return cover;
    }

    public void fetchBanners(String json) {
        Banner banner = new Gson().fromJson(json, Banner.class);
        // Only entries whose is_active equals 1 reach the slider; null entries are skipped.
        if (banner.getData() != null && banner.getData().getBanners() != null) {
            ArrayList data = new ArrayList<>();
            for (Banner b : banner.getData().getBanners()) if (b != null && b.getIs_active() == 1) data.add(b);
            topSlider.setData(data);
        }
    }

    public void fetchServices(String json) {
        Category category = new Gson().fromJson(json, Category.class);
        // Any missing level or an empty array leaves the current rows and counter untouched.
        if (category != null && category.getData() != null && category.getData().getSub_categories() != null && category.getData().getSub_categories().length > 0) {
            categoryList = category.getData().getSub_categories();
            // A second fetch replaces the rows and starts again from the first category.
            serviceContainer.removeAllViews();
            counter = 0;
            int length = categoryList.length;
            // two categories per row
            int count = length / 2;
            // Rows round up for odd counts, so 5 categories give 2 + 1 = 3 rows, the last holding
            // one card; 1 or 2 categories give one row.
            if (length > 2) count += length % 2 == 0 ? 0 : 1;
            else count = 1;
            for (int i = 0; i < count; i++) serviceContainer.addView(servicesBox());
        }
    }

    public void fetchAdvertise(String json) {
        Advertise advertise = new Gson().fromJson(json, Advertise.class);
        if (advertise.getData() != null && advertise.getData().getBanners() != null) {
            ArrayList data = new ArrayList<>();
            // Only active, non-null ads are kept, and the listener below indexes this filtered
            // list, so slider positions match it.
            for (Advertise a : advertise.getData().getBanners()) if (a != null && a.getIs_active() == 1) data.add(a);
            adSlider.setData(data);
            // Each call replaces the previous listener with one bound to the new data list.
            adSlider.setListener(new AppSlider.Listener() {
                @Override
                public void onClick(int position) {
                    Advertise ad = (Advertise) data.get(position);
                    // Only ads whose banner info marks them as a sub-category start a search;
                    // other taps do nothing.
                    if (ad != null && ad.getBanner_info() != null && ad.getBanner_info().is_sub_category()) {
                        getService(ad.getService(), position);
                    }
                }
            });
        }
    }

    /**
     * Searches for the ad's service by its category title and opens the first match. The slider
     * shows a busy state at the tapped position while the request runs.
     */
    private void getService(Service service, int adPosition) {
        Filter filter = new Filter();
        filter.setSearch(service.getCategory_title());
        context.oracle().searchService(new ResultInterface() {
            @Override
            public void onBefore() {
                // Refreshing is switched on for the tapped slide only, and every outcome below
                // switches it off again.
                adSlider.setRefreshing(true, adPosition);
            }

            @Override
            public void onResult(String result) {
                adSlider.setRefreshing(false, adPosition);
                try {
                    // This parsed local shadows the method's service parameter within onResult
                    // only.
                    Service service = new Gson().fromJson(result, Service.class);
                    if (service != null && service.getData() != null && service.getData().getSub_categories() != null) {
                        // Only the first sub-category is used. Any exception from parsing or
                        // indexing is caught and printed, and no redirect happens then.
                        AppInstance.getInstance().setService(service.getData().getSub_categories()[0]);
                        context.redirect(ServiceActivity.class);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                // The anonymous callback itself is passed on, so the shown error can call back
                // into onRetry.
                showError(this, result);
                adSlider.setRefreshing(false, adPosition);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                adSlider.setRefreshing(false, adPosition);
            }

            @Override
            public void onRetry() {
                // The service here is the method parameter, so a retry repeats the same search for
                // the same slide.
                getService(service, adPosition);
            }
        }, filter);
    }

    /**
     * Replaces the popular list's contents with the parsed services and reveals its header. The
     * spinner is hidden whether or not data arrived.
     */
    public void fetchPopular(String json) {
        Service service = new Gson().fromJson(json, Service.class);
        if (service.getData() != null && service.getData().getSub_categories() != null) {
            Adaptor adaptor = (Adaptor) popularList.getAdapter();
            adaptor.getList().clear();
            // The adapter's own list is cleared and refilled in place, so the adapter keeps the
            // same list.
            for (Service s : service.getData().getSub_categories()) adaptor.getList().add(s);
            adaptor.notifyDataSetChanged();
            popularHeader.setVisibility(View.VISIBLE);
        }
        // Hidden outside the data check, so a reply with no data still ends the loading state but
        // leaves the header invisible.
        progressMap.get(true).setVisibility(View.GONE);
    }

    /**
     * Same flow as fetchPopular for the news list, using the posts from a Feed response and the
     * spinner stored under false.
     */
    public void fetchNews(String json) {
        Feed feed = new Gson().fromJson(json, Feed.class);
        if (feed.getData() != null && feed.getData().getPosts() != null) {
            Adaptor adaptor = (Adaptor) newsList.getAdapter();
            adaptor.getList().clear();
            for (Feed f : feed.getData().getPosts()) adaptor.getList().add(f);
            adaptor.notifyDataSetChanged();
            newsHeader.setVisibility(View.VISIBLE);
        }
        progressMap.get(false).setVisibility(View.GONE);
    }

    @Override
    public void setRefreshing(boolean hasProgress) {
        super.setRefreshing(hasProgress);
        // Forwards the state to the swipe-refresh wrapper as well, so its pull indicator matches
        // the base view's progress state.
        refresh.setRefreshing(hasProgress);
    }

    @Override
    public void recheckUser() {
        super.recheckUser();
        // If drawerView is null, the drawer is skipped and only the base class check runs.
        if (drawerView != null) {
            drawerView.recheckUser();
        }
    }

    /**
     * Passes the count straight to the drawer, which must already exist; the constructor creates
     * it.
     */
    public void setNotifications(int count) {
        drawerView.setNotifications(count);
    }
}
