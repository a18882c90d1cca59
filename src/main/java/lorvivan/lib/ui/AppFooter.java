/*
 * Builds a bottom tab bar holding one equal-width tab per LIST entry. Each tab is a clickable
 * RelativeLayout with an icon-and-title column in the center and a hidden red oval badge. map
 * stores each tab's column and alerts stores each tab's badge. select reads both to swap icons,
 * recolor titles and animate their scales before notifying the callback. setAlert and setCounter
 * show or hide a tab's badge, as a plain dot or as a number.
 */
package lorvivan.lib.ui;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import lorvivan.R;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.view.dashboard.ListView;

public class AppFooter extends AppToolbar {

    /**
     * Controls whether each column gets a title under its icon.
     */
    private static final boolean WITH_TITLE = true;
    /**
     * The order here is the order in which tabs are added. Its length is the divisor for each
     * tab's width.
     */
    public static final FooterItem[] LIST = {FooterItem.FINAL, FooterItem.ORDER, FooterItem.SUGGEST, FooterItem.PROFILE};
    private ViewManager context;
    private CallBack callback;
    private int width;

    /**
     * Maps each tab to its column, whose child 0 is the icon and child 1 the title. select depends
     * on that order.
     */
    private HashMap<FooterItem, LinearLayout> map = new HashMap<>();
    private HashMap<FooterItem, AppText> alerts = new HashMap<>();
    /**
     * Null until the first select, so the first call always goes through.
     */
    public FooterItem current;

    public AppFooter(ViewManager context, CallBack callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // Each tab gets an equal share of dimen[0]; for example 1080 / 4 gives 270 pixels per tab.
        width = (int) (context.dimen[0] / LIST.length);
        setBackgroundResource(R.color.white);
        getContainer().addView(container());
    }

    public AppText getCounter(FooterItem item) {
        if (alerts != null && alerts.containsKey(item))
            return alerts.get(item);
        return null;
    }

    private View container() {
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        for (FooterItem item : LIST) containerLayout.addView(footerItem(item));
        return containerLayout;
    }

