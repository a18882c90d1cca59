/*
 * Shows a paged list of images in a ViewPager with a circle indicator, styled either as a
 * full-width BANNER or as shrinking, centered CARD or FEATURE pages. setData installs an adapter
 * that builds each page from its item's type and records the page view by position. It also starts
 * a self-rescheduling run that advances one page every PAGE_RATE ms and wraps to the first. Scroll
 * callbacks rescale neighbouring card views between LIMIT and full size, and each page selection
 * pauses auto-advance through the shared autoStops flag. Clicks report the index into the original
 * list, folding duplicated pages back.
 */
package lorvivan.lib.ui;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

import lorvivan.R;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.ViewInterface;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Advertise;
import lorvivan.model.Banner;
import lorvivan.model.Media;

public class AppSlider extends FrameLayout implements Runnable, ViewInterface {
    private ViewPager pager;
    private CircleIndicator indicator;
    private BaseActivity context;
    /**
     * The pages' data; when expendable is set it is a new list holding MULTIPLIER copies of the
     * list given to setData.
     */
    private ArrayList list;
    private boolean auto;
    private boolean expendable;
    /**
     * Loading spinners by page position, filled only for BANNER pages and read by setRefreshing.
     */
    private HashMap<Integer, ProgressBar> progressMap = new HashMap<>();
    /**
     * Last view instantiated for each position, read by find during scroll scaling; destroyItem
     * does not remove entries.
     */
    private HashMap<Integer, View> map = new HashMap<>();
    /**
     * Scale of a card page away from the center; a centered page grows to 1.
     */
    private static final float LIMIT = 0.95f;
    private static final int MULTIPLIER = 2;
    private static final long PAGE_RATE = 5000;
    private Handler handler = new Handler();
    private Type type;
    private Listener listener;
    private int height;
    private int width;
    /**
     * Set by every page selection and cleared four seconds later; while it is true, run keeps
     * rescheduling but does not change the page.
     */
    private boolean autoStops;
    /**
     * Page count after duplication, used by run for wrap-around and by clickable for the size of
     * one copy.
     */
    private int length;

    public enum Type {
        CARD, BANNER, FEATURE
    }

    public interface Listener {
        void onClick(int position);
    }

    public AppSlider(BaseActivity context, Type type) {
        super(context);

        this.context = context;
        this.type = type;

        // For card types, a dimen[0] of 1080 gives width 945 and height 531, a 16:9 box.
        if (type == Type.BANNER) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = context.toPx(130);
        } else {
            width = (int) ((context.dimen[0] * 7.0f) / 8.0f);
            height = (int) ((width * 9.0f) / 16.0f);
        }

        addView(pager());
        addView(indicator());

