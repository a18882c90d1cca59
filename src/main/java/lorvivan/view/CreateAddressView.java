/*
 * Builds a two-page address manager for the signed-in user. Page 0 lists the saved addresses, each
 * with delete and edit actions, plus an add row; page 1 is a form with a map preview, title,
 * neighbourhood, city and description that edits currentAddress. The add and edit actions set
 * currentPosition and currentAddress and then call changePage(1), which fills the form and wires
 * the save button; the form's text watchers write straight into currentAddress. Saving or deleting
 * hands the address to the owning activity's request methods. updateMapStatus is public and stores
 * a chosen coordinate into the address being edited.
 */
package lorvivan.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import lorvivan.R;
import lorvivan.activity.CreateAddressActivity;
import lorvivan.activity.MapActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.lock.AppLockPager;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;
import lorvivan.lib.util.map.MapTool;
import lorvivan.model.Address;
import lorvivan.model.User;

public class CreateAddressView extends BaseView<CreateAddressActivity> {
    /**
     * Map button on the form; the save check pulses it when the address has no usable coordinate.
     */
    private FloatingActionButton fab;
    /**
     * Multi-line description field on page 1; changePage fills it separately from the fields in
     * editTextMap.
     */
    private AppEditText editText;
    private AppSwipeRefresh refresh;
    /**
     * Save button in page 1's bottom bar; it stays null until that page is built, so setRefreshing
     * checks for null.
     */
    private AppTextButton button;
    private AppCompatImageView imageView;
    /**
     * Vertical container of page 0, assigned in create(0); fetchAddresses clears and refills it,
     * so page 0 must be built before that runs.
     */
    private LinearLayout addressLayout;
    /**
     * Toolbar title, switched by changePage between the list heading and the add or edit heading.
     */
    private AppText title;
    /**
     * Single-line form fields by id: 0 title, 1 neighbourhood, 2 city, matching the switch in
     * inputText's watcher and in changePage.
     */
    private HashMap<Integer, AppEditText> editTextMap = new HashMap<>();
    private HashMap<Integer, FrameLayout> frameMap = new HashMap<>();
    private HashMap<Integer, AppText> hintMap = new HashMap<>();
    private ViewPager pager;
    /**
     * Index in list of the address being edited; -1 marks a new address, and changePage and the
     * save handler branch on its sign.
     */
    private int currentPosition = - 1;
    /**
     * Local copy of the user's addresses; the edit action reads entries from it by position, and
     * fetch refills it.
     */
    private ArrayList<Address> list = new ArrayList<>();
    /**
     * Address being shown in the form; the text watchers and updateMapStatus write into it, and it
     * is what the save button sends.
     */
    private Address currentAddress;
    /**
     * Every editable field created, kept so closeTexts can hide the soft keyboard for each of
     * them.
     */
    private ArrayList<AppEditText> editTexts = new ArrayList<>();
    public User user;

    public CreateAddressView(CreateAddressActivity activity) {
        super(activity);
        // Takes the user and copies its address array into list before any views are built,
        // because the pages read list.
        user = UserInstance.getUser(activity);
        if (user.getAddresses() != null)
            Collections.addAll(list, user.getAddresses());
        addView(toolbar());
        // The toolbar is added first because the list's layout rule places it below the toolbar's
        // id.
        addView(list());
    }

