/*
 * Shows a bottom footer tab bar with a four-page pager laid out above it, and keeps both in step:
 * choosing a footer item turns the pager to the page whose position equals that item's ordinal.
 * Pages are built on demand by create() and recorded in viewMap by position. setRefreshing, fetch
 * and recheckUser pass through that map to every page built so far. The footer selects PROFILE
 * when it attaches, and the back key returns to PROFILE before it is allowed to leave.
 */
package lorvivan.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import lorvivan.activity.DashboardActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppFooter;
import lorvivan.lib.ui.lock.AppLockPager;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.view.dashboard.DashboardPage;
import lorvivan.view.dashboard.HomeView;
import lorvivan.view.dashboard.ListView;

public class DashboardView extends BaseView<DashboardActivity> {

    private AppLockPager pager;
    /**
     * Pager position to page, filled by create() as the adapter instantiates pages. A page appears
     * here only once it has been built, so callers check containsKey or null first.
     */
    private HashMap<Integer, DashboardPage> viewMap = new HashMap<>();
    private AppFooter footer;
    private AppFooter.FooterItem currentItem;

    public DashboardView(DashboardActivity context) {
        super(context);
        // The footer is built first so that it already carries the id that the pager's ABOVE rule
        // points at.
        addView(footer());
        addView(pager());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    private View pager() {

        pager = new AppLockPager(context);
        // placed above the footer (id 99666202)
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.ABOVE, 99666202}));
        // With a limit of 5 and only 4 pages, every page stays built once the pager has laid out.
        // Pages therefore keep their state, and viewMap ends up holding all four.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a page that has already been built is told to fetch when it becomes the
                // shown one.
                if (viewMap.containsKey(position))
                    viewMap.get(position).fetch();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Must match the cases in create(): positions 0 to 2 are list pages and position 3
                // falls to the HomeView default.
                return 4;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough.
                return o == view;
            }


            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.destroyItem(container, position, object);
                container.removeView((View) object);
            }



            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = create(position);
                container.addView(view, 0);
                return view;
            }

        });

        return pager;
    }

    private View create(int position) {

        DashboardPage view;

        // Maps position to page. For example, position 1 gives an ORDER list, and any position
        // other than 0, 1 or 2 gives a HomeView.
        switch (position) {
            case 0: view = new ListView(context, ListView.Type.FINAL);break;
            case 1: view = new ListView(context, ListView.Type.ORDER);break;
            case 2: view = new ListView(context, ListView.Type.SUGGEST);break;
            default: view = new HomeView(context);
        }

        viewMap.put(position, view);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private View footer() {

        footer = new AppFooter(context, new AppFooter.CallBack() {
            @Override
            public void onSelect(AppFooter.FooterItem item) {
                currentItem = item;
                // The enum ordinal is used directly as the pager index, so FooterItem's order has
                // to follow create()'s position order.
                pager.setCurrentItem(item.ordinal());
            }
        }){
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Runs each time the footer is attached to a window, so the view starts on the
                // PROFILE tab.
                select(AppFooter.FooterItem.PROFILE);
            }
        };
        footer.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        footer.setId(99666202);
        return footer;
    }

    @Override
    public boolean onBackPressed() {

        // If no selection has been reported yet, or PROFILE is already current, the base class
        // handles back. Otherwise back only switches to PROFILE and is consumed.
        if (currentItem == null || currentItem == AppFooter.FooterItem.PROFILE) {
            return super.onBackPressed();
        }else{
            footer.select(AppFooter.FooterItem.PROFILE);
            return true;
        }
    }

    @Override
    public void setRefreshing(boolean flag) {
        super.setRefreshing(flag);

        for (DashboardPage view : viewMap.values()){
            if(view != null)
                view.setRefreshing(flag);
        }
    }

    @Override
    public void fetch() {
        super.fetch();

        // Every built page rechecks the user, but only the page currently shown reloads its data.
        // Hidden pages reload later through onPageSelected.
        for (int i : viewMap.keySet()){

            DashboardPage view = viewMap.get(i);
            if(view != null) {
                view.recheckUser();

                if(i == pager.getCurrentItem())
                    view.fetch();
            }
        }
    }

    @Override
    public void recheckUser() {
        super.recheckUser();

        // Unlike fetch(), this reloads every built page, not just the one shown.
        for (int i : viewMap.keySet()){

            DashboardPage view = viewMap.get(i);
            if(view != null) {
                view.recheckUser();
                view.fetch();
            }
        }
    }
}
