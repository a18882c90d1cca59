/*
 * Builds an overlay search bar whose results list opens and closes with a circular reveal on
 * Material devices, or with an alpha fade otherwise. It queries the service search as the user
 * types. Each text change resets the page and calls search. search cancels any pending request,
 * skips blank input, and on a response parses sub-categories into the list the adapter shows.
 * toggleSearchBar flips searchEnabled, while searchInProgress and showing control animation timing
 * and whether the list must fade out.
 */
package lorvivan.view.custom;

import android.animation.Animator;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import lorvivan.R;
import lorvivan.adaptor.Adaptor;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.oracle.Rest;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.model.Filter;
import lorvivan.model.Service;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SearchLayout extends BaseView<BaseActivity> {
    /**
     * Duration of the reveal or fade and of the delayed cleanup in toggleSearchBar, so a new
     * toggle is accepted only after the animation ends.
     */
    private static final long ANIM = 400;
    private static final long MINI_ANIM = 250;
    /**
     * HEAD lets list() place the results below the header through a BELOW rule, and INPUT is
     * handed to closeSoftKey to hide the keyboard.
     */
    private static final int HEAD = 88710;
    private static final int INPUT = 587178;
    private static final int COUNT = 50;

    /**
     * Set from the start of a toggle until ANIM ms later; toggleSearchBar returns early while it
     * is true.
     */
    private boolean searchInProgress;
    private boolean searchEnabled;
    /**
     * True while the result list has items and is visible, which tells a closing toggle whether
     * the list needs fading.
     */
    private boolean showing;

    private SpinKitView kitView;
    private LinearLayout searchLayout;
    private AppSwipeRefresh refresh;
    private AppEditText editText;
    private Adaptor adaptor;
    private StateCallBack callBack;
    private Rest rest;

    /**
     * Shared with the adapter and refilled in place by parse, so the adapter keeps the same list
     * object.
     */
    private ArrayList<Object> list = new ArrayList<>();
    /**
     * At 1 the next parse replaces the list; above 1 it appends.
     */
    private int page = 1;

    /**
     * Centre of the circular reveal: half the toolbar height vertically and half of dimen[0]
     * horizontally.
     */
    private int cy, cx;

    private String searchInput;

    public SearchLayout(BaseActivity context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        if (isMaterial)
            setElevation(20f);
        adaptor = new Adaptor(context, list, Adaptor.Type.SEARCH);
        cy = (int) ((toolbar_size) / 2f);
        cx = (int) ((dimen[0]) / 2f);
        addView(header());
        addView(list());
        // The whole overlay stays hidden until the first toggleSearchBar.
        setVisibility(GONE);
    }

    public void setCallBack(StateCallBack callBack) {
        this.callBack = callBack;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEAD}));
        // Pull-to-refresh is off; the swipe layout only wraps the list and stays GONE until
        // checkListState finds items.
        refresh.setEnabled(false);
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        recyclerView.setBackgroundResource(R.color.fade);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        refresh.addView(recyclerView);
        refresh.setVisibility(GONE);
        return refresh;
    }

    private View header() {
        searchLayout = new LinearLayout(context);
        searchLayout.setClickable(true);
        // The id is what list() refers to with its BELOW rule.
        searchLayout.setId(HEAD);
        searchLayout.setBackgroundResource(R.color.white);
        searchLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.addView(searchButton());
        searchLayout.addView(spinKit());
        searchLayout.addView(searchInput());

        if (isMaterial)
            searchLayout.setElevation(10f);

        return searchLayout;
    }

    private View spinKit() {
        kitView = new SpinKitView(context);
        kitView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        kitView.setColor(context.parseColor(R.color.colorPrimary));
        kitView.setIndeterminateDrawable(new ThreeBounce());
        kitView.setScaleX(.7f);
        kitView.setScaleY(.7f);
        // INVISIBLE rather than GONE keeps its space in the row, so the input does not shift when
        // loading starts.
        kitView.setVisibility(INVISIBLE);
        return kitView;
    }

    private View searchButton() {
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(toolbar_size, toolbar_size));
        button.setImageResource(R.drawable.ic_close_dark);
        // The button toggles the bar, and because the overlay is visible only while open, a tap
        // normally closes it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearchBar();
            }
        });
        return button;
    }

    private View searchInput() {
        editText = new AppEditText(context);
        editText.setId(INPUT);
        editText.setLayoutParams(LinearParams.get(MATCH_PARENT, MATCH_PARENT));
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setBackgroundResource(R.color.transparent);
        editText.setHintTextColor(Color.GRAY);
        editText.setHint("جستجوی ...");
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field uses 13 dip, the size shown with the hint, and typed text is
                // drawn at 14 dip.
                if (editable.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
                // Resetting the page makes the first response for the new text replace the list
                // instead of extending it.
                page = 1;
                search(editable.toString().toLowerCase());
            }
        });
        editText.setPadding(margin, 0, margin, 0);

        return editText;
    }

    public void toggleSearchBar() {
        // Taps during the ANIM window are ignored, so animations cannot overlap.
        if (searchInProgress)
            return;
        editText.setHint("جستجوی خدمت و سرویس ...");
        searchInProgress = true;
        // The overlay is made visible in both directions so the closing animation can play before
        // the runnable hides it.
        setVisibility(VISIBLE);
        if (isMaterial) {
            Animator animator;
            // The radius is twice the diagonal of a 2cx by 2cy box, cast before doubling; e.g. cx
            // 540 and cy 84 give hypot(1080,168)≈1092.99, then 1092, then 2184.
            int radius = (int) Math.hypot(cx * 2, cy * 2) * 2;
            // Opening grows the circle from 0 to radius, and closing shrinks it back to 0.
            if (!searchEnabled)
                animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, 0, radius);
            else
                animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, radius, 0);
            animator.setDuration(ANIM);
            animator.start();
        } else {
            if (searchEnabled)
                searchLayout.animate().setDuration(ANIM).alpha(0);
            else
                searchLayout.animate().setDuration(ANIM).alpha(1);
        }

        // On closing, the list fades only if it is showing, and the input's keyboard is closed.
        if (searchEnabled) {
            if (showing) {
                refresh.animate().setDuration(MINI_ANIM).alpha(0);
            }
            context.closeSoftKey(new int[]{INPUT});
        }

        // The flag flips before the delayed runnable and the callback run, so both see the new
        // state.
        searchEnabled = !searchEnabled;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a close, the view is hidden and the list alpha is restored, so it is
                // opaque on the next open.
                if (!searchEnabled) {
                    refresh.setAlpha(1);
                    setVisibility(GONE);
                }
                searchInProgress = false;
            }
        }, ANIM);
        // The listener gets the new open state; no listener may be set.
        if (callBack != null)
            callBack.stateChanged(searchEnabled);
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    private void checkListState() {
        // The adapter is notified first, then the list is shown or hidden by item count.
        adaptor.notifyDataSetChanged();
        if (list.size() == 0) {
            refresh.setVisibility(GONE);
            showing = false;
        } else {
            refresh.setVisibility(VISIBLE);
            showing = true;
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        kitView.setVisibility(refreshing ? VISIBLE : INVISIBLE);
    }

    private void search(final String input) {
        this.searchInput = input;
        // The previous request is cancelled so an earlier, slower reply cannot overwrite results
        // for newer text.
        if (rest != null && !rest.isCanceled()) {
            rest.cancel();
        }
        // Whitespace-only input clears the results and hides the list without sending a request.
        if (input.trim().length() == 0) {
            list.clear();
            checkListState();
            return;
        }
        Filter filter = new Filter();
        filter.setIs_end(1);
        filter.setSearch(input);
        ResultInterface result = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String out) {
                parse(out);
                checkListState();
                // After the first response the page becomes 2, so any further parse before the
                // next text change appends.
                page++;
                // The spinner stays up one second after a result arrives.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String info) {
                showError(this, info);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry reruns the same input through search, which also resets the stored
                // request.
                search(input);
            }
        };
        // The request handle is kept so the next search can cancel it.
        rest = context.oracle().searchService(result, filter);
    }

    private void parse(String out) {
        Service service = new Gson().fromJson(out, Service.class);
        // A missing service, data or sub-category array leaves the list untouched.
        if (service != null)
            if (service.getData() != null) {
                if (service.getData().getSub_categories() != null) {
                    // The old items are copied before clearing so they can go back in ahead of the
                    // new ones when page > 1. At page 1 they are dropped, e.g. 5 old and 3 new
                    // items give 3, while at page 2 they give 8.
                    ArrayList<Object> old = new ArrayList<>();
                    old.addAll(list);
                    list.clear();
                    if (page > 1)
                        list.addAll(old);
                    Collections.addAll(list, service.getData().getSub_categories());
                }
            }

    }

    /**
     * Called with true when the bar opens and false when it closes.
     */
    public interface StateCallBack {
        void stateChanged(boolean state);
    }

}