    private View list() {
        // The swipe layout is disabled for gestures and serves only to show progress through
        // setRefreshing.
        refresh = new AppSwipeRefresh(context);
        // below the toolbar (99666201), above the function bar (99666203)
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L, RelativeLayout.ABOVE, 99666203L}));
        refresh.setEnabled(false);
        pager = new AppLockPager(context);
        pager.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // A limit of 5 is above the two pages, so once both pages exist the pager keeps them
        // alive, and the form's field maps stay bound to live views.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two fixed pages: 0 is the address list and 1 is the add or edit form.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is built fresh by create(position), so views, maps and fields assigned
                // there are reassigned whenever the pager rebuilds a page.
                View view = CreateAddressView.this.create(position);
                container.addView(view, 0);
                return view;
            }
        });
        refresh.addView(pager);
        return refresh;
    }

    private View create(final int position) {
        // The attach hook lets a page act only once it is in the window: page 0 rebuilds the list
        // each time it attaches, and page 1 opens straight into a new empty address when
        // AppInstance's address type is 1.
        RelativeLayout layout = new RelativeLayout(context) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (position == 0)
                    fetchAddresses();
                else {
                    if (AppInstance.getInstance().getAddressType() == 1) {
                        currentAddress = new Address();
                        changePage(1);
                    }
                }
            }
        };
        layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        NestedScrollView scrollView = new NestedScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        if (position == 0) {
            // Gives the list at least the height dimen[1] minus the toolbar, so a short list still
            // fills the page.
            linearLayout.setMinimumHeight(( int ) (dimen[1] - toolbar_size));
            addressLayout = linearLayout;
        } else {
            // The form is built top to bottom: map preview, title field, the neighbourhood and
            // city row, a caption, then the description box.
            linearLayout.addView(map());
            linearLayout.addView(field(0));
            linearLayout.addView(fieldLayout());
            linearLayout.addView(hint("توضیحات"));
            linearLayout.addView(input());
        }
        if (position == 0)
            scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        else {
            // above the function bar (99666203)
            scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.ABOVE, 99666203L}));
            // Only the form page gets the bottom bar with the save button; its scroll view is kept
            // above that bar by the bar's id.
            layout.addView(functionBar());
        }
        scrollView.addView(linearLayout);
        layout.addView(scrollView);
        return layout;
    }

    /**
     * Places the neighbourhood (id 1) and city (id 2) fields side by side, each sized to half the
     * width by field().
     */
    private View fieldLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, small, 0, small}));
        linearLayout.addView(field(1));
        linearLayout.addView(field(2));
        return linearLayout;
    }

    /**
     * Builds one saved-address card: title, then city and neighbourhood, then description, then a
     * row holding the delete and edit actions, all inside a white rounded box with an accent
     * border.
     */
    private View addressItem(final int position, final Address address) {
        FrameLayout result = new FrameLayout(context);
        result.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        LinearLayout linearLayout = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (position == 0)
                    performClick();
            }
        };
        if (isMaterial)
            linearLayout.setElevation(tiny);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The first card gets a full top margin to clear the add row, while later cards use the
        // smaller medium spacing between them.
        if (position == 0)
            linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, medium}));
        else
            linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, medium}));
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, small, medium, medium}, Gravity.LEFT));
        // remove and edit buttons
        actions.addView(addressTv(position, 65133116, address));
        actions.addView(addressTv(position, 65991699, address));
        // title, city - neighbourhood, description
        linearLayout.addView(addressTv(position, 65403686, address));
        linearLayout.addView(addressTv(position, 99666204, address));
        linearLayout.addView(addressTv(position, 654869, address));
        linearLayout.addView(actions);
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setCornerRadius(medium);
        d.setStroke(tiny, parseColor(R.color.colorAccent));
        linearLayout.setBackgroundDrawable(d);
        result.addView(linearLayout);
        return result;
    }

    /**
     * Builds the add row at the top of page 0; tapping it starts a new address in the form.
     */
    private View addAddress() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, big + big, new int[]{0, 0, 0, small}));
        frameLayout.setBackgroundColor(Color.WHITE);
        if (isMaterial)
            frameLayout.setElevation(tiny);
        AppText textView = new AppText(context);
        textView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        textView.setTextColor(parseColor(R.color.colorAccent));
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setPadding(margin, 0, margin, 0);
        textView.bold();
        textView.setBackgroundResource(context.selectableBackground());
        textView.setText("+ افزودن آدرس");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to -1 makes changePage show the add title, and makes save send the
                // address as a new one.
                currentPosition = - 1;
                currentAddress = new Address();
                changePage(1);
            }
        });
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(big, big, new int[]{margin, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.drawable.ic_chevron_left_accent);
        frameLayout.addView(textView);
        frameLayout.addView(imageView);
        return frameLayout;
    }

    // id selects which part of the address the text shows
    private View addressTv(final int position, int id, Address item) {
        AppText textView = new AppText(context);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        switch (id) {
            case 65133116:
                textView.setLayoutParams(LinearParams.get(toPx(60), big, Gravity.CENTER_VERTICAL));
                textView.setMaxLines(1);
                textView.setTextColor(context.parseColor(R.color.secondary_red));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(selectableBackground());
                textView.setText("حذف");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion waits for the confirm button of the activity's alert; then it
                        // hides the keyboard and passes this card's address to the activity's
                        // remove request, and any exception is only printed.
                        context.showAlertMessage("آیا مایل به حذف این آدرس هستید؟", "بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                try {
                                    closeTexts();
                                    context.sendRemoveRequest(item);
                                }
                                catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                break;
            case 65991699:
                textView.setLayoutParams(LinearParams.get(toPx(60), big, Gravity.CENTER_VERTICAL));
                textView.setMaxLines(1);
                textView.setTextColor(context.parseColor(R.color.colorAccent));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(selectableBackground());
                textView.setText("ویرایش");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recording the index makes changePage show the edit title and makes save
                        // send the address as an update (false flag).
                        currentPosition = position;
                        // currentAddress is a copy of the list's entry, so what the form's text
                        // watchers change shows in the list only once it is saved.
                        currentAddress = new Gson().fromJson(new Gson().toJson(list.get(position)), Address.class);
                        changePage(1);
                    }
                });
                break;
            case 65403686:
                // Bold black title, cut to two lines and ellipsized at the end.
                textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, medium, medium, small}));
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(Color.BLACK);
                textView.setMaxLines(2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setText(item.getTitle());
                textView.bold();
                break;
            case 654869:
                textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, medium, medium}));
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(Color.GRAY);
                textView.setMaxLines(5);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setText(item.getAddress_description());
                break;
            // Shows city and neighbourhood joined by " - ", in the same order the form's fields
            // use.
            case 99666204:
                textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, medium, medium}));
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(Color.DKGRAY);
                textView.setMaxLines(5);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setText(item.getCity() + " - " + item.getNeighbourhood());
                break;
        }
        return textView;
    }

    /**
     * Builds one bordered single-line field frame, holding a small label and the text input for
     * the given id, and records the frame in frameMap.
     */
    private View field(final int id) {
        FrameLayout frameLayout = new FrameLayout(context);
        // Ids 1 and 2 each take half of dimen[0] minus margin and medium; for example, with 1080,
        // 32 and 16 the width is (1080 - 32 - 16) * 10 / 20 = 516. Their inner side margins are
        // small so that the pair sits close together.
        if (id == 1)
            frameLayout.setLayoutParams(LinearParams.get(( int ) (((dimen[0] - margin - medium) * 10) / 20), toPx(45), new int[]{medium, small, small, small}));
        else
            if (id == 2)
                frameLayout.setLayoutParams(LinearParams.get(( int ) (((dimen[0] - margin - medium) * 10) / 20), toPx(45), new int[]{small, small, medium, small}));
            else
                frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(45), new int[]{medium, small, medium, small}));
        if (isMaterial)
            frameLayout.setElevation(line);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(line, Color.GRAY);
        drawable.setCornerRadius(small);
        frameLayout.setBackgroundDrawable(drawable);
        switch (id) {
            case 0:
                frameLayout.addView(hint("عنوان آدرس", false, id));
                break;
            case 1:
                frameLayout.addView(hint("محله", false, id));
                break;
            case 2:
                frameLayout.addView(hint("شهر", false, id));
                break;
        }
        // The label is added before the input, so the input is drawn over it, and the input's wide
        // left padding keeps the typed text from covering the label.
        frameLayout.addView(inputText(id));
        frameMap.put(id, frameLayout);
        return frameLayout;
    }

    private View inputText(final int i) {
        AppEditText textView = new AppEditText(context);
        textView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.color.transparent);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // A one-space hint keeps the field's own hint empty, because the separate label view
        // already names the field.
        textView.setHint(" ");
        // The title field reserves 80dp on the left for its longer label, and the other fields
        // reserve 50dp.
        if (i == 0)
            textView.setPadding(toPx(80), 0, medium, 0);
        else
            textView.setPadding(toPx(50), 0, medium, 0);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher copies each change into the matching property of currentAddress. A
                // failure such as currentAddress being null is caught and printed, so typing never
                // crashes the form.
                try {
                    switch (i) {
                        case 0:
                            currentAddress.setTitle(editable.toString());
                            break;
                        case 1:
                            currentAddress.setNeighbourhood(editable.toString());
                            break;
                        case 2:
                            currentAddress.setCity(editable.toString());
                            break;
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Registering by id lets changePage find this field to load the address's stored value
        // into it.
        editTextMap.put(i, textView);
        editTexts.add(textView);
        return textView;
    }

    /**
     * Label placed on the left edge of a field frame, at the top when top is true and otherwise
     * vertically centred; it is stored in hintMap under the field's id.
     */
    private View hint(String s, boolean top, final int id) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setSingleLine();
        if (top)
            textView.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, 0, medium, 0}, Gravity.LEFT | Gravity.TOP));
        else
            textView.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, 0, medium, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        textView.setText(s);
        hintMap.put(id, textView);
        return textView;
    }

    /**
     * Standalone right-aligned caption of up to two lines, used above the description box.
     */
    private View hint(String s) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(2);
        textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, small, medium, small}));
        textView.setText(s);
        return textView;
    }

    private View input() {
        editText = new AppEditText(context);
        // The bottom margin of toolbar_size leaves room under the description box at the end of
        // the scrolling form.
        editText.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(100), new int[]{medium, medium, medium, toolbar_size}));
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.TRANSPARENT);
        d.setStroke(line, Color.GRAY);
        d.setCornerRadius(small);
        editText.setBackgroundDrawable(d);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setTextColor(Color.DKGRAY);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setMaxLines(4);
        editText.setSingleLine(false);
        editText.setGravity(Gravity.TOP | Gravity.RIGHT);
        editText.setHint("آدرس تکمیلی");
        editText.setPadding(medium, medium, medium, medium);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This watcher has no try/catch, unlike the single-line fields, so it relies on
                // currentAddress already being set when the text changes.
                currentAddress.setAddress_description(editable.toString());
            }
        });
        editTexts.add(editText);
        return editText;
    }

    /**
     * Builds the map preview: a static image, first showing the default location, with a button
     * that opens the map screen.
     */
    private View map() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(170), new int[]{medium, margin, medium, medium}));
        imageView = new AppCompatImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Posting the load defers it until after attachment has finished, and it always
                // requests the default location; a stored coordinate replaces it later through
                // updateMapStatus.
                post(new Runnable() {
                    @Override
                    public void run() {
                        String url = MapTool.getStaticImage(MapTool.DEFAULT.latitude, MapTool.DEFAULT.longitude, false);
                        context.loadImage(url, imageView);
                    }
                });
            }
        };
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // A plain colour fills the view until the static image loads.
        imageView.setImageResource(R.color.lite);
        fab = new FloatingActionButton(context);
        fab.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.BOTTOM | Gravity.LEFT));
        fab.setCompatElevation(tiny);
        fab.setRippleColor(parseColor(R.color.colorAccent));
        fab.setSupportBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        fab.setSize(FloatingActionButton.SIZE_NORMAL);
        fab.setImageResource(R.drawable.ic_edit_location);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default coordinate is written first and replaced only when the current
                // address has a coordinate, so the map screen always receives a starting point in
                // AppInstance.
                AppInstance.getInstance().setLatLng(new Coordinate(MapTool.DEFAULT.latitude, MapTool.DEFAULT.longitude));
                if (currentAddress != null)
                    if (currentAddress.getCoordinate() != null)
                        AppInstance.getInstance().setLatLng(new Coordinate(currentAddress.getCoordinate()));
                context.redirect(MapActivity.class);
            }
        });
        frameLayout.addView(imageView);
        frameLayout.addView(fab);
        return frameLayout;
    }

    private View toolbar() {
        AppToolbar view = new AppToolbar(context);
        // This id is the anchor that the list's layout rule uses to sit below the toolbar.
        view.setId(99666201);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        view.setBackButton(Gravity.LEFT);
        title = view.setText("آدرس های من", Gravity.CENTER);
        view.setBackgroundResource(R.color.colorAccent);
        return view;
    }

    private View functionBar() {
        FrameLayout layout = new FrameLayout(context);
        // This id is the anchor that the form's scroll view uses to stay above the bar.
        layout.setId(99666203);
        layout.setBackgroundResource(R.color.colorAccent);
        // aligned to the parent's bottom
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        if (isMaterial)
            layout.setElevation(medium);
        button = new AppTextButton(context);
        button.setLayoutParams(FrameParams.get(MATCH_PARENT, toPx(45), new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(parseColor(R.color.colorAccent));
        button.setBackgroundResource(R.drawable.button_white);
        button.bold();
        button.setText("ذخیره آدرس");
        ImageView imageView = new ImageView(context);
        if (isMaterial)
            imageView.setElevation(big);
        imageView.setLayoutParams(FrameParams.get(margin, margin, new int[]{margin + medium, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.drawable.ic_star_white);
        layout.addView(button);
        layout.addView(imageView);
        return layout;
    }

    @Override
    public void fetch() {
        super.fetch();
        // Rebuilds list from the user's current addresses so that edit indices match the cards,
        // then redraws page 0.
        list.clear();
        if (user.getAddresses() != null)
            Collections.addAll(list, user.getAddresses());
        fetchAddresses();
    }

    private void fetchAddresses() {
        addressLayout.removeAllViews();
        // The add row always comes first, so the first address card sits directly below it.
        addressLayout.addView(addAddress());
        if (list.size() > 0) {
            int i = 0;
            // The loop reads the user's array while the guard checks list; both come from the same
            // array, so card index i matches list.get(i) for the edit action.
            for (Address address : user.getAddresses())
                addressLayout.addView(addressItem(i++, address));
        }
    }

    @Override
    public void setRefreshing(boolean b) {
        super.setRefreshing(b);
        refresh.setRefreshing(b);
        // While a request is in progress the save button is disabled and dimmed to half opacity;
        // the null check covers the time before page 1 exists.
        if (button != null) {
            button.setEnabled(! b);
            button.setAlpha(b ? 0.5f : 1f);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back on the form returns to the list and consumes the event; only on the list does it go
        // to the base handling.
        if (pager.getCurrentItem() == 1) {
            changePage(0);
            return true;
        }
        return super.onBackPressed();
    }

    private void changePage(int i) {
        pager.setCurrentItem(i);
        if (i == 1) {
            if (currentPosition < 0)
                title.setText("افزودن آدرس");
            else
                title.setText("ویرایش آدرس");
            // A fresh listener replaces the old one on every open, so it always acts on the
            // currentAddress and currentPosition of this visit.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Checks run in order, and the first failure shows a toast and returns. A
                        // missing title fails first; next a coordinate that casts to 0; then city
                        // and neighbourhood must both be non-empty. For example, lat "35.7" with
                        // long "" casts to 0 and stops at the location check.
                        if (TextUtils.isEmpty(currentAddress.getTitle())) {
                            context.toast("لطفا عنوان آدرس را وارد نمایید");
                            return;
                        }
                        if (cast(currentAddress.getAddress_long()) == 0 || cast(currentAddress.getAddress_lat()) == 0) {
                            context.toast("لطفا موقعیت جغرافی آدرس خود را انتخاب نمایید");
                            if (fab != null)
                                YoYo.with(Techniques.Pulse).duration(500).repeat(1).playOn(fab);
                            return;
                        }
                        if (! TextUtils.isEmpty(currentAddress.getCity()) && ! TextUtils.isEmpty(currentAddress.getNeighbourhood())) {
                            // currentPosition < 0 sends the address as new (true), and otherwise
                            // as an edit of an existing one (false). After sending, the keyboards
                            // close and the list page returns.
                            if (currentPosition < 0)
                                context.sendAddRequest(currentAddress, true);
                            else
                                context.sendAddRequest(currentAddress, false);
                            closeTexts();
                            changePage(0);
                            return;
                        }
                        context.toast("لطفا نام شهر و محله را با دقت وارد نمایید");
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        context.toast("لطفا موقعیت جغرافی آدرس خود را انتخاب نمایید");
                    }
                }
            });
            // Setting each field's text fires its watcher, which writes the same value back into
            // currentAddress; the map's iteration order does not matter, because each id fills
            // only its own field.
            for (int id : editTextMap.keySet()) {
                AppEditText editText = this.editTextMap.get(id);
                if (editText != null)
                    switch (id) {
                        case 0:
                            editText.setText(currentAddress != null ? currentAddress.getTitle() : "");
                            break;
                        case 1:
                            editText.setText(currentAddress != null ? currentAddress.getNeighbourhood() : "");
                            break;
                        case 2:
                            editText.setText(currentAddress != null ? currentAddress.getCity() : "");
                            break;
                    }
            }
            editText.setText(currentAddress != null ? currentAddress.getAddress_description() : "");
            // Only a stored coordinate with both parts non-zero refreshes the map preview through
            // updateMapStatus; otherwise the default image stays.
            if (cast(currentAddress.getAddress_lat()) != 0 && cast(currentAddress.getAddress_long()) != 0) {
                Coordinate coordinate = new Coordinate();
                coordinate.setLat(cast(currentAddress.getAddress_lat()));
                coordinate.setLng(cast(currentAddress.getAddress_long()));
                updateMapStatus(coordinate);
            }
        } else
            title.setText("آدرس های من");
    }

    private void closeTexts() {
        // Hides the soft keyboard for every field registered in editTexts, skipping null entries.
        for (AppEditText editText : editTexts)
            if (editText != null)
                context.closeSoftKey(editText);
    }

    /**
     * Turns a stored coordinate string into a number, treating null or empty as 0, which the
     * callers read as not set. For example, "51.4" gives 51.4, but a non-numeric string throws
     * NumberFormatException.
     */
    private double cast(String string) {
        if (TextUtils.isEmpty(string))
            return 0;
        return Double.valueOf(string);
    }

    /**
     * Stores a chosen location into the address being edited and refreshes the preview image. A
     * null or zero latitude or longitude, or no current address, leaves everything unchanged.
     */
    public void updateMapStatus(Coordinate coordinate) {
        final Double lat = coordinate.getLat();
        final Double lng = coordinate.getLng();
        if (lng != null && lat != null)
            if (lng != 0 && lat != 0)
                if (currentAddress != null) {
                    // Coordinates are kept as strings; for example, 35.7 becomes "35.7", which
                    // cast reads back for the save check.
                    currentAddress.setAddress_lat(String.valueOf(lat));
                    currentAddress.setAddress_long(String.valueOf(lng));
                    if (! TextUtils.isEmpty(coordinate.getAddressText()))
                        editTextMap.get(0).setText(coordinate.getAddressText());
                    String url = MapTool.getStaticImage(lat, lng, true);
                    context.loadImage(url, imageView);
                }
    }
}
