/*
 * Builds each activity's whole view tree: a CoordinatorLayout root holds a sliding-up panel
 * layout, whose first child is the subclass's content view and whose second child is a white
 * FrameLayout that hosts a drag panel. Width and height come from getDimen in onCreate; if they
 * are missing, the root is measured on its first real layout pass and saved with setDimen, and
 * only then is onAttached called. showSliding fills the drag host and registers the activity as a
 * layout listener that tracks the soft keyboard's height. onBackPressed closes the panel, guide,
 * dialogs and content view in a fixed order before the default back action runs.
 */
package lorvivan.lib.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.MainActivity;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.instance.GuideInstance;
import lorvivan.lib.model.Date;
import lorvivan.lib.ui.AppSliding;
import lorvivan.lib.ui.DragView;
import lorvivan.lib.ui.date.AppCalendar;
import lorvivan.lib.ui.date.AppDatePicker;
import lorvivan.lib.ui.date.DateCallBack;
import lorvivan.lib.ui.params.CoordinatorParams;
import lorvivan.view.drag.ChargeDrag;

public abstract class ViewManager<T extends View> extends UtilityManager implements ViewTreeObserver.OnGlobalLayoutListener, SlidingUpPanelLayout.PanelSlideListener {

    public interface BackPressed {
        boolean onBackPressed();
    }

    public enum Type {
        CHARGE
    }

