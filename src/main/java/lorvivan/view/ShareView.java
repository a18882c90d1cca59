/*
 * Builds an invite screen. A tall header holds a gift image, a two-line message and a back button;
 * a three-column RecyclerView fed by AppAdaptor fills the space below the header; and a white card
 * shows three figures from the User. The User is read once in the constructor, so the card shows
 * the values from that moment until the view is rebuilt. The card has no relative rules and is
 * added last, so it is placed only by its margins and drawn above the header and grid. The
 * header's id 99666201 is the anchor for the grid's BELOW rule.
 */
package lorvivan.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;

import lorvivan.R;
import lorvivan.activity.ShareActivity;
import lorvivan.adaptor.AppAdaptor;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.User;

public class ShareView extends BaseView<ShareActivity> {
    private User user;

    public ShareView(ShareActivity context) {
        super(context);
        user = UserInstance.getUser(context);
        setBackgroundResource(R.color.lite);
        addView(header());
        addView(grid());
        addView(card());
    }

    /**
     * Builds the three-figure card: section 0 shows earned credit, section 1 effective invites and
     * section 2 the invite count, with a thin divider after each of the first two. Its height is
     * twice toolbar_size.
     */
    private View card() {
        CardView cardView = new CardView(context);
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(tiny);
        cardView.setId(65402633);
        cardView.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                new int[]{margin, toolbar_size * 3, margin, medium}));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT,
                toolbar_size * 2, new int[]{
                        0, 0, 0, 0
                }));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(section(0));
        linearLayout.addView(line());
        linearLayout.addView(section(1));
        linearLayout.addView(line());
        linearLayout.addView(section(2));

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cardView.addView(linearLayout);
        return cardView;
    }

    private View section(int type) {
        FrameLayout v = new FrameLayout(context);
        // A width of 0 with weight 1 splits the card's width equally among the three sections
        // after the two dividers take their fixed width.
        v.setLayoutParams(LinearParams.get(0, LayoutParams.MATCH_PARENT, 1f, Gravity.CENTER));
        // On material builds, a ripple in the accent color is used; otherwise the background comes
        // from the activity's selectableBackground().
        if (isMaterial)
            v.setBackground(wideRipple(parseColor(R.color.colorAccent)));
        else
            v.setBackgroundResource(context.selectableBackground());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(sectionText(type, true));
        linearLayout.addView(sectionText(type, false));
        v.addView(linearLayout);
        return v;
    }

    /**
     * Returns the value (when title is true) or the label (when title is false) for section
     * `type`. A type other than 0, 1 or 2 leaves the text empty.
     */
    private View sectionText(int type, boolean title) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        appText.setGravity(Gravity.CENTER);
        appText.setMaxLines(1);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        if (title) {
            appText.bold();
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            appText.setTextColor(context.parseColor(R.color.colorAccent));
            switch (type) {
                case 0:
                    // The formatted score is followed by a space and a currency word. For example,
                    // if formatPrice returns "12,000", the space is at index 6, and each span
                    // below covers indices 6 to the end. Because indexOf finds the first space,
                    // the span starts at the number if formatPrice's output contains a space.
                    String won = context.formatPrice(user.getUser_score()) + " تومان";
                    SpannableString spannableString = new SpannableString(won);
                    // The suffix is drawn at 10 dip (the true flag means dip units), in gray, and
                    // in the activity's typeface, while the number keeps the 17 dip bold accent
                    // style.
                    spannableString.setSpan(new AbsoluteSizeSpan(10, true),
                            won.indexOf(" "), won.length(), 0);
                    spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), won.indexOf(" "),
                            won.length(), 0);
                    spannableString.setSpan(new CalligraphyTypefaceSpan(context.getTypeface()),
                            won.indexOf(" "), won.length(), 0);
                    appText.setText(spannableString);
                    break;
                case 1:
                    // The invite counts go through the same formatPrice as the score, so they get
                    // its digit formatting but no suffix.
                    appText.setText(context.formatPrice(user.getInvite_effective_counter()));
                    break;
                case 2:
                    appText.setText(context.formatPrice(user.getInvite_counter()));
                    break;
            }
        } else {
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            appText.setTextColor(Color.DKGRAY);
            switch (type) {
                case 0:
                    appText.setText("اعتبار کسب شده");
                    break;
                case 1:
                    appText.setText("دعوت موثر");
                    break;
                case 2:
                    appText.setText("تعداد دعوت");
                    break;
            }
        }
        return appText;
    }

    /**
     * Builds a vertical divider `line` wide and as tall as the card row, less the `big` margins.
     */
    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(line, LayoutParams.MATCH_PARENT, new int[]{
                0, big, 0, big
        }));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    private View grid() {
        RecyclerView v = new RecyclerView(context);
        v.setBackgroundResource(R.drawable.button_lite);
        // The grid starts below the header and takes the rest of the parent's height.
        v.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new long[]{
                RelativeLayout.BELOW, 99666201L
        }));
        v.setLayoutManager(new GridLayoutManager(context, 3));
        // Fixed size tells RecyclerView that adapter content changes do not resize the list
        // itself, which lets it skip a full relayout.
        v.setHasFixedSize(true);
        v.setAdapter(new AppAdaptor(context));
        return v;
    }


    private View header() {
        AppToolbar v = new AppToolbar(context);
        v.setId(99666201);
        if (isMaterial)
            v.setElevation(line);
        // The header is four times toolbar_size tall. Its content goes into the toolbar's
        // container rather than the toolbar itself.
        v.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, toolbar_size * 4));
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        frameLayout.addView(logoLayer());
        v.getContainer().addView(frameLayout);
        return v;
    }

    private View logoLayer() {
        FrameLayout v = new FrameLayout(context);
        v.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isMaterial)
            v.setElevation(medium);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, new int[]{
                        0, 0, 0, 0
                }, Gravity.CENTER_HORIZONTAL));

        int imageHeight = toPx(80);
        // Keeps the gift image at a 185:113 width-to-height ratio. For example, a height of 240 px
        // gives 240 × 185 / 113 ≈ 392.9, which the cast truncates to 392.
        int imageWidth = (int) (((float) imageHeight * 185) / 113);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(imageWidth, imageHeight, new int[]{
                0, 0, 0, small
        }, Gravity.CENTER_HORIZONTAL));
        imageView.setImageResource(R.mipmap.ic_gift);

        AppText appText = new AppText(context);
        appText.setTextColor(Color.WHITE);
        appText.setLayoutParams(LinearParams.get(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                new int[]{0, margin, 0, 0}));
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.setGravity(Gravity.CENTER_HORIZONTAL);
        appText.setMaxLines(2);
        appText.setText("با ارسال کد معرفی به دوستان و همکاران خود،\nاعتبار رایگان دریافت کنید.");

        linearLayout.addView(imageView);
        linearLayout.addView(appText);
        v.addView(linearLayout);
        // The back button is added after the text stack, so it is drawn above the stack in the
        // top-left corner of the header.
        v.addView(backButton());
        return v;

    }


    private View backButton() {
        AppButton appButton = new AppButton(context);
        if (isMaterial)
            appButton.setElevation(margin);
        // The button is a toolbar_size square at the top-left. setScale(0.5f) is passed to
        // AppButton for the arrow icon.
        appButton.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size,
                new int[]{
                        0, 0, 0, 0
                }, Gravity.TOP | Gravity.LEFT));
        appButton.setImageResource(R.drawable.ic_arrow_back_white);
        appButton.setScale(0.5f);
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling instead of finishing the activity
                // directly.
                context.onBackPressed();
            }
        });
        return appButton;
    }


}