        setAuto(true);
        setExpendable(false);
    }

    private View indicator() {
        FrameLayout layout = new FrameLayout(context);
        FrameLayout.LayoutParams params = FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, context.medium - (type == Type.BANNER ? 0 : context.tiny)}, Gravity.BOTTOM);
        layout.setLayoutParams(params);
        if (context.isMaterial) layout.setElevation(context.tiny);

        indicator = new CircleIndicator(context);
        indicator.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        // Selected and unselected dots use the same drawable, so the selected dot is told apart
        // only by the scale_with_alpha animator.
        if (type == Type.BANNER) {
            indicator.initialize(new Config.Builder().width(context.small).height(context.small).margin(context.small).animator(R.animator.scale_with_alpha).animatorReverse(0)
                    .drawable(R.drawable.white_radius).drawableUnselected(R.drawable.white_radius).build());
        } else {
            indicator.initialize(new Config.Builder().width(context.small).height(context.small).margin(context.small).animator(R.animator.scale_with_alpha).animatorReverse(0)
                    .drawable(R.drawable.shape_circle_primary).drawableUnselected(R.drawable.shape_circle_primary).build());
        }
        layout.addView(indicator);
        return layout;
    }

    private View pager() {
        pager = new ViewPager(context);
        pager.setId(51484514);
        if (type == Type.BANNER) {
            pager.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        } else {
            // Card pages are medium shorter than height. The width/9 side padding, with
            // clipToPadding off, leaves neighbouring cards visible at both edges; at width 945 the
            // padding is 105 px.
            pager.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, height - context.medium));
            int sidePadding = (int) ((1.0f * width) / 9);
            pager.setClipToPadding(false);
            pager.setPadding(sidePadding, 0, sidePadding, 0);
        }
        return pager;
    }

    /**
     * setExpendable must be called before this, because duplication happens here. Each call adds
     * one more page-change listener and restarts the one auto-advance run.
     */
    public void setData(ArrayList list) {

        this.list = list;
        // add duplicate data
        if (this.expendable) {
            this.list = new ArrayList();
            for (int i = 0; i < AppSlider.MULTIPLIER; i++) {
                this.list.addAll(list);
            }
        } else {
            this.list = list;
        }

        this.length = this.list.size();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AppSlider.this.list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = create(position);
                // Each instantiated page replaces any earlier map entry for its position, so find
                // returns the newest view.
                container.addView(view, 0);
                AppSlider.this.map.put(position, view);
                return view;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only card types scale. During a scroll from position toward position+1, the
                // current page shrinks and the next grows. The page on the far side is reset to
                // LIMIT: position+2 when scrolling from the first page, else position-1.
                if (type != Type.BANNER) {
                    if (position != AppSlider.this.list.size() - 1) {
                        animate(find(position), 1 - positionOffset);
                        animate(find(position + 1), positionOffset);
                        if (position == 0) {
                            animate(find(position + 2), positionOffset, true);
                        } else {
                            animate(find(position - 1), positionOffset, false);
                        }
                    } else {
                        // The last page has no next page, so only the current one is scaled.
                        animate(find(position), 1 - positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem from run also lands here. That pause ends at 4000 ms, before the
                // next run at 5000 ms, so auto-advance keeps going while a manual swipe still
                // pauses it.
                autoStops = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoStops = false;
                    }
                }, 4000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.setViewPager(pager);
        // A second setData restarts the one advance loop rather than adding another.
        handler.removeCallbacks(this);
        handler.postDelayed(this, PAGE_RATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The closed screen stops advancing, and the loop no longer holds the view.
        handler.removeCallbacks(this);
    }

    private void animate(View view, boolean item) {
        animate(view, -1, item);
    }

    private void animate(View view, float offset) {
        animate(view, offset, null);
    }


    /**
     * With item set, value is 1 for true and LIMIT for false only when offset is the -1 sentinel;
     * any real offset with item set gives LIMIT. Without item, value is offset/10 + 0.95 clamped
     * to [0.95, 1]. Offset 0 gives 0.95, 0.4 gives 0.99, and 0.5 or more gives 1, so a page
     * reaches full size halfway through the scroll.
     */
    private void animate(View view, float offset, Boolean item) {
        if (view == null) return;
        float value;
        if (item != null) {
            value = offset == -1 ? (item ? 1 : AppSlider.LIMIT) : AppSlider.LIMIT;
        } else {
            value = offset / 10 + AppSlider.LIMIT;
            if (value < AppSlider.LIMIT) value = AppSlider.LIMIT;
            else if (value > 1) value = 1;
        }
        // Zero-duration animations apply the scale at once, and the tag keeps the last applied
        // scale on the view.
        view.animate().setDuration(0).scaleY(value);
        view.animate().setDuration(0).scaleX(value);
        view.setTag(value);
    }

    /**
     * Returns null for positions never instantiated, which animate ignores.
     */
    private View find(int position) {
        return map.get(position);
    }

    /**
     * BANNER pages stack the image, a click overlay and a hidden spinner. Card pages put the
     * image, an optional FEATURE caption and the click overlay in a rounded CardView. Later
     * children draw on top, so the click overlay covers the image and caption.
     */
    private View create(int position) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (type == Type.BANNER) {
            layout.addView(imageView(position));

            layout.addView(clickable(position));

            layout.addView(progress(position));
        } else {
            CardView cardView = new CardView(context);
            cardView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{context.small, context.medium, context.small, context.medium}));
            cardView.setCardBackgroundColor(Color.WHITE);
            cardView.setRadius(context.medium);
            cardView.setCardElevation(context.tiny);

            cardView.addView(imageView(position));
            if (type == Type.FEATURE) cardView.addView(feature(position));

            cardView.addView(clickable(position));
            layout.addView(cardView);

            // Card pages start at LIMIT, so pages off center look smaller until scrolling enlarges
            // them.
            layout.setScaleX(AppSlider.LIMIT);
            layout.setScaleY(AppSlider.LIMIT);
        }
        return layout;
    }

    /**
     * Registered under its position so setRefreshing can show it while that page loads.
     */
    private View progress(int position) {
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        progress.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressMap.put(position, progress);
        return progress;
    }

    /**
     * The caption starts with a fixed default text, replaced by the description, string or brief
     * when the item is one of the four known types; a null or other item keeps the default.
     */
    private View feature(int position) {
        AppText text = new AppText(context);
        if (context.isMaterial) text.setElevation(context.line);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toPx(40), new int[]{0, context.medium, 0, context.medium}, Gravity.BOTTOM));
        text.setBackgroundResource(R.color.colorPrimaryCenter);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setMaxLines(2);
        text.bold();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.service_feature), null);
        text.setCompoundDrawablePadding(context.small);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setText("کیفیتی بی نظیر");
        Object data = list.get(position);
        if (data != null) {
            if (data instanceof Advertise) {
                text.setText(((Advertise) data).getBanner_info().getBanner_description());
            } else if (data instanceof Banner) {
                text.setText(((Banner) data).getBanner_info().getBanner_description());
            } else if (data instanceof String) {
                text.setText((String) data);
            } else if (data instanceof Media) {
                text.setText(((Media) data).getBrief());
            }
        }
        text.setPadding(context.medium, 0, context.medium, 0);
        return text;
    }

    private View clickable(final int position) {
        View view = new View(context);
        if (context.isMaterial) view.setElevation(context.tiny);
        view.setBackgroundResource(context.selectableBackground());
        view.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (expendable) {
                        // map a duplicated page back to its original index
                        if (position < length / MULTIPLIER) {
                            listener.onClick(position);
                        } else {
                            // With three original items duplicated to length 6, one copy is 3
                            // pages, so page 4 reports index 1 while page 2 reports 2.
                            listener.onClick(position - length / MULTIPLIER);
                        }
                    } else {
                        listener.onClick(position);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Null items or types other than the four handled leave only the lite background color.
     */
    private View imageView(int position) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundResource(R.color.lite);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Object data = list.get(position);
        if (data != null) {
            if (data instanceof Media) {
                context.loadImage(((Media) data).getSrc(), view, R.color.lite);
            } else if (data instanceof Advertise) {
                context.loadImage(((Advertise) data).getBanner_info().getBanner_image(), view, R.color.lite);
            } else if (data instanceof Banner) {
                context.loadImage(((Banner) data).getBanner_info().getBanner_image(), view, R.color.lite);
            } else if (data instanceof String) {
                context.loadImage((String) data, view, R.color.lite);
            }
        }
        return view;
    }

    /**
     * Height in pixels chosen in the constructor: 130dp for banners, or the 16:9 height for card
     * types.
     */
    public int getSize() {
        return height;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExpendable(boolean expendable) {
        this.expendable = expendable;
    }

    /**
     * Turning auto off makes the next run return without rescheduling, which ends the loop.
     * Turning it back on does not restart the loop by itself; only setData posts run again.
     */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void run() {
        if (auto && pager != null) {
            // Rescheduling comes first, so a run paused by autoStops still keeps the loop alive.
            handler.postDelayed(this, PAGE_RATE);
            if (!autoStops) {
                int next = pager.getCurrentItem();
                // At or past the last page it wraps to 0: with length 6 and current item 5, the
                // next page is 0.
                if (next >= length - 1) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(++next);
                }
            }
        }
    }

    /**
     * Positions without a spinner, such as card types or pages not yet built, give null; the
     * resulting NullPointerException is caught and printed.
     */
    public void setRefreshing(boolean loading, int position) {
        try {
            ProgressBar progressBar = progressMap.get(position);
            progressBar.setVisibility(loading ? VISIBLE : GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