    /**
     * Fixed id given to whichever content view is created, so the main view of every activity
     * built here carries this same id.
     */
    private static final int VIEW_ID = 400000001;
    private Snackbar snack;
    private View createdView;
    public DragView dragChild;
    private AppSliding sliding;
    private AppCalendar calendar;
    private AppDatePicker datePicker;
    private FrameLayout dragView;
    /**
     * Pixel sizes computed by toPx in onCreate; they stay zero until onCreate has run.
     */
    public int toolbar_size, margin, small, medium, tiny, line, big;
    private boolean hasDimen = false;
    /**
     * Holds the root's width at index 0 and its height at index 1.
     */
    public float[] dimen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dimen = getDimen();
        // Counts as known only for a two-element array whose values do not sum to zero, e.g. {0,
        // 0} gives false and {1080, 0} gives true.
        hasDimen = dimen!=null && dimen.length==2 && !(dimen[0]+dimen[1]==0) ;
        toolbar_size = toPx(60f);
        margin = toPx(20f);
        medium = toPx(10f);
        small = toPx(5f);
        tiny = toPx(3f);
        line = toPx(1f);
        big = toPx(30f);
    }

    /**
     * Reads hasDimen, so it must be called after onCreate has set it.
     */
    public void setContentView() {
        View container = createContentView();
        setContentView(container);
    }

    private View createContentView() {
        system = new CoordinatorLayout(this);
        system.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View content = createdView();
        system.addView(content);
        if (!hasDimen) {
            // measure the root once to learn the screen size before notifying
            system.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes can report zero sizes; this listener stays registered and
                    // tries again on the next pass until both sizes are non-zero.
                    if(system.getMeasuredWidth()==0 || system.getMeasuredHeight()==0)
                        return;
                    // Removed before onAttached runs, so onAttached is called once.
                    system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    dimen[0] = system.getMeasuredWidth();
                    dimen[1] = system.getMeasuredHeight();
                    setDimen(dimen);
                    onAttached();
                }
            });
        }else{
            onAttached();
        }
        return system;
    }

    /**
     * Null roots or views are ignored, and any error while removing is only logged.
     */
    public final void removeOverlay(View view) {
        try {
            if (system == null || view == null)
                return;
            system.removeView(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onAttached(){}

    /**
     * Needs the root that setContentView creates, so it must not be called before that.
     */
    public final void addOverlay(View view, ViewGroup.LayoutParams params) {
        system.addView(view, params);
    }

    /**
     * Content is chosen in order: createViewObject, then the layout from createViewResource, then
     * an empty View when that resource is 0.
     */
    private View createdView() {
        sliding = new AppSliding(this);
        sliding.setLayoutParams(CoordinatorParams.get(CoordinatorParams.MATCH_PARENT, CoordinatorParams.MATCH_PARENT));
        sliding.setBackgroundResource(R.color.transparent);
        createdView = createViewObject();

        if (createdView == null) {
            int layout = createViewResource();
            if (layout == 0) {
                createdView = new View(this);
            } else
                createdView = getViewFromResource(layout);
        }
        createdView.setId(VIEW_ID);
        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(SlidingUpPanelLayout.LayoutParams.MATCH_PARENT, SlidingUpPanelLayout.LayoutParams.MATCH_PARENT);
        createdView.setLayoutParams(params);
        // Order matters: in SlidingUpPanelLayout the first child is the main content and the
        // second is the sliding panel.
        sliding.addView(createdView);
        sliding.addView(drag());
        return sliding;
    }

    private View drag(){
        // The drag host wraps its content's height; showSliding empties it and puts a new drag
        // view in it each time.
        dragView=new FrameLayout(this);
        SlidingUpPanelLayout.LayoutParams params=new SlidingUpPanelLayout.LayoutParams(SlidingUpPanelLayout.LayoutParams.MATCH_PARENT, SlidingUpPanelLayout.LayoutParams.WRAP_CONTENT);
        dragView.setLayoutParams(params);
        dragView.setBackgroundColor(Color.WHITE);
        return dragView;
    }

    /**
     * Each id is looked up only inside the content view; ids that are not found are skipped, and
     * nothing happens before the content view exists.
     */
    public final void closeSoftKey(int... ids) {
        if(createdView==null)
            return;
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (input == null)
            return;
        for (int id : ids) {
            View view = createdView.findViewById(id);
            if (view != null)
                input.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    public final void closeSoftKey(View view) {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && input != null)
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void openSoftKey(View view) {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && input != null)
            input.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void showCalendar(DateCallBack callBack) {
        showCalendar(callBack, null);
    }

    /**
     * One calendar dialog is created on first use and then reused; calls made while it is showing
     * are ignored.
     */
    public final void showCalendar(DateCallBack callBack, HashMap<AppCalendar.CalendarSelectType, Date> selects) {
        if (calendar != null && calendar.isShowing())
            return;
        if (calendar == null)
            calendar = new AppCalendar(this, AppCalendar.CalenderViewType.DIALOG);
        calendar.show(callBack, AppCalendar.CalendarSelectType.SELECTED, selects);
    }

    public final void showDatePicker(DateCallBack callBack, String title) {
        showDatePicker(callBack, title, false);
    }

    /**
     * Like the calendar, one picker is created lazily and reused, and calls made while it is
     * showing are ignored.
     */
    public final void showDatePicker(DateCallBack callBack, String title, boolean isPast) {
        if (datePicker != null && datePicker.isShowing())
            return;
        if (datePicker == null)
            datePicker = new AppDatePicker(this);
        datePicker.show(callBack, title, isPast);
    }

    /**
     * Each step that handles the press returns: open panel, then guide, then date picker, then
     * calendar, then a content view that implements BackPressed, then the exit snackbar on the
     * main screens.
     */
    @Override
    public void onBackPressed() {
        if (sliding != null && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // Stops the keyboard tracking that showSliding registered.
            system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            hideSliding();
            return;
        }
        if (GuideInstance.getInstance().dismiss(this))
            return;
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
            return;
        }
        if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
            return;
        }

        if (createdView != null && createdView instanceof BackPressed && ((BackPressed) createdView).onBackPressed())
            return;

        // On these two screens back shows the exit snackbar instead of the default action; presses
        // are ignored while it is visible, and the dismissal callback clears it so the next press
        // shows it again.
        if (this instanceof MainActivity || this instanceof DashboardActivity) {
            if (snack != null && snack.isShown())
                return;
            snack = showExitSnack();
            snack.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    snack = null;
                }
            });
            return;
        }

        super.onBackPressed();
    }

    public final void showSliding(Type type) {
        // This activity is registered as a layout listener so the keyboard can be tracked while
        // the panel is shown, once however often the panel is shown.
        system.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        system.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Any earlier drag view is thrown away, so only one is hosted at a time.
        dragView.removeAllViews();
        switch (type){
            case CHARGE:
                // Casts this activity to BaseActivity, so a subclass that is not one fails here.
                dragChild=new ChargeDrag((BaseActivity)this);
                break;
        }
        dragView.addView(dragChild);
        sliding.invalidate();
        sliding.requestLayout();
        // Collapsing first and expanding in a posted task lets the panel open from the collapsed
        // state after the new child has been laid out.
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        post(new Runnable() {
            @Override
            public void run() {
                sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                sliding.removePanelSlideListener(ViewManager.this);
            }
        });
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    /**
     * Keyboard height is the root height minus the bottom of the visible frame. For example, with
     * a root 2000 high, a bottom of 1200 gives 800, which is above 300 (15%), so onOpen(800) runs;
     * a bottom of 1950 gives 50, so onClose runs.
     */
    @Override
    public void onGlobalLayout() {
        if(dragChild==null || !dragChild.isMovable())
            return;

        Rect r = new Rect();
        system.getWindowVisibleDisplayFrame(r);
        int size = system.getRootView().getHeight();
        int keypadHeight = size - r.bottom;
        if (keypadHeight > size * 0.15F) {
            dragChild.onOpen(keypadHeight);
        } else {
            dragChild.onClose();
        }
    }

    public void hideSliding() {
        if(sliding!=null)
            sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Return null to fall back on createViewResource.
     */
    public abstract T createViewObject();

    /**
     * Zero here makes the content an empty View.
     */
    public int createViewResource() {
        return 0;
    }

    /**
     * Has an effect only when the content view is a BaseView.
     */
    public void setRefreshing(boolean refreshing) {
        if (createdView != null && createdView instanceof BaseView)
            ((BaseView) createdView).setRefreshing(refreshing);
    }

}