    private View footerItem(final FooterItem item) {
        RelativeLayout clickedLayout = new RelativeLayout(context);
        // Each tab is exactly one share wide and context.toolbar_size tall.
        clickedLayout.setLayoutParams(new LinearLayout.LayoutParams(width, context.toolbar_size));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(RelativeParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        linearLayout.addView(icon(item));
        if (WITH_TITLE) linearLayout.addView(text(item));
        clickedLayout.addView(linearLayout);
        if (context.isMaterial)
            clickedLayout.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorAccent)));
        else clickedLayout.setBackgroundResource(context.selectableBackground());
        clickedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select(item);
            }
        });
        // The badge is added after the column so it draws above the icon.
        clickedLayout.addView(alert(item));
        // The column is stored only after its icon and title are added, keeping the index order
        // select expects.
        map.put(item, linearLayout);
        return clickedLayout;
    }

    private View text(FooterItem item) {
        AppText text = new AppText(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        p.topMargin = context.tiny;
        text.setLayoutParams(p);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setTextColor(Color.LTGRAY);
        text.setText(item.name);
        // Titles start at 0.8 scale, matching the unselected state that select animates back to.
        text.setScaleY(0.8f);
        text.setScaleX(0.8f);
        return text;
    }

    private View icon(FooterItem item) {
        // The icon side is one third of the smaller of tab width and toolbar height. For a width
        // of 270 and a toolbar of 168, length is 168 and iconWidth is 56.
        int length = (width > context.toolbar_size) ? context.toolbar_size : width;
        int iconWidth = (int) (length * 10.0f / 30);
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(p);
        // Every tab starts with its off icon at 0.8 scale, which is the unselected look.
        icon.setImageResource(item.off);
        icon.setScaleY(0.8f);
        icon.setScaleX(0.8f);
        return icon;
    }

    private View alert(FooterItem item) {
        AppText alert = new AppText(context);
        if (context.isMaterial)
            alert.setElevation(context.tiny);
        alert.setGravity(Gravity.CENTER);
        alert.setTextColor(Color.WHITE);
        alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        alert.setMaxLines(1);
        // The left margin of half the tab width plus small places the badge just right of the
        // tab's center, near the top of the icon.
        alert.setLayoutParams(RelativeParams.get(context.margin, context.margin, new int[]{width / 2 + context.small, context.tiny, context.line, context.small}, new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT}));
        final ShapeDrawable back = new ShapeDrawable();
        OvalShape oval = new OvalShape();
        back.getPaint().setColor(Color.RED);
        back.setShape(oval);
        alert.setBackgroundDrawable(back);
        alert.setVisibility(GONE);
        // Every tab in LIST gets a badge here, so alerts.get never returns null for a FooterItem.
        alerts.put(item, alert);
        return alert;
    }

    /**
     * Reselecting the current tab returns early, so the callback fires only on a change. The loop
     * restyles every tab: the chosen one gets the accent title, its on icon, title scale 0.9 and
     * icon scale 1.0. All others get a gray title, their off icon and scale 0.8.
     */
    public void select(FooterItem item) {
        if (item == current) return;
        current = item;
        for (FooterItem tab : map.keySet()) {
            LinearLayout column = map.get(tab);
            ImageView icon = (ImageView) column.getChildAt(0);
            AppText text = (AppText) column.getChildAt(1);
            if (tab == item) {
                if (WITH_TITLE) text.setTextColor(context.parseColor(R.color.colorAccent));
                icon.setImageResource(tab.on);
                // Each call to animate() returns the same animator for the view, so the scaleX and
                // scaleY calls combine into one 300 ms animation.
                text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0.9f);
                text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0.9f);
                icon.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1.0f);
                icon.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1.0f);
            } else {
                if (WITH_TITLE) text.setTextColor(Color.parseColor("#aaaaaa"));
                icon.setImageResource(tab.off);
                icon.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0.8f);
                icon.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0.8f);
                text.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleY(0.8f);
                text.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleX(0.8f);
            }
        }
        // The callback runs after the styling, and also runs when select is called from code
        // rather than by a tap.
        callback.onSelect(item);
    }

    /**
     * true shows the badge as a half-scale dot and leaves its text as it is; false hides it.
     */
    public void setAlert(boolean state, FooterItem item) {
        if (state) {
            alerts.get(item).setVisibility(VISIBLE);
            alerts.get(item).setScaleY(0.5f);
            alerts.get(item).setScaleX(0.5f);
        } else alerts.get(item).setVisibility(GONE);
    }

    /**
     * For count 5 the badge shows "5" at full scale. Zero or negative hides it.
     */
    public void setCounter(int count, FooterItem item) {
        if (count > 0) {
            alerts.get(item).setText(String.valueOf(count));
            alerts.get(item).setVisibility(VISIBLE);
            alerts.get(item).setScaleY(1f);
            alerts.get(item).setScaleX(1f);
        } else alerts.get(item).setVisibility(GONE);
    }

    /**
     * Each tab carries its title, its selected (on) drawable and its unselected (off) drawable.
     */
    public enum FooterItem {

        FINAL(ListView.Type.FINAL.toString(), R.drawable.footer_final_on, R.drawable.footer_final),
        ORDER(ListView.Type.ORDER.toString(), R.drawable.footer_order_on, R.drawable.footer_order),
        SUGGEST(ListView.Type.SUGGEST.toString(), R.drawable.footer_suggest_on, R.drawable.footer_suggest),
        /**
         * PROFILE uses a fixed literal title. The other tabs take theirs from ListView.Type's
         * toString().
         */
        PROFILE("خانه", R.drawable.footer_profile_on, R.drawable.footer_profile);
        private int off, on;
        private String name;

        /**
         * The arguments come in the order title, on, off, so each constant lists the selected
         * drawable first.
         */
        FooterItem(String name, int on, int off) {
            this.name = name;
            this.off = off;
            this.on = on;
        }

    }

    public interface CallBack {
        void onSelect(FooterItem item);
    }

}
