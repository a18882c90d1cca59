/*
 * Builds a rating screen entirely in code. A toolbar with id 99666201 sits at the top, and a bar
 * with id 99666203 is pinned to the bottom with a send button and a star icon. Between them, a
 * middle area stretches from the toolbar's bottom to the bar's top and centers a stack of prompt
 * text, a five-star RatingBar and a multi-line text box. input() and rate() store their widgets in
 * fields, and the send button's listener reads those fields to validate and hand the rating and
 * text to RateActivity.
 */
package lorvivan.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import lorvivan.R;
import lorvivan.activity.RateActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;

/**
 * Both fields are assigned while the constructor runs list(), so they are set before any click on
 * the send button can read them.
 */
public class RateView extends BaseView<RateActivity> {
    private AppEditText editText;
    private RatingBar ratingBar;

    public RateView(RateActivity context) {
        super(context);
        addView(toolbar());
        addView(functionBar());
        addView(list());
    }

    private View list() {
        FrameLayout v = new FrameLayout(context);
        // Each pair in the array is a relative-layout rule followed by an anchor id. The ids match
        // the ones set in toolbar() and functionBar(), so this area fills exactly the space
        // between those two bars.
        v.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, new long[]{
                        RelativeLayout.BELOW, 99666201L,
                        RelativeLayout.ABOVE, 99666203L
                }));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The stack only wraps its content, so Gravity.CENTER in the frame centers the hint, stars
        // and text box vertically in the free space.
        linearLayout.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        linearLayout.addView(hint());
        linearLayout.addView(rate());
        linearLayout.addView(input());
        v.addView(linearLayout);
        return v;
    }

    private View input() {
        editText = new AppEditText(context);
        editText.setLayoutParams(LinearParams.get(LayoutParams.MATCH_PARENT,
                toPx(130), new int[]{big, medium, big, margin}));
        // Gives the box an outlined look: a transparent fill, a gray stroke that is `line` wide,
        // and corners rounded by `small`.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        background.setStroke(line, Color.GRAY);
        background.setCornerRadius(small);
        editText.setBackgroundDrawable(background);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setTextColor(Color.DKGRAY);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        // With single-line mode off, the box is multi-line. Its height is fixed by the layout
        // params, and RIGHT|TOP starts the text at the top-right corner, which suits the
        // right-to-left hint.
        editText.setMaxLines(5);
        editText.setSingleLine(false);
        editText.setGravity(Gravity.RIGHT | Gravity.TOP);
        editText.setHint("اگر پیشنهاد یا انتقادی دارید، در این بخش مطرح کنید");
        editText.setPadding(medium, medium, medium, medium);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return editText;
    }

    private View rate() {
        ratingBar = new RatingBar(context);
        ratingBar.setLayoutParams(LinearParams.get(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, margin}, Gravity.CENTER_HORIZONTAL));
        // Five stars with a step of 1 limit the rating to whole values from 0 to 5. A value of 0
        // means no star was picked, and the send check rejects it.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        return ratingBar;
    }

    private View hint() {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, medium}));
        appText.setTextColor(parseColor(R.color.colorPrimary));
        appText.setMaxLines(1);
        appText.setGravity(Gravity.CENTER);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        appText.bold();
        appText.setText("به کارشناس ما چه امتیازی میدهید؟");
        return appText;
    }

    private View toolbar() {
        AppToolbar v = new AppToolbar(context);
        v.setId(99666201);
        v.setBackgroundColor(Color.WHITE);
        // The toolbar's height is toolbar_size. Its id 99666201 is the anchor for list()'s BELOW
        // rule.
        v.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, toolbar_size));
        v.setBackButton(Gravity.LEFT);
        v.setText("ثبت نظر و پیشنهاد", Gravity.CENTER);
        v.setBackgroundColor(parseColor(R.color.colorAccent));
        return v;
    }


    private View functionBar() {
        FrameLayout v = new FrameLayout(context);
        // list() is laid out above this id.
        v.setId(99666203);
        // The bar is anchored to the parent's bottom, and its height wraps the button plus the
        // button's margins.
        v.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new long[]{
                RelativeLayout.ALIGN_PARENT_BOTTOM
        }));

        AppTextButton button = new AppTextButton(context);
        button.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT, toPx(45),
                new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(parseColor(R.color.colorPrimary));
        button.setBackgroundResource(R.drawable.button_white_outline_primary);
        button.bold();
        button.setText("ارسال");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are required. For example, 3 stars with an empty box shows the
                // toast, 0 stars with text also shows the toast, and 4 stars with any non-empty
                // text sends.
                if (ratingBar.getRating() > 0 && editText.length() > 0) {
                    // The keyboard is closed before the text and rating, read from the same
                    // widgets, are passed to the activity.
                    context.closeSoftKey(editText);
                    context.sendRating(editText.getText().toString(), ratingBar.getRating());
                } else {
                    context.toast("نظر خود را با ثبت امتیاز و نوشتن متن منتشر کنید");
                }
            }
        });

        // The icon is added to the frame after the button, so it is drawn over the button's left
        // side, vertically centered and inset by margin + medium. On material builds, elevation
        // `big` also raises it.
        ImageView imageView = new ImageView(context);
        if (isMaterial)
            imageView.setElevation(big);
        imageView.setLayoutParams(FrameParams.get(margin, margin, new int[]{
                margin + medium, 0, 0, 0
        }, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.drawable.ic_star_white);


        v.addView(button);
        v.addView(imageView);
        return v;
    }


}
