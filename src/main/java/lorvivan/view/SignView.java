/*
 * Builds a sign-in screen as a pager of cards over a background image, with a back button drawn on
 * top. The pages depend on Application.isOstad(): in that mode there is one page with user name
 * and password, otherwise there are three pages for phone login, registration with name and phone,
 * and SMS code entry. Each input's text watcher copies its text into a field. On a button click,
 * isValid checks those fields for the current page and marks the input that fails, then the
 * handler passes the values to the activity's login, register or verify method. changePage moves
 * between pages, clears the code page and starts a one-second countdown that turns the resend
 * button back on. setRefreshing disables the current page's main button while a request runs.
 */
package lorvivan.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import lorvivan.Application;
import lorvivan.R;
import lorvivan.activity.SignActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.lock.AppLockPager;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;

public class SignView extends BaseView<SignActivity> {

    /**
     * These five keys serve both as view IDs for the inputs and as keys in each page's input map.
     * The text watcher and isValid switch on them, so they must stay distinct.
     */
    private static final int USER = 31468;
    private static final int PASS = 53068;
    private static final int PHONE = 531468;
    private static final int NAME = 534068;
    private static final int VERIFY = 539468;
    private AppLockPager pager;
    /**
     * Maps a page index to that page's inputs, keyed by the constants above. input() fills it as
     * each page is built, and isValid, changePage, setVerifyCode and the button handler read it.
     */
    private HashMap<Integer, HashMap<Integer, AppEditText>> mapHashMap = new HashMap<>();
    /**
     * Holds the main button of each page index, registered by button(true, ...), so setRefreshing
     * can dim it. Secondary buttons are not stored here.
     */
    HashMap<Integer, Button> buttonHashMap = new HashMap<>();
    /**
     * These five fields mirror the latest text of their inputs as set by the text watchers. Each
     * stays null until its input first changes.
     */
    private String userName;
    private String passWord;
    private String name;
    private String phoneNumber;
    private String smsCode;
    /**
     * Set from outside this view. It decides whether back from the code page returns to
     * registration or to login, and whether resend calls register or login.
     */
    public boolean isRegister;
    /**
     * Mirrors the last setRefreshing value. While it is true, onBackPressed swallows back presses.
     */
    private boolean isRequesting;
    /**
     * The secondary button of the code page. The countdown runnable, not button(), gives it its
     * text and click listener.
     */
    private Button resend;

    /**
     * The children are added in drawing order: background first, then the pattern layer, the pager
     * and the back button. On material devices the elevations set in each builder also affect this
     * stacking.
     */
    public SignView(SignActivity activity) {
        super(activity);
        setBackgroundResource(R.color.lite);
        addView(background());
        addView(pattern());
        addView(pager());
        addView(backButton());
    }

