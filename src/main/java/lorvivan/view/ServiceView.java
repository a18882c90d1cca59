/*
 * Builds a multi-page ordering wizard for one service inside a swipe-refresh container. A locked
 * view pager holds pageSize pages: an intro page, one page per form question, then a time page, an
 * address page and a summary page. A progress strip above the pager is rebuilt on each page
 * change. The selected time, the selected address and the rules checkbox are kept in fields. The
 * footer button on each page reads these fields to decide whether the user may advance, and on the
 * summary page it builds an Order from them. Time slots arrive through fetchTime, address changes
 * through recheckUser, and fetchFactor fills the summary once an address is chosen.
 */
package lorvivan.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import lorvivan.R;
import lorvivan.activity.AboutActivity;
import lorvivan.activity.CreateAddressActivity;
import lorvivan.activity.ServiceActivity;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppSlider;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.lock.AppLockPager;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.params.ToolbarParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;
import lorvivan.lib.util.PersianCalendar;
import lorvivan.model.Address;
import lorvivan.model.Form;
import lorvivan.model.Media;
import lorvivan.model.Order;
import lorvivan.model.Time;

public class ServiceView extends BaseView<ServiceActivity> {

    /**
     * Public so the activity can reach the pager. Pages are addressed by index: 0 is the intro,
     * 1..n are the form questions, pageSize-3 is the time page, pageSize-2 is the address page and
     * pageSize-1 is the summary page.
     */
    public AppLockPager pager;
    /**
     * Strip above the pager that holds the step indicator. It is hidden (alpha 0) on page 0 and
     * faded in on later pages.
     */
    private LinearLayout progressContainer;
    /**
     * Holds the time-slot rows. It is created with the time page and refilled by fetchTime, so it
     * is null until that page is first instantiated.
     */
    private LinearLayout dateContainer;
    /**
     * Holds the summary rows that fetchFactor builds.
     */
    private LinearLayout factorContainer;
    /**
     * Holds one picker per user address. recheckUser rebuilds it when the user's addresses change.
     */
    private LinearLayout addressContainer;
    private AppSwipeRefresh refresh;
    /**
     * The address the user has chosen, or null. The address page will not advance while it is
     * null, and fetchFactor reads it.
     */
    private Address currentAddress;
    /**
     * The time slot the user has chosen. A ticked slot checkbox replaces it and fetchTime resets
     * it to null. Unticking a box leaves it unchanged.
     */
    private Time currentDate;
    /**
     * The rules-acceptance checkbox on the summary page. It is replaced each time fetchFactor
     * runs, so a rebuild starts it unticked again.
     */
    private CheckBox checkBox;
    /**
     * Maps each address to its indicator checkbox. Keys are the same Address objects held in
     * addressMap, so both maps are cleared together.
     */
    private HashMap<Address, CheckBox> addressMapBox = new HashMap<>();
    /**
     * Maps each address to its card container, so the click handler can restyle every card when
     * one is picked.
     */
    private HashMap<Address, LinearLayout> addressMap = new HashMap<>();
    /**
     * Form count plus four. Example: a service with 3 form questions gets pageSize 7. Page 0 is
     * the intro, pages 1-3 are the questions, page 4 is the time page, page 5 the address page and
     * page 6 the summary.
     */
    private int pageSize;

    /**
     * Every time-slot checkbox currently shown. A newly ticked box unticks all others in this
     * list, which keeps the slot choice single.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Every footer button created by function(). setRefreshing uses this list to dim and disable
     * all of them together.
     */
    private ArrayList<Button> buttons = new ArrayList<>();

    public ServiceView(ServiceActivity context) {
        super(context);
        // A null question array counts as zero questions, so the wizard still has its four fixed
        // pages.
        this.pageSize = context.service.getCategory_from() != null ? context.service.getCategory_from().length : 0;
        this.pageSize += 4;
        // Views are added in this order: status area, toolbar, then the content container, which
        // is positioned below the toolbar id.
        addView(status());
        addView(toolbar());
        addView(container());
    }

