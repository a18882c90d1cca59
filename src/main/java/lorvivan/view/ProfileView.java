/*
 * Builds a profile editing screen: a tall header toolbar, a scrolling card of labeled fields under
 * an overlapping round avatar, and a floating back button. The constructor loads the current user
 * and profile. inputText builds each field's input, fills it from them on attach and stores it in
 * editTextMap under its id constant. Text watchers and the sex radio buttons write changes into
 * the shared profile object, and the submit button hands that same object to the activity's
 * updateProfile. Phone and username are shown but never copied into the profile.
 */
package lorvivan.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatRadioButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import lorvivan.R;
import lorvivan.activity.ProfileActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseApplication;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.date.DateCallBack;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Profile;
import lorvivan.model.User;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ProfileView extends BaseView<ProfileActivity> {

    /**
     * View ids and editTextMap keys; each constant selects one field's label, input setup and
     * extra overlay in field and inputText.
     */
    private static final int NAME = 1798180, BIRTH = 1798183, BIO = 1798184, SEX = 1798185, PHONE = 1798182, USER = 1798189;
    private AppText remain;
    /**
     * Filled by inputText and keyed by field id, so the radio and date callbacks can rewrite the
     * SEX and BIRTH inputs.
     */
    private HashMap<Integer, AppEditText> editTextMap = new HashMap<>();
    /**
     * Holds the two sex options keyed by the male flag, letting each option uncheck the other.
     */
    private HashMap<Boolean, RadioButton> radioMap = new HashMap<>();
    private Profile profile;
    private User user;

    public ProfileView(ProfileActivity context) {
        super(context);
        // Falling back to empty objects means user and profile are never null after construction,
        // which the attach hooks and listeners rely on.
        this.user = UserInstance.getUser(context);
        if (user == null)
            user = new User();
        this.profile = user.getProfile();
        if (profile == null)
            profile = new Profile();
        setBackgroundResource(R.color.lite);
        addView(header());
        addView(list());
        // Added after the header and list, so the back button is stacked on top of them.
        addView(backButton());
    }

    private View function() {
        FrameLayout first = new FrameLayout(context);
        if (isMaterial)
            first.setElevation(big);
        first.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{0, margin, 0, 0}));
        first.setBackgroundResource(R.color.colorPrimary);
        AppText button = new AppText(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        if (isMaterial)
            button.setBackground(wideRipple(parseColor(R.color.colorAccent)));
        else
            button.setBackgroundResource(context.selectableBackground());
        button.bold();
        button.setText("ثبت ویرایش");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the profile field as the watchers and radio listener have edited it so
                // far; the same instance is passed, not a copy.
                context.updateProfile(profile);
            }
        });
        first.addView(button);
        return first;
    }

    private View list() {
        ScrollView scroll = new ScrollView(context);
        if (isMaterial)
            scroll.setElevation(margin);
        scroll.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));
        FrameLayout first = new FrameLayout(context);
        first.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        first.addView(layout());
        // The avatar is added after the card, so it is drawn over the card's top edge.
        first.addView(avatar());
        scroll.addView(first);
        return scroll;
    }

    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The card's top margin is margin plus 50 dp, while the 120 dp avatar starts at margin, so
        // the avatar overlaps the card by about 70 dp; that is why the title from hint(String) has
        // a 70 dp top margin.
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin + toPx(50), margin, big}));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(medium);
        layout.setBackgroundDrawable(drawable);
        if (isMaterial)
            layout.setElevation(tiny);
        layout.addView(hint("ویرایش پروفایل"));
        layout.addView(field(NAME));
        layout.addView(field(BIRTH));
        layout.addView(field(BIO));
        layout.addView(field(SEX));
        layout.addView(field(PHONE));
        layout.addView(field(USER));
        layout.addView(function());
        return layout;
    }

    /**
     * Builds one labeled row: a label from hint(String, int), then a rounded gray-outlined frame
     * holding the input plus an overlay chosen by id. BIO gets an 85 dp frame for its three lines,
     * every other field 45 dp.
     */
    private View field(int id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout field = new FrameLayout(context);
        if (id == BIO) {
            layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
            field.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(85), new int[]{medium, small, medium, small}));
        } else {
            layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
            field.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(45), new int[]{medium, small, medium, small}));
        }
        if (isMaterial)
            field.setElevation(line);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(line, Color.GRAY);
        drawable.setCornerRadius(small);
        field.setBackgroundDrawable(drawable);
        // The input is added before any overlay, so the radio buttons, date tap area or counter
        // draw over it; this also puts SEX and BIRTH into editTextMap before the listeners that
        // look them up can run.
        field.addView(inputText(id));
        if (id == SEX)
            field.addView(sexLayout());
        else if (id == BIRTH)
            field.addView(click());
        else if (id == BIO)
            field.addView(remain());
        // An id outside the six constants gets no label, only the frame.
        switch (id) {
            case NAME:
                layout.addView(hint("نام و نام خانوادگی", id));
                break;
            case BIO:
                layout.addView(hint("بیو", id));
                break;
            case BIRTH:
                layout.addView(hint("تاریخ تولد", id));
                break;
            case SEX:
                layout.addView(hint("جنسیت", id));
                break;
            case PHONE:
                layout.addView(hint("شماره همراه", id));
                break;
            case USER:
                layout.addView(hint("نام کاربری", id));
                break;
        }
        layout.addView(field);
        return layout;
    }

    private View sexLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Pinned left and centered vertically, while the SEX input text is right-aligned, so the
        // options and the sex text share the frame.
        layout.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        layout.addView(sexOption(true));
        layout.addView(sexOption(false));
        return layout;
    }

    /**
     * "male" marks the male option (true) or the female one (false). It is not the button's
     * initial state.
     */
    private View sexOption(boolean male) {
        // The matching option checks itself on attach when the profile already has a sex; that
        // fires the listener below, which also refreshes the SEX input.
        AppCompatRadioButton button = new AppCompatRadioButton(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (profile.getSex() != null) {
                    if (profile.isMale()) {
                        if (male)
                            setChecked(true);
                    } else {
                        if (!male)
                            setChecked(true);
                    }
                }
            }
        };
        button.setTypeface(context.getTypeface());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(medium, 0, medium, 0);
        button.setLayoutParams(params);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setMaxLines(1);
        button.setSupportButtonTintList(ColorStateList.valueOf(parseColor(R.color.colorAccent)));
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        button.setText(male ? "مرد" : "زن");
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The buttons are not in a RadioGroup, so exclusivity is done by hand: checking
                // one sets the profile's sex and unchecks the other through radioMap, and that
                // uncheck calls this listener with false, which does nothing.
                if (isChecked) {
                    if (male)
                        profile.setSex("male");
                    else
                        profile.setSex("female");
                    // Both options exist by then, because sexLayout creates the pair before either
                    // can be checked.
                    radioMap.get(!male).setChecked(false);
                    // Keeps the SEX input's text in step with the choice; the input's watcher does
                    // not write SEX back, so the profile's sex comes only from the lines above.
                    editTextMap.get(SEX).setText(profile.isMale() ? "مرد" : "زن");
                }
            }
        });
        radioMap.put(male, button);
        return button;
    }

    private View remain() {
        remain = new AppText(context);
        // Counter in the BIO frame's bottom-left corner; it starts at 0/120 and is rewritten by
        // the BIO watcher.
        remain.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, 0, 0, medium}, Gravity.LEFT | Gravity.BOTTOM));
        remain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        remain.setTextColor(Color.LTGRAY);
        remain.setMaxLines(1);
        remain.setText("0/120");
        return remain;
    }

    private View click() {
        FrameLayout layout = new FrameLayout(context);
        if (isMaterial)
            layout.setElevation(tiny);
        // Fills the whole BIRTH frame over the input, so a tap anywhere on the field opens the
        // date picker.
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        layout.setBackgroundResource(context.selectableBackground());
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showDatePicker(new DateCallBack() {
                    @Override
                    public void onResult(int[] dates, final int[] persian, BaseApplication.Language language) {
                        // Writes the picked parts as dates[0]/dates[1]/dates[2], e.g. {1990, 4, 7}
                        // becomes "1990/4/7"; the BIRTH watcher then copies this text into the
                        // profile's birthday.
                        editTextMap.get(BIRTH).setText(dates[0] + "/" + dates[1] + "/" + dates[2]);
                    }
                }, "انتخاب تاریخ تولد");
            }
        });
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(margin, margin, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        imageView.setImageResource(R.drawable.ic_birthdate);
        layout.addView(imageView);
        return layout;
    }

    private View inputText(final int id) {
        // Refilled from profile and user on every attach; since the watchers keep the profile
        // current, edits to name, bio and birthday survive a reattach.
        AppEditText editText = new AppEditText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                switch (id) {
                    case NAME:
                        setText(profile.getName());
                        break;
                    case BIO:
                        setText(profile.getBio());
                        break;
                    case BIRTH:
                        setText(profile.getBirthday());
                        // An empty or null birthday gets a prompt hint in place of the blank one
                        // set below.
                        if (TextUtils.isEmpty(profile.getBirthday()))
                            setHint("ثبت تاریخ تولد");
                        break;
                    case SEX:
                        if (profile.getSex() != null)
                            setText(profile.isMale() ? "مرد" : "زن");
                        break;
                    case PHONE:
                        setText(user.getPhone_number());
                        setTextColor(Color.GRAY);
                        break;
                    case USER:
                        setText(user.getUsername());
                        setTextColor(Color.GRAY);
                        break;
                }
            }
        };
        editText.setId(id);
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(" ");
        // BIO is a three-line, top-aligned box capped at 120 characters, the limit the counter
        // shows; every other field is single-line.
        if (id == BIO) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            editText.setGravity(Gravity.RIGHT | Gravity.TOP);
            editText.setMaxLines(3);
            editText.setPadding(medium, medium, medium, medium);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setPadding(medium, 0, medium, 0);
        }
        // This runs after the block above, so BIRTH's center gravity overrides the right alignment
        // set there.
        if (id == BIRTH) {
            editText.setGravity(Gravity.CENTER);
            editText.disable();
            editText.bold();
        } else {
            switch (id) {
                // These three are display-only: their text comes from the user object, or for SEX
                // from the attach hook and radio listener.
                case PHONE:
                case SEX:
                case USER:
                    editText.setTextColor(Color.DKGRAY);
                    editText.disable();
                    editText.bold();
                    break;
            }
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for the attach-time setText, so the counter matches the loaded bio,
                // e.g. a 37-character bio shows 37/120.
                if (id == BIO)
                    remain.setText(s.length() + "/120");
                // SEX is written by the radio listener instead; PHONE and USER text is not copied
                // anywhere.
                switch (id) {
                    case NAME:
                        profile.setName(s.toString());
                        break;
                    case BIO:
                        profile.setBio(s.toString());
                        break;
                    case BIRTH:
                        profile.setBirthday(s.toString());
                        break;
                }
            }
        });
        editTextMap.put(id, editText);
        return editText;
    }

    private View hint(String text) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, toPx(70), medium, 0}));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setMaxLines(10);
        textView.bold();
        textView.setText(text);
        return textView;
    }

    private View hint(String text, int id) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (id == SEX)
            textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, medium, small, small}));
        else
            textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, medium, medium, small}));
        textView.setText(text);
        return textView;
    }

    private View avatar() {
        final int size = toPx(120);
        // Loads the user's avatar each time it attaches, with the bundled avatar as placeholder;
        // the resource set below shows until then.
        CircleImageView imageView = new CircleImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                context.loadImage(user.getAvatar(), this, R.mipmap.user_avatar);
            }
        };
        imageView.setLayoutParams(FrameParams.get(size, size, new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        imageView.setBorderWidth(tiny + line);
        imageView.setBorderColor(parseColor(R.color.white));
        imageView.setImageResource(R.mipmap.user_avatar);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial)
            imageView.setElevation(small);
        // Drawn at 90 percent, e.g. 108 dp of its 120 dp box, while layout still reserves the full
        // size.
        imageView.setScaleY(0.9f);
        imageView.setScaleX(0.9f);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return imageView;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        if (isMaterial)
            toolbar.setElevation(line);
        // Three toolbar heights tall, a deeper band than a normal toolbar.
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size * 3));
        return toolbar;
    }

    private View backButton() {
        AppButton button = new AppButton(context);
        if (isMaterial)
            button.setElevation(margin);
        // A toolbar_size square in the top-left corner, with the arrow icon drawn at half scale.
        button.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        button.setImageResource(R.drawable.ic_arrow_back_white);
        button.setScale(.5f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        return button;
    }
}