    /**
     * Creates a full-screen, center-cropped image layer over the background, raised by tiny
     * elevation on material devices.
     */
    private View pattern() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isMaterial)
            view.setElevation(tiny);
        return view;
    }

    /**
     * Creates a toolbar-sized button pinned to the top-left corner that passes clicks to the
     * activity's back handling.
     */
    private View backButton() {
        AppButton view = new AppButton(context);
        if (isMaterial)
            view.setElevation(margin);
        view.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, new long[]{ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP}));
        view.setImageResource(R.drawable.ic_arrow_back_white);
        view.setScale(0.5f);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        return view;
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{0, 0, 0, 0}));
        // A limit of 5 is more than the three pages, so every page stays built and its inputs stay
        // registered in mapHashMap while the user moves between pages.
        pager.setOffscreenPageLimit(5);
        if (isMaterial)
            pager.setElevation(medium);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(new PagerAdapter() {

            // Returns 1 page when isOstad() is true, otherwise 3. The position values that reach
            // create, avatar, layout and button stay within this count.
            @Override
            public int getCount() {
                if (Application.isOstad())
                    return 1;
                return 3;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view does not drop its entries in mapHashMap. If the page is built
                // again, input() overwrites those entries key by key.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Builds a new page each time it is asked. Index 0 keeps the page below any other
                // children the container already holds.
                View view = create(position);
                container.addView(view, 0);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key object, so identity comparison is enough.
                return (object == view);
            }
        });
        return pager;
    }

    /**
     * The scroll view is pinned to the bottom with wrap-content height, so a short card rests at
     * the bottom of the screen and a tall one scrolls. The card is added before the avatar, so the
     * avatar draws over the card's top edge.
     */
    private View create(final int position) {
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        ScrollView scrollView = new ScrollView(context);
        if (isMaterial)
            scrollView.setElevation(margin);
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{ALIGN_PARENT_BOTTOM}));
        FrameLayout content = new FrameLayout(context);
        content.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        content.addView(layout(position));
        content.addView(avatar(position));
        scrollView.addView(content);

        parent.addView(scrollView);
        return parent;
    }

    private View avatar(int position) {
        // The avatar is 100dp tall with a top margin of margin, while the card's top margin is
        // margin + 50dp. As a result the avatar's lower 50dp overlaps the card.
        int size = toPx(100);
        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(size, size, new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        if (isMaterial)
            view.setElevation(small);
        switch (position) {

            // In isOstad mode, page 0 shows the same image as the registration page.
            case 0:
                if (Application.isOstad())
                    view.setImageResource(R.mipmap.sign_pass);
                else
                    view.setImageResource(R.mipmap.sign_enter);
                break;
            case 1:
                view.setImageResource(R.mipmap.sign_pass);
                break;
            case 2:
                view.setImageResource(R.mipmap.sign_verify);
                break;
        }
        view.setPadding(big, big, big, big);
        view.setBackgroundResource(R.drawable.shape_oval_white_outline_gray);
        return view;
    }

    /**
     * Builds the white rounded card for a page. It holds a hint, that page's inputs and its
     * buttons, and ends with a spacer of height big.
     */
    private View layout(int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin + toPx(50), margin, big}));
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColor(Color.WHITE);
        backDrawable.setCornerRadius(medium);
        layout.setBackgroundDrawable(backDrawable);
        if (isMaterial)
            layout.setElevation(tiny);
        // In isOstad mode the adapter has only one page, so position is always 0 here.
        if (Application.isOstad()) {
            layout.addView(hint("نام کاربری و رمز ورود خود را وارد نمایید"));
            layout.addView(input(USER, position));
            layout.addView(input(PASS, position));
            layout.addView(button(true, position));
        } else
            switch (position) {
                case 0:
                    layout.addView(hint("شماره موبایل خود را وارد کنید"));
                    layout.addView(input(PHONE, position));
                    layout.addView(button(true, position));
                    layout.addView(button(false, position));
                    break;
                case 1:
                    layout.addView(hint("جهت ثبت نام، اطلاعات خود را کامل کنید"));
                    layout.addView(input(NAME, position));
                    layout.addView(input(PHONE, position));
                    layout.addView(button(true, position));
                    break;
                case 2:
                    layout.addView(hint("کد ارسالی به شماره همراه خود را وارد کنید"));
                    layout.addView(input(VERIFY, position));

                    layout.addView(button(true, position));
                    layout.addView(button(false, position));
                    break;
            }
        layout.addView(space());
        return layout;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, big));
        return space;
    }

    /**
     * A main button is filled with the accent color and registered in buttonHashMap under its
     * page. A secondary button is outlined in the accent color. Both are 180 by 40dp and centered.
     * Label text depends on the page and on the isOstad mode.
     */
    private View button(final boolean mainButton, final int position) {
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        if (mainButton) {
            button.setLayoutParams(LinearParams.get(toPx(180), toPx(40), new int[]{margin, margin, margin, medium}, Gravity.CENTER_HORIZONTAL));
            button.setTypeface(context.getTypeface(), Typeface.BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.button_accent);
            // A page built again replaces its entry, so the map always points at the live main
            // button for that position.
            buttonHashMap.put(position, button);
        } else {
            button.setLayoutParams(LinearParams.get(toPx(180), toPx(40), new int[]{margin, medium, margin, margin}, Gravity.CENTER_HORIZONTAL));
            button.setTypeface(context.getTypeface());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            button.setTextColor(parseColor(R.color.colorAccent));
            button.setBackgroundResource(R.drawable.button_white_outline_accent);
        }
        if (Application.isOstad())
            button.setText("ورود به داشبرد");
        else
            switch (position) {

                case 0:
                    if (mainButton)
                        button.setText("ورود به حساب کاربری");
                    else
                        button.setText("حساب کاربری ندارم");
                    break;
                case 1:
                    button.setText("ثبت نام");
                    break;
                case 2:
                    // The code page's secondary button gets no label here. It becomes resend, and
                    // the countdown runnable sets its text.
                    if (mainButton)
                        button.setText("نهایی سازی");
                    else
                        resend = button;
                    break;
            }
        // Zero padding keeps the label from being clipped inside the fixed 40dp height.
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard for every input on every page before acting. Anything
                // thrown is printed and skipped, so the action below still runs.
                try {
                    for (int i : mapHashMap.keySet()) {
                        for (int j : mapHashMap.get(i).keySet()) {
                            AppEditText editText = mapHashMap.get(i).get(j);
                            if (editText != null)
                                context.closeSoftKey(editText);
                        }
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
                // Clicks are routed as follows. In isOstad mode, a valid form goes to login with
                // user name and password. On page 0, the main button logs in by phone and the
                // secondary button opens registration. On page 1, the button registers. On page 2,
                // the main button sends the code. The resend button's listener is later replaced
                // by the runnable, so its case here does nothing.
                if (Application.isOstad()) {
                    if (isValid())
                        context.login(userName, passWord);
                } else {
                    switch (position) {

                        case 0:
                            if (mainButton) {
                                if (isValid()) {
                                    context.login(phoneNumber);
                                }
                            } else {
                                changePage(1);
                            }
                            break;
                        case 1:
                            if (isValid()) {
                                context.register(phoneNumber, name);
                            }
                            break;
                        case 2:
                            // Only the main button is validated here, so the secondary button
                            // never marks an input as invalid.
                            if (mainButton && isValid()) {
                                context.verify(smsCode);
                            }
                            break;
                    }
                }
            }
        });
        return button;
    }

    /**
     * Creates a gray, bold line of text, up to 10 lines long. The usual top margin of 80dp leaves
     * room below the avatar that overlaps the card.
     */
    private View hint(String string) {
        AppText view = new AppText(context);
        if (string.equals("جنسیت")) {
            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, small}));
        } else {
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, toPx(80), margin, big}));
        }
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setMaxLines(10);
        view.setText(string);
        view.bold();
        return view;
    }

    /**
     * Creates a full-screen, center-cropped theme image. It is the first child, so it sits lowest.
     */
    private View background() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(R.mipmap.theme_background);
        return view;
    }

    /**
     * Creates a single-line field whose view ID is key. The hint, alignment, input type and length
     * limit depend on the key. The field is then registered under its page in mapHashMap, which
     * isValid and changePage rely on.
     */
    private View input(final int key, int page) {
        final AppEditText editText = new AppEditText(context);
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        editText.setId(key);
        editText.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{margin, 0, margin, margin}));
        editText.setMaxLines(1);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setHintTextColor(Color.GRAY);
        editText.setTextColor(Color.BLACK);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setSingleLine();
        switch (key) {
            case USER: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("نام کاربری");
                break;
            }
            case PASS: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("رمز عبور");
                // The password variation masks input and can change the typeface, so the
                // activity's typeface is set again after it.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(context.getTypeface());
                break;
            }
            case NAME: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                editText.setHint("نام و نام خانوادگی");
                break;
            }
            case PHONE: {

                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // The phone field takes digits only and is capped at 11 characters, matching the
                // exact 11-digit check in isValid.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("شماره موبایل");
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(11);
                editText.setFilters(FilterArray);

                break;
            }
            case VERIFY: {

                editText.setGravity(Gravity.CENTER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("__   __   __   __");
                InputFilter[] FilterArray = new InputFilter[1];
                // The cap of 4 digits means the length >= 4 check in isValid accepts exactly 4
                // digits.
                FilterArray[0] = new InputFilter.LengthFilter(4);
                editText.setFilters(FilterArray);
                break;
            }
        }
        editText.setPadding(medium, 0, medium, 0);
        // Only afterTextChanged does work: it restyles the field and stores its text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is shown bold at 16dp. User and password align left, name aligns
                // right, and phone and code are centered. Empty text goes back to the regular
                // typeface at 13dp with hint alignment: centered for the code field, right for the
                // rest.
                if (s.length() > 0) {
                    editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    if (key == PASS || key == USER)
                        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    else
                        if (key == NAME)
                            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        else
                            editText.setGravity(Gravity.CENTER);

                } else {
                    editText.setTypeface(context.getTypeface());
                    if (key == VERIFY)
                        editText.setGravity(Gravity.CENTER);
                    else
                        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                }
                // The phone inputs on pages 0 and 1 both write phoneNumber. Login, register and
                // resend therefore use whichever phone field was edited last.
                switch (key) {

                    case USER: {
                        userName = s.toString();
                        break;
                    }
                    case PASS: {
                        passWord = s.toString();
                        break;
                    }
                    case NAME: {
                        name = s.toString();
                        break;
                    }
                    case PHONE: {
                        phoneNumber = s.toString();
                        break;
                    }
                    case VERIFY: {
                        smsCode = s.toString();
                        break;
                    }
                }
            }
        });
        // Gets or creates this page's map, then stores the field under its key. Putting the map
        // back when it already exists does no harm.
        HashMap<Integer, AppEditText> map = mapHashMap.get(page);
        if (map == null)
            map = new HashMap<>();
        map.put(key, editText);
        mapHashMap.put(page, map);
        return editText;
    }

    /**
     * Checks the fields for the page the pager shows. It returns true only when they pass.
     * Otherwise it sets an error and focus on one input and returns false.
     */
    private boolean isValid() {
        int index = pager.getCurrentItem();
        if (Application.isOstad()) {
            // In isOstad mode the user name must be non-empty and the password at least 4
            // characters. When both are bad, the password error is the one shown.
            if (userName != null && userName.length() > 0 && passWord != null && passWord.length() >= 4) {
                return true;
            } else if (passWord == null || passWord.length() < 4) {
                mapHashMap.get(index).get(PASS).setError("رمز ورود معتبر نیست");
                mapHashMap.get(index).get(PASS).requestFocus();
            } else {
                mapHashMap.get(index).get(USER).setError("نام کاربری معتبر نیست");
                mapHashMap.get(index).get(USER).requestFocus();
            }
        } else
            switch (index) {
                case 0:
                    // The phone must be exactly 11 characters and start with 09. An 11-digit value
                    // starting with 09 passes, while a 10-digit value or one starting with 08
                    // fails.
                    if (phoneNumber != null && phoneNumber.length() == 11 && phoneNumber.startsWith("09")) {
                        return true;
                    } else {
                        mapHashMap.get(index).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                        mapHashMap.get(index).get(PHONE).requestFocus();
                    }
                    break;
                case 2:
                    if (smsCode != null && smsCode.length() >= 4) {
                        return true;
                    } else {
                        mapHashMap.get(index).get(VERIFY).setError("کد تایید صحیح نیست");
                        mapHashMap.get(index).get(VERIFY).requestFocus();
                    }
                    break;
                case 1:
                    // The registration page checks the phone first and the name second, and the
                    // name needs at least 4 characters. With a valid phone and a short name, the
                    // name is marked. With a bad phone and a valid name, the phone is marked. When
                    // both fail, the name is marked.
                    if (phoneNumber != null && phoneNumber.length() == 11 && phoneNumber.startsWith("09")) {
                        if (name != null && name.length() >= 4) {
                            return true;
                        } else {
                            mapHashMap.get(index).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                            mapHashMap.get(index).get(NAME).requestFocus();
                        }
                    } else if (name != null && name.length() >= 4) {
                        mapHashMap.get(index).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                        mapHashMap.get(index).get(PHONE).requestFocus();
                    } else {
                        mapHashMap.get(index).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                        mapHashMap.get(index).get(NAME).requestFocus();
                    }
                    break;
            }
        return false;
    }

    /**
     * Returning true means the press was handled here. Presses are swallowed while a request runs.
     * The code page steps back to registration or login depending on isRegister, registration
     * steps back to login, and only page 0 falls through to the base handling.
     */
    @Override
    public boolean onBackPressed() {
        if (isRequesting)
            return true;
        if (pager.getCurrentItem() == 2) {
            changePage(isRegister ? 1 : 0);
            return true;
        } else if (pager.getCurrentItem() == 1) {
            changePage(0);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Puts text into every input on the code page, closing the keyboard for each. Its text watcher
     * then updates smsCode. If page 2 has no entry in mapHashMap, the resulting exception is
     * caught and printed.
     */
    public void setVerifyCode(String text) {
        try {
            for (int j : mapHashMap.get(2).keySet()) {
                AppEditText editText = mapHashMap.get(2).get(j);
                if (editText != null) {
                    context.closeSoftKey(editText);
                    editText.setText(text);
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Seconds left before resend is offered. changePage(2) sets it to 60, and each tick of the
     * runnable lowers it by one.
     */
    private int counter;

    /**
     * A no-argument Handler is bound to the looper of the thread that builds this view, so the
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    // Counts down the resend delay, then turns the resend button back on
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Once the activity reports it is closed, the runnable stops without reposting, which
            // ends the countdown.
            if (context.isClosed)
                return;
            // While seconds remain, the button is grayed, shows the remaining count and gets an
            // empty listener so clicks do nothing. The runnable then decrements and reposts itself
            // after 1000ms. Starting at 60, it shows 60 down to 1, and the next tick reaches the
            // branch that turns resend back on.
            if (counter > 0) {
                resend.setTextColor(Color.GRAY);
                resend.setAlpha(0.7f);
                resend.setText(counter + " ثانیه تا ارسال مجدد");
                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                counter--;
                handler.postDelayed(this, 1000);
            } else {
                resend.setAlpha(1);
                resend.setTextColor(parseColor(R.color.colorPrimary));
                resend.setText("ارسال مجدد کد تایید");
                // Resend repeats the first step: register with the stored phone and name when
                // isRegister is set, otherwise a phone login.
                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRegister)
                            context.register(phoneNumber, name);
                        else
                            context.login(phoneNumber);
                    }
                });
            }
        }
    };

    /**
     * Removes any pending tick first, so only one countdown can run at a time. It then closes the
     * keyboard on all inputs and clears those on the code page. That sets smsCode to an empty
     * string through the watcher.
     */
    public void changePage(final int page) {
        try {
            handler.removeCallbacks(runnable);
            for (int i : mapHashMap.keySet()) {
                for (int j : mapHashMap.get(i).keySet()) {
                    AppEditText editText = mapHashMap.get(i).get(j);
                    if (editText != null) {
                        context.closeSoftKey(editText);
                        if (i == 2)
                            editText.setText("");
                    }
                }
            }
            // Opening the code page restarts the countdown at 60 and runs its first tick straight
            // away.
            if (page == 2) {
                counter = 60;
                handler.post(runnable);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // This is outside the try block, so the page still changes if the cleanup above throws.
        pager.setCurrentItem(page);
    }

    /**
     * Dims the current page's main button to half opacity and disables it while refreshing, and
     * restores it afterwards. If that page has no registered main button, the exception is caught
     * and printed.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        isRequesting = refreshing;
        try {
            buttonHashMap.get(pager.getCurrentItem()).setAlpha(refreshing ? 0.5f : 1);
            buttonHashMap.get(pager.getCurrentItem()).setEnabled(!refreshing);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

    }
}