    private View container() {
        refresh = new AppSwipeRefresh(context);
        // Placed below the view with id 99666201, which toolbar() assigns to the toolbar.
        refresh.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));
        // Pull-to-refresh is turned off, so the spinner only appears when setRefreshing drives it.
        refresh.setEnabled(false);
        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(progressContainer());
        root.addView(pager());
        refresh.addView(root);
        return refresh;
    }

    private View progressContainer() {
        progressContainer = new LinearLayout(context);
        progressContainer.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        progressContainer.setOrientation(LinearLayout.VERTICAL);
        // This id lets pager() position the pager directly below the progress strip.
        progressContainer.setId(65402633);
        progressContainer.setAlpha(0.0f);
        progressContainer.setBackgroundColor(Color.WHITE);
        if (isMaterial) {
            progressContainer.setElevation(line);
        }
        return progressContainer;
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, 65402633L}));
        // A limit this high keeps every page alive once created. The containers referenced by
        // fields (dateContainer, addressContainer, factorContainer) then stay attached, instead of
        // being replaced by fresh instances when a page is recreated.
        pager.setOffscreenPageLimit(100);
        pager.setCustomAnimationEnabled(true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The strip is rebuilt from scratch on each selection, because progress() bakes
                // the selected index into the colors and icons.
                progressContainer.removeAllViews();
                if (position > 0) {
                    progressContainer.addView(progress(position));
                    // The fade runs only on the first move off page 0, or after returning from it.
                    // Later page changes just swap the content.
                    if (progressContainer.getAlpha() != 1.0f) {
                        progressContainer.animate().setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1.0f);
                    }
                } else {
                    progressContainer.setAlpha(0.0f);
                }

                // On entering the time page, the old slot rows are cleared and the activity is
                // asked for time data. The request is posted to run after the current page-change
                // dispatch finishes.
                if (position == pageSize - 3) {
                    // get date
                    if (dateContainer != null) {
                        dateContainer.removeAllViews();
                    }
                    final ServiceActivity activity = context;
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.getTimeData();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Pages are built lazily by create(position), and the page view itself is the key object
        // that isViewFromObject compares against.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageSize;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View root = create(position);
                root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Each page is inserted at index 0 of the pager's children. Lookup still works
                // because pages are matched by object, not by child order.
                container.addView(root, 0);
                return root;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object.equals(view);
            }
        });
        return pager;
    }

    /**
     * Builds one page: a full-size frame with a vertical scroll view and a vertical column. Which
     * column content is used depends on where index i falls relative to pageSize. Every known page
     * type ends with function(i), the footer button.
     */
    private View create(int i) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.setSmoothScrollingEnabled(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Minimum height is dimen[1] minus the toolbar, three margins, one medium gap and, on
        // material builds, the status bar height. This keeps the footer near the bottom of the
        // visible area on short pages.
        layout.setMinimumHeight((int) ((dimen[1] - toolbar_size - margin * 3 - medium - (isMaterial ? context.getStatusBarSize() : 0))));
        // An exception while building any part is printed and swallowed, so the page is still
        // returned with whatever rows were added before the failure.
        try {
            if (i == 0) {
                layout.addView(slider());
                // The two ids choose which service text the card shows: 514514 shows the
                // description, any other id shows the brief.
                layout.addView(description(514514));
                layout.addView(description(99666204));
                layout.addView(spaceV());
                layout.addView(function(i));
            } else if (i == pageSize - 3) {
                layout.addView(detail("لطفا بازه زمانی مورد نظر خود را جهت ثبت سفارش مشخص نمایید."));
                layout.addView(dateContainer());
                layout.addView(spaceV());
                layout.addView(function(i));
            } else if (i == pageSize - 2) {
                layout.addView(detail("لطفا آدرس خود را جهت ثبت سفارش مشخص نمایید."));
                layout.addView(addAddress());
                layout.addView(addressContainer());
                layout.addView(spaceV());
                layout.addView(function(i));
            } else if (i == pageSize - 1) {
                layout.addView(spaceV());
                layout.addView(factorContainer());
                layout.addView(spaceV());
                layout.addView(function(i));
            } else {
                // Question page i shows question i-1, because page 0 is the intro.
                if (context.service.getCategory_from() != null) {
                    Form form = context.service.getCategory_from()[i - 1];
                    if (form != null) {
                        // The question type string picks the input: the free-text type gets a text
                        // box, one type gets multi-select rows and the other gets single-select
                        // rows. An unrecognised type produces a page with no rows and no footer
                        // button.
                        switch (form.getQuestion_type()) {
                            case "توضیحات": {
                                layout.addView(spaceV(2.0f));
                                layout.addView(detail(form.getQuestion_title()));
                                layout.addView(spaceV(1.0f));
                                layout.addView(input(form));
                                layout.addView(spaceV(8.0f));
                                layout.addView(function(i));
                            }
                            break;
                            case "چند انتخابی": {
                                layout.addView(spaceV());
                                layout.addView(detail(form.getQuestion_title()));
                                layout.addView(spaceV());
                                if (form.getAnswers() != null) {
                                    for (int j = 0; j < form.getAnswers().length; j++) {
                                        layout.addView(checkOption(j, form.getAnswers()[j], form));
                                    }
                                }
                                layout.addView(spaceV());
                                layout.addView(function(i));
                            }
                            break;
                            case "تک انتخابی": {
                                layout.addView(spaceV());
                                layout.addView(detail(form.getQuestion_title()));
                                layout.addView(spaceV());
                                if (form.getAnswers() != null) {
                                    for (int j = 0; j < form.getAnswers().length; j++) {
                                        layout.addView(selectOption(j, form.getAnswers()[j], form));
                                    }
                                }
                                layout.addView(spaceV());
                                layout.addView(function(i));
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        scrollView.addView(layout);
        root.addView(scrollView);
        return root;
    }

    private View factorContainer() {
        factorContainer = new LinearLayout(context);
        factorContainer.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        factorContainer.setOrientation(LinearLayout.VERTICAL);
        return factorContainer;
    }

    private View dateContainer() {
        dateContainer = new LinearLayout(context);
        dateContainer.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dateContainer.setOrientation(LinearLayout.VERTICAL);
        return dateContainer;
    }

    private View addressContainer() {
        addressContainer = new LinearLayout(context);
        addressContainer.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addressContainer.setOrientation(LinearLayout.VERTICAL);
        // Each address gets a picker. The first one (index 0) selects itself when attached,
        // through addressPicker.
        if (context.user.getAddresses() != null) {
            for (int i = 0; i < context.user.getAddresses().length; i++) {
                addressContainer.addView(addressPicker(i, context.user.getAddresses()[i]));
            }
        }
        return addressContainer;
    }

    /**
     * Builds the accent-colored bar that opens the address management screen. The chevron image
     * sits on the left and the label runs right-aligned.
     */
    private View addAddress() {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, big + big, new int[]{0, 0, 0, small}));
        root.setBackgroundColor(parseColor(R.color.colorAccent));
        if (isMaterial) {
            root.setElevation(tiny);
        }

        AppText txt = new AppText(context);
        txt.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        txt.setTextColor(parseColor(R.color.white));
        txt.setMaxLines(1);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txt.setPadding(margin, 0, margin, 0);
        txt.bold();
        txt.setBackgroundResource(context.selectableBackground());
        txt.setText("مدیریت آدرس های من");
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.redirect(CreateAddressActivity.class);
            }
        });

        ImageView arrow = new ImageView(context);
        arrow.setLayoutParams(FrameParams.get(big, big, new int[]{margin, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        arrow.setImageResource(R.drawable.ic_chevron_left_white);

        root.addView(txt);
        root.addView(arrow);
        return root;
    }

    /**
     * Builds the step indicator for page index selected. There are pageSize-2 numbered circles,
     * one per page from 1 through the address page, joined by connector lines. Example: pageSize 7
     * and selected 3 gives circles 1-5. Circles 1 and 2 show checks, 3 is outlined with its
     * number, 4 and 5 are white with numbers.
     */
    private View progress(int selected) {
        HorizontalScrollView root = new HorizontalScrollView(context);
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, margin, 0, margin}, Gravity.CENTER_HORIZONTAL));
        root.setVerticalScrollBarEnabled(false);
        root.setHorizontalScrollBarEnabled(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final int max = pageSize - 2;
        layout.addView(space());
        // For circle number i+1, a leading line is added except before the first circle, and a
        // trailing line is added except after the last. Neighbouring circles are therefore joined
        // by two line views.
        for (int i = 0; i < max; i++) {
            if (i > 0) layout.addView(progressLine(i, selected, true));
            layout.addView(progressItem(i + 1, selected));
            if (i < max - 1) layout.addView(progressLine(i, selected, false));
        }
        layout.addView(space());
        root.addView(layout);

        // Rotating 180 degrees and then flipping Y leaves a pure horizontal mirror. Circle 1
        // therefore appears on the right, matching the right-to-left text used throughout.
        root.setRotation(180);
        root.setScaleY(-1);
        return root;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(margin, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        return space;
    }

    /**
     * Colors one half of a connector. id is the zero-based loop index i of the circle numbered
     * i+1. A leading half (isLeft) turns accent once selection exceeds i, so the line into the
     * current circle is highlighted. A trailing half turns accent only when selection exceeds i+1,
     * so the line out of the current circle stays gray. Example: selection 3 and i 2 gives an
     * accent leading half and a gray trailing half.
     */
    private View progressLine(int id, int selection, boolean isLeft) {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(margin - small, line, Gravity.CENTER_VERTICAL));

        if (isLeft) {
            if (selection == id) {
                view.setBackgroundColor(Color.LTGRAY);
            } else {
                if (selection < id) {
                    view.setBackgroundColor(Color.LTGRAY);
                } else {
                    view.setBackgroundColor(parseColor(R.color.colorAccent));
                }
            }
        } else {
            if (selection == id) {
                view.setBackgroundColor(Color.LTGRAY);
            } else {
                if (selection > id + 1) {
                    view.setBackgroundColor(parseColor(R.color.colorAccent));
                } else {
                    view.setBackgroundColor(Color.LTGRAY);
                }
            }
        }
        return view;
    }

    /**
     * Draws one numbered circle. On the summary page (selection pageSize-1), every circle shows a
     * check. Otherwise circles before the selection show checks, the selected circle shows an
     * accent outline with its number, and later circles show their number on white.
     */
    private View progressItem(int id, int selection) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(LinearParams.get(margin, margin, new int[]{tiny, tiny, tiny, tiny}, Gravity.CENTER_VERTICAL));
        root.setBackgroundResource(R.drawable.shape_circle_white);

        AppText txt = new AppText(context);
        txt.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.CENTER);
        txt.setMaxLines(1);
        txt.bold();

        if (selection == pageSize - 1) {
            txt.setBackgroundResource(R.drawable.ic_check_circle);
        } else {
            if (selection == id) {
                txt.setBackgroundResource(R.drawable.shape_circle_accent_outline);
                txt.setText(id + "");
            } else {
                if (selection > id) {
                    txt.setBackgroundResource(R.drawable.ic_check_circle);
                } else {
                    txt.setBackgroundResource(R.drawable.shape_circle_white);
                    txt.setText(id + "");
                }
            }
        }
        // The text is flipped back horizontally so digits read normally inside the mirrored strip
        // from progress().
        txt.setScaleX(-1);

        root.addView(txt);
        if (isMaterial) {
            root.setElevation(tiny);
        }
        return root;
    }

    //region CheckBox

    private View checkOption(int i, final String data, final Form form) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, small, margin, small}));
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(medium);
        border.setStroke(line, Color.GRAY);
        border.setColor(Color.WHITE);
        root.setBackgroundDrawable(border);
        if (isMaterial) root.setElevation(line);

        CheckBox checkBox = (CheckBox) checkButton(i, data, form, false);
        root.addView(checkBox);
        root.addView(itemText(i, data, checkBox));
        return root;
    }

    /**
     * Single-select row. It shares the layout of checkOption, but its checkbox clears the
     * question's other boxes when ticked.
     */
    private View selectOption(int i, final String data, final Form form) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, small, margin, small}));
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(medium);
        border.setStroke(line, Color.GRAY);
        border.setColor(Color.WHITE);
        root.setBackgroundDrawable(border);
        if (isMaterial) root.setElevation(line);

        CheckBox checkBox = (CheckBox) checkButton(i, data, form, true);
        root.addView(checkBox);
        root.addView(itemText(i, data, checkBox));
        return root;
    }

    /**
     * Creates an answer checkbox and registers it with the form. The box goes into the form's
     * option list and the answer text becomes a map key set to false. After every change, the
     * form's results are rebuilt from all keys whose value is true. Two identical answer texts
     * share one map key.
     */
    private View checkButton(int i, final String data, final Form form, final boolean singleResult) {
        final CheckBox checkBox = new CheckBox(context);
        form.getOptionList().add(checkBox);
        form.getAnswerMap().put(data, false);
        checkBox.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, small, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // In single-select mode, ticking a box first unticks every other registered box
                // and resets all answers to false, then records this one. Unticking the only
                // ticked box leaves the results empty.
                if (singleResult) {
                    if (b) {
                        for (CheckBox item : form.getOptionList()) {
                            // setChecked(false) on another box fires that box's own listener with
                            // b false. That listener stores false for its answer and recomputes
                            // the results before this handler continues.
                            if (item != checkBox) item.setChecked(false);
                        }
                        for (String key : form.getAnswerMap().keySet()) {
                            form.getAnswerMap().put(key, false);
                        }
                    }
                    form.getAnswerMap().put(data, b);
                } else {
                    form.getAnswerMap().put(data, b);
                }
                // Results follow the key order of the form's answer map, not the order the rows
                // were shown.
                ArrayList<String> list = new ArrayList<>();
                for (String key : form.getAnswerMap().keySet()) {
                    if (form.getAnswerMap().get(key) != null && form.getAnswerMap().get(key)) {
                        list.add(key);
                    }
                }
                form.setResults(list.toArray(new String[list.size()]));
            }
        });
        return checkBox;
    }

    /**
     * Answer label laid over the whole row. A tap toggles the paired checkbox, which runs the same
     * listener as a direct tick. The right padding of toolbar_size minus margin leaves room for
     * the checkbox drawn at the right edge.
     */
    private View itemText(int i, final String data, final CheckBox checkBox) {
        AppText txt = new AppText(context);
        txt.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        txt.setMinimumHeight(toPx(50));
        txt.setTextColor(Color.BLACK);
        txt.setMaxLines(500);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txt.setBackgroundResource(selectableBackground());
        txt.bold();
        txt.setText(data);
        txt.setPadding(medium, 0, toolbar_size - margin, 0);
        if (isMaterial) {
            txt.setElevation(medium);
        }
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return txt;
    }

    //endregion

    private View description(int id) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, margin}));
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(medium);
        border.setStroke(line, Color.GRAY);
        border.setColor(Color.TRANSPARENT);
        container.setBackgroundDrawable(border);
        container.addView(descriptionTv(id, true));
        container.addView(descriptionTv(id, false));
        return container;
    }

    private View descriptionTv(final int id, boolean isTitle) {
        AppText description = new AppText(context);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setGravity(Gravity.RIGHT);
        description.setMaxLines(1000);
        if (isTitle) {
            description.setTextColor(Color.BLACK);
            description.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, 0}));
            description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            description.bold();

            // Id 514514 selects the description icon and title. Every other id falls to the brief
            // icon and the cost-and-work title.
            Drawable drawable = getResources().getDrawable(id == 514514 ? R.drawable.service_description : R.drawable.service_detail);
            description.setCompoundDrawablePadding(small);
            description.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            if (id == 514514) description.setText("توضیحات");
            else description.setText("برآورد هزینه و انجام کار");
        } else {
            description.setTextColor(Color.DKGRAY);
            description.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}));
            description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            if (id == 514514) {
                // The body reads getCategory_info() without a null check, unlike slider(). An
                // exception here is caught by create(), and the card is left without its body
                // line.
                description.setText(context.service.getCategory_info().getDescription());
            } else {
                description.setText(context.service.getCategory_info().getBrief());
            }
        }
        return description;
    }

    /**
     * Free-text answer box: a bordered 140dp frame holding the edit text and a character counter
     * in its bottom-left corner.
     */
    private View input(final Form form) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        FrameLayout root = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toPx(140), new int[]{margin, margin, margin, small}));
        if (isMaterial) {
            root.setElevation(line);
        }
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(line, Color.GRAY);
        border.setCornerRadius(medium);
        root.setBackgroundDrawable(border);
        if (isMaterial) {
            root.setElevation(line);
        }

        final AppText text = remain();

        root.addView(inputText(form, text));
        root.addView(text);
        container.addView(root);
        return container;
    }

    /**
     * Text field whose watcher keeps the counter and the form result in step with each edit. The
     * form always holds exactly one result string, which is empty when the field is empty.
     */
    private AppEditText inputText(final Form form, final AppText remain) {
        AppEditText editText = new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setGravity(Gravity.RIGHT | Gravity.TOP);
        editText.setMaxLines(3);
        editText.setHint("متن توضیحات را وارد نمایید");
        editText.setPadding(medium, medium, medium, medium);
        // Input is capped at 240 characters, the same number shown as the counter's maximum.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(240)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                remain.setText(editable.length() + "/240");
                if (editable.length() > 0) {
                    form.setResults(new String[]{editable.toString()});
                } else {
                    form.setResults(new String[]{""});
                }
            }
        });
        return editText;
    }

    /**
     * Counter label, starting at "0/240" before any typing.
     */
    private AppText remain() {
        AppText remain = new AppText(context);
        remain.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, 0, medium}, Gravity.BOTTOM | Gravity.LEFT));
        remain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        remain.setTextColor(Color.LTGRAY);
        remain.setMaxLines(1);
        remain.setText("0/240");
        return remain;
    }

    /**
     * Right-aligned gray paragraph with a bullet prefix, used for the instructions at the top of
     * each page.
     */
    private View detail(String text) {
        AppText txt = new AppText(context);
        txt.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        txt.setTextColor(Color.DKGRAY);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        txt.setGravity(Gravity.RIGHT);
        txt.setMaxLines(1000);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setText("● " + text);
        return txt;
    }

    /**
     * Feature slider of the service's avatar media. A missing category info or avatar list yields
     * an empty slider instead of an exception.
     */
    private View slider() {
        AppSlider slider = new AppSlider(context, AppSlider.Type.FEATURE);
        ArrayList<Media> urls = new ArrayList<>();
        if (context.service.getCategory_info() != null && context.service.getCategory_info().getAvatars() != null) {
            Collections.addAll(urls, context.service.getCategory_info().getAvatars());
        }
        slider.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, slider.getSize(), new int[]{0, 0, 0, margin}));
        slider.setData(urls);
        slider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int position) {

            }
        });
        return slider;
    }

    /**
     * Footer button shared by every page type. Its click handler reads pager.getCurrentItem()
     * rather than the page index i it was built for. The checks run in this order: intro, address
     * page, time page, summary page, then question pages. Each gate shows a toast and stays on the
     * page when its requirement is missing.
     */
    private View function(final int i) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        AppTextButton button = new AppTextButton(context);
        button.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toPx(45), new int[]{margin, margin, margin, margin}));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.button_primary);
        button.bold();
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = pager.getCurrentItem();
                if (current == 0) {
                    pager.setCurrentItem(current + 1);
                } else if (current == pageSize - 2) {
                    if (currentAddress == null) {
                        context.toast("لطفا آدرس خود را انتخاب کنید.");
                    } else {
                        pager.setCurrentItem(current + 1);
                        fetchFactor();
                    }
                } else if (current == pageSize - 3) {
                    if (currentDate == null) {
                        context.toast("لطفا زمان سفارش خود را انتخاب کنید.");
                    } else {
                        pager.setCurrentItem(current + 1);
                    }
                } else if (current == pageSize - 1) {
                    if (checkBox == null || !checkBox.isChecked()) {
                        context.toast("لطفا قوانین و مقررات را تایید کنید");
                    } else {
                        // The chosen slot's setTime() is called before the Order is built. The
                        // order takes the service ids, the chosen address and time, and the form
                        // array whose results were filled in by the question pages.
                        currentDate.setTime();
                        Order order = Order.init();
                        order.setSub_category_id(context.service.getSub_category_id());
                        order.setCategory_id(context.service.getParent_id());
                        order.setReserve_address(currentAddress);
                        order.setReserve_time(currentDate);
                        order.setReserve_problems(context.service.getCategory_from());
                        context.submitOrder(order);
                    }
                } else {
                    try {
                        // current-1 maps the page back to its question, as in create(). A missing
                        // array or an out-of-range index throws and is only logged, so the page
                        // does not move.
                        Form form = context.service.getCategory_from()[current - 1];
                        if (form == null || form.getQuestion_type() == null) {
                            context.toast("فرم مشکل دارد، مجددا ثبت کنید.");
                        } else if (form.getQuestion_type().equals("توضیحات") || form.getResults() != null && form.getResults().length > 0) {
                            pager.setCurrentItem(current + 1);
                        } else {
                            switch (form.getQuestion_type()) {
                                case "توضیحات":
                                    context.toast("لطفا متن توضیحات را پر کنید.");
                                    break;
                                case "تک انتخابی":
                                    context.toast("لطفا یک گزینه را انتخاب کنید.");
                                    break;
                                case "چند انتخابی":
                                    context.toast("لطفا یک یا چند گزینه را انتخاب کنید.");
                                    break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ImageView arrow = new ImageView(context);
        if (isMaterial) {
            arrow.setElevation(big);
        }
        arrow.setLayoutParams(FrameParams.get(margin, margin, new int[]{margin + medium, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        String text;
        // Label and icon depend on the page the button was built for: final submission on the
        // summary page, order on the intro, continue elsewhere.
        if (i == pageSize - 1) {
            arrow.setImageResource(R.drawable.service_select);
            text = "ثبت نهایی درخواست";
        } else {
            arrow.setImageResource(i == 0 ? R.drawable.service_request : R.drawable.service_next);
            text = i == 0 ? "ثبت سفارش" : "ادامه";
        }
        button.setText(text);

        root.addView(button);
        root.addView(arrow);

        // Registered so setRefreshing can disable it along with every other footer button.
        buttons.add(button);

        return root;
    }

    /**
     * Toolbar with the service title, a back button on the left and the service avatar on the
     * right. It gets id 99666201 so the content container can sit below it.
     */
    private View toolbar() {
        int size = toolbar_size - margin;

        CircleImageView imageView = new CircleImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The avatar is loaded each time the image view is attached to a window, not when
                // it is created.
                context.loadImage(context.service.getCategory_info().getAvatar(), this);
            }
        };
        if (isMaterial) {
            imageView.setElevation(tiny);
        }
        imageView.setBorderWidth(line);
        imageView.setBorderColor(Color.WHITE);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        imageView.setLayoutParams(ToolbarParams.get(size, size, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353L}));

        toolbar.addView(imageView);
        toolbar.setBackButton(Gravity.LEFT);
        toolbar.setText(context.service.getCategory_title(), Gravity.CENTER);
        return toolbar;
    }

    @Override
    public boolean onBackPressed() {
        // Back moves one page toward the intro. Only from page 0 does the base handling run.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);

        for (Button button : buttons) {
            if (button != null) {
                button.setAlpha(refreshing ? 0.5f : 1.0f);
                button.setEnabled(!refreshing);
            }
        }
    }

    //region Time Map
    private View datePicker(int i, final Time time) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
        root.addView(datePickerTitle(time));
        root.addView(datePickerBox(time));
        if (!time.isCan_pick())
            root.setAlpha(0.5f);
        return root;
    }

    /**
     * Ticking a slot makes it currentDate and unticks every other box in checkBoxes. Only the
     * newly ticked box's listener sets currentDate, because the unticked ones see b false.
     */
    private View datePickerBox(final Time time) {
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    currentDate = time;
                    for (CheckBox item : checkBoxes) {
                        if (item != checkBox) item.setChecked(false);
                    }
                }
            }
        });
        if (!time.isCan_pick())
            checkBox.setEnabled(false);
        checkBoxes.add(checkBox);
        return checkBox;
    }

    private View datePickerTitle(final Time time) {
        AppText txt = new AppText(context);
        txt.setLayoutParams(LinearParams.get(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f, new int[]{margin, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        txt.setTextColor(Color.BLACK);
        txt.setMaxLines(1);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        txt.bold();
        txt.setText("بازه زمانی: بین ساعت ");
        txt.append(time.getTime());
        return txt;
    }

    /**
     * Summary row with two halves, each half the width of dimen[0]. The value view is added before
     * the title view.
     */
    private View factorItem(String title, String value) {
        LinearLayout factor = new LinearLayout(context);
        factor.setOrientation(LinearLayout.HORIZONTAL);
        factor.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, medium, 0, medium}));

        factor.addView(factorItemText(value, false));
        factor.addView(factorItemText(title, true));
        return factor;
    }

    private View factorItemText(String text, boolean isTitle) {
        AppText factorTxt = new AppText(context);
        factorTxt.setLayoutParams(LinearParams.get((int) (dimen[0] / 2f), LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        factorTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        factorTxt.setMaxLines(2);
        factorTxt.setText(text);
        if (isTitle) {
            factorTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            factorTxt.setTextColor(Color.GRAY);
            factorTxt.setPadding(0, 0, big, 0);
        } else {
            factorTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            factorTxt.setTextColor(Color.BLACK);
            factorTxt.bold();
            factorTxt.setPadding(margin, 0, 0, 0);
        }
        return factorTxt;
    }

    /**
     * Thin divider with side insets. The height uses ServiceView.this.line because the local
     * variable named line hides the field.
     */
    private View line() {
        View line = new View(context);
        line.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, ServiceView.this.line, new int[]{big, 0, big, 0}));
        line.setBackgroundResource(R.color.lite);
        return line;
    }

    /**
     * Address card with a non-clickable checkbox in the top-left corner. The card's click handler
     * is the only thing that changes the box. Card and box are registered in the two address maps
     * under the same Address object.
     */
    private View addressPicker(final int i, final Address address) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout container = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The first address clicks itself when attached, so a default address is selected
                // as soon as the list is shown.
                if (i == 0) {
                    performClick();
                }
            }
        };
        if (isMaterial) {
            container.setElevation(tiny);
        }

        container.setOrientation(LinearLayout.VERTICAL);
        if (i == 0) {
            container.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, medium}));
        } else {
            container.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, medium, margin, medium}));
        }
        container.addView(addressTv(i, 65403686, address));
        container.addView(addressTv(i, 99666204, address));
        container.addView(addressTv(i, 654869, address));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(medium);
        container.setBackground(drawable);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Addresses are compared by reference. Clicking the already selected card does
                // nothing.
                if (currentAddress == address) return;
                // Every registered card is redrawn. Only the clicked one gets the accent stroke
                // and a ticked box, and all others get a plain white background and an unticked
                // box.
                for (Address item : addressMap.keySet()) {
                    LinearLayout parent = addressMap.get(item);
                    CheckBox box = addressMapBox.get(item);
                    if (parent != null) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.WHITE);
                        if (address == item) {
                            drawable.setStroke(tiny, parseColor(R.color.colorAccent));
                            drawable.setCornerRadius(medium);
                            box.setChecked(true);
                        } else {
                            drawable.setCornerRadius(medium);
                            box.setChecked(false);
                        }
                        parent.setBackground(drawable);
                    }
                }
                currentAddress = address;
            }
        });

        CheckBox checkBox = new CheckBox(context);
        checkBox.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}, Gravity.LEFT | Gravity.TOP));
        if (isMaterial) {
            checkBox.setElevation(margin);
        }
        checkBox.setChecked(false);
        checkBox.setClickable(false);

        addressMap.put(address, container);
        addressMapBox.put(address, checkBox);

        root.addView(container);
        root.addView(checkBox);
        return root;
    }

    /**
     * One address text line. Id 65403686 gives the bold title, 99666204 gives city and
     * neighbourhood, and 654869 gives the address description. Any other id yields an empty text
     * with no layout params.
     */
    private View addressTv(final int i, int id, Address address) {
        AppText txt = new AppText(context);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        switch (id) {
            case 99666204:
                txt.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, medium}));
                txt.setGravity(Gravity.RIGHT);
                txt.setTextColor(Color.DKGRAY);
                txt.setMaxLines(5);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                txt.setText("شهر/محله: ");
                txt.append(address.getCity() + " - " + address.getNeighbourhood());
                break;
            case 654869:
                txt.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, medium}));
                txt.setGravity(Gravity.RIGHT);
                txt.setTextColor(Color.GRAY);
                txt.setMaxLines(5);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                txt.setText("آدرس: ");
                txt.append(address.getAddress_description());
                break;
            case 65403686:
                txt.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, small}));
                txt.setGravity(Gravity.RIGHT);
                txt.setTextColor(Color.BLACK);
                txt.setMaxLines(2);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txt.bold();
                txt.setText(address.getTitle());
                break;
        }
        return txt;
    }

    @Override
    public void recheckUser() {
        super.recheckUser();
        // Skipped while the address page has not been created, since addressContainer is still
        // null then.
        if (addressContainer != null) {
            addressMapBox.clear();
            addressMap.clear();
            currentAddress = null;
            addressContainer.removeAllViews();
            if (context.user.getAddresses() != null) {
                for (int i = 0; i < context.user.getAddresses().length; i++) {
                    addressContainer.addView(addressPicker(i, context.user.getAddresses()[i]));
                }
            }
        }
    }

    /**
     * Refills the time page from a slot array. Slots are grouped by their date string, the groups
     * are sorted by plain string comparison, and an immediate-order group holding Time.now() is
     * put first. Each group gets a title row and its slots separated by dividers. A null array
     * leaves the page empty, with no immediate option either.
     */
    public void fetchTime(Time[] times) {
        try {
            checkBoxes.clear();
            // Throws if the time page has not been built yet. The exception is caught below, so
            // nothing is shown.
            dateContainer.removeAllViews();
            currentDate = null;
            if (times != null) {
                HashMap<String, ArrayList<Time>> map = new HashMap<>();
                for (Time time : times) {
                    ArrayList<Time> list = map.get(time.getDate());
                    if (list == null) list = new ArrayList<>();
                    list.add(time);
                    map.put(time.getDate(), list);
                }
                ArrayList<String> keys = new ArrayList<>(map.keySet());
                // String order equals date order only when all date strings share one fixed-width
                // layout.
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String t1, String t2) {
                        return t1.compareTo(t2);
                    }
                });
                ArrayList<Time> immediate = new ArrayList<>();
                immediate.add(Time.now());
                String key = "سفارش فوری (در لحظه)";
                // Added after sorting so the immediate group always comes first, whatever its key
                // would sort to.
                map.put(key, immediate);
                keys.add(0, key);
                for (String k : keys) {
                    ArrayList<Time> group = map.get(k);
                    if (group != null && group.size() > 0) {
                        dateContainer.addView(dateTitle(k));
                        int j = 0;
                        for (Time t : group) {
                            dateContainer.addView(datePicker(j, t));
                            dateContainer.addView(line());
                            j++;
                        }
                        // Removes the divider added after the last slot of the group, so a group
                        // never ends with a line.
                        dateContainer.removeView(dateContainer.getChildAt(dateContainer.getChildCount() - 1));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    //endregion

    private View factorItem(String title) {
        FrameLayout factor = new FrameLayout(context);
        factor.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, medium, 0, medium}));

        AppText txt = new AppText(context);
        txt.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, big, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        txt.setTextColor(parseColor(R.color.secondary_blue));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        txt.setMaxLines(1);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txt.setText(title);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rules type is stored on the shared instance before the about screen is
                // opened.
                AppInstance.getInstance().setAboutType(AboutActivity.AboutType.RULE);
                context.redirect(AboutActivity.class);
            }
        });

        checkBox = new CheckBox(context);
        checkBox.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        checkBox.setChecked(false);
        if (isMaterial) {
            checkBox.setElevation(medium);
        }

        factor.addView(txt);
        factor.addView(checkBox);
        return factor;
    }

    /**
     * Header for one date group. The formatted date is split on "-": the part after the last dash
     * is the day, and the part between the first and last dash is the month number. Example: a
     * month part "07" loses its leading zero, becomes 7 and is turned into a month name. The
     * weekday comes from all the parts.
     */
    private View dateTitle(String date) {
        AppText txt = new AppText(context);
        txt.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, big + medium, new int[]{margin, medium, margin, small}));
        txt.setBackgroundResource(R.color.colorPrimary);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        txt.setGravity(Gravity.CENTER);
        if (isMaterial) {
            txt.setElevation(tiny);
        }
        txt.bold();
        try {
            String formatted = ServiceActivity.formatDate(date);
            String day = formatted.substring(formatted.lastIndexOf("-") + 1, formatted.length());
            String m = formatted.substring(formatted.indexOf("-") + 1, formatted.lastIndexOf("-"));
            m = PersianCalendar.getMonthString(Integer.parseInt((m.startsWith("0") ? m.substring(1) : m)));
            // If the formatted text has no "-", the month substring gets an end index of -1 and
            // throws. The catch then shows the raw key, which is how a non-date key keeps its own
            // text.
            txt.setText(PersianCalendar.getDayOfWeek(formatted.split("-")) + "، " + day + " " + m);
        } catch (Throwable e) {
            e.printStackTrace();
            txt.setText(date);
        }
        return txt;
    }

    /**
     * Rebuilds the summary: service, address, time range, date, prepayment, price and the rules
     * row, each followed by a divider. currentAddress and currentDate must both be set. The
     * address page checks the address before calling this, and the time page gate runs before it.
     */
    public void fetchFactor() {
        super.fetch();
        factorContainer.removeAllViews();

        factorContainer.addView(factorItem("نوع سرویس", context.service.getCategory_title()));
        factorContainer.addView(line());
        factorContainer.addView(factorItem("آدرس انتخابی", currentAddress.getCity() + "، " + currentAddress.getNeighbourhood()));
        factorContainer.addView(line());
        factorContainer.addView(factorItem("بازه زمانی", "بین ساعت " + currentDate.getTime()));
        factorContainer.addView(line());
        factorContainer.addView(factorItem("تاریخ انتخابی", ServiceActivity.formatDate(currentDate.getDate())));
        factorContainer.addView(line());
        factorContainer.addView(factorItem("پیش پرداخت", "ندارد"));
        factorContainer.addView(line());
        factorContainer.addView(factorItem("قیمت نهایی", "توافقی"));
        factorContainer.addView(line());
        // Adding this row creates a new, unticked rules checkbox, so acceptance must be given
        // again whenever the summary is rebuilt.
        factorContainer.addView(factorItem("مشاهده و تایید قوانین و مقررات"));
        factorContainer.addView(line());
    }
}
