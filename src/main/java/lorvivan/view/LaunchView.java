/*
 * Builds the launch screen: a full-size background image, a bottom spinner and a centered block
 * with a wide logo and version text. The version block shows an intro line when the stored
 * handshake has one, and otherwise only the version line. Spans give each part of that text its
 * own size and typeface. The spinner starts invisible and is shown once the view is attached, with
 * a circular reveal when isMaterial holds and directly otherwise.
 */
package lorvivan.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;

import lorvivan.R;
import lorvivan.activity.LaunchActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Handshake;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

public class LaunchView extends BaseView<LaunchActivity> {
    private AppCompatImageView view;
    private SpinKitView spin;

    /**
     * Views are added back, spinner, version, so the two later children draw over the background
     * image.
     */
    public LaunchView(LaunchActivity activity) {
        super(activity);
        setBackgroundResource(R.color.white);
        addView(back());
        addView(spin());
        addView(version());


    }

    private View back() {
        // The image view is kept in a field, though only this method reads it.
        view = new AppCompatImageView(context);
        // Fills the parent and is aligned to its bottom, so it covers the whole screen behind the
        // other children.
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{ALIGN_PARENT_BOTTOM}));
        view.setBackgroundResource(R.color.colorPrimary);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(R.mipmap.theme_background);
        return view;
    }

    private View version() {
        // Vertical column holding the logo box above the version text, centered as one unit in the
        // parent.
        LinearLayout ly = new LinearLayout(context);
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, new long[]{CENTER_IN_PARENT}));
        AppText version = new AppText(context);
        version.setTextColor(Color.WHITE);
        version.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        version.setMaxLines(3);
        version.setId(408636);
        version.setTypeface(context.getTypeface(), Typeface.BOLD);
        version.setGravity(Gravity.CENTER);
        // Uses the base view's line size for the shadow's radius and both offsets, which keeps the
        // white text readable over the background image.
        version.setShadowLayer(line, line, line, Color.DKGRAY);
        // With no handshake or no information block, there is no intro, so the fallback text is
        // only a leading newline and the version line.
        Handshake handshake = UserInstance.getHandshake(context);
        if (handshake == null || handshake.getInformation() == null) {
            String ver = "\nنسخه 2.0.6";
            SpannableString text = new SpannableString(ver);
            // Index 0 up to the newline gets the 30-dip size, then the rest of the text is set to
            // 11 dip.
            text.setSpan(new AbsoluteSizeSpan(30, true), 0, 0, 0);
            text.setSpan(new AbsoluteSizeSpan(11, true), 1, ver.length(), 0);
            // Index 6 skips the newline (1), the four-letter word (4) and the following space (1),
            // so the sans-serif typeface covers only the version number.
            text.setSpan(new CalligraphyTypefaceSpan(Typeface.SANS_SERIF), 6, ver.length(), 0);
            version.setText(text);
        } else {
            // The text has three parts: a leading newline, the intro, then a newline and the
            // version line, each sized separately below.
            String ver = "\n" + handshake.getInformation().getIntro() + "\nنسخه 2.0.6";
            SpannableString text = new SpannableString(ver);
            text.setSpan(new AbsoluteSizeSpan(30, true), 0, ver.indexOf("\n"), 0);
            // ver starts with a newline, so indexOf("\n") is 0 and the 15-dip intro size runs from
            // the start up to the version word.
            text.setSpan(new AbsoluteSizeSpan(15, true), ver.indexOf("\n"), ver.indexOf("نسخه"), 0);
            text.setSpan(new AbsoluteSizeSpan(11, true), ver.indexOf("نسخه"), ver.length(), 0);
            // Adding 5 skips the four-letter version word and its space, matching the fixed offset
            // 6 used in the other branch.
            text.setSpan(new CalligraphyTypefaceSpan(Typeface.SANS_SERIF), ver.indexOf("نسخه")+5, ver.length(), 0);
            version.setText(text);
        }
        // logo box keeps the 1500x523 aspect ratio of the wide logo
        int ww = toPx(220f);
        // For example, if toPx(220) gives 660 px, the height is (int)(660 × 523 / 1500) =
        // (int)230.12 = 230 px.
        int hh = (int) (ww * 523f / 1500f);

        FrameLayout layout = new FrameLayout(context);
        // The bottom margin is the medium size while the other three are the margin size, which
        // separates the logo box from the text beneath it.
        layout.setLayoutParams(LinearParams.get(ww, hh, new int[]{margin, margin, margin, medium}, Gravity.CENTER_HORIZONTAL));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        layout.setBackgroundDrawable(drawable);
        if (isMaterial)
            layout.setElevation(small);
        ImageView logo = new ImageView(context);
        // The medium padding on all sides keeps the logo inset from the edge of the white box.
        logo.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{medium, medium, medium, medium}));
        logo.setImageResource(R.mipmap.logo_wide);
        layout.addView(logo);
        ly.addView(layout);
        ly.addView(version);

        return ly;
    }

    private View spin() {
        spin = new SpinKitView(context);
        if (isMaterial)
            spin.setElevation(small);
        spin.setIndeterminateDrawable(new CubeGrid());
        // Pinned to the bottom center and raised by one toolbar height from the bottom edge.
        spin.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, toolbar_size}, new long[]{CENTER_HORIZONTAL, ALIGN_PARENT_BOTTOM}));
        spin.setColor(parseColor(R.color.fade_white));
        // Starts hidden so the reveal in animate can bring it in from nothing.
        spin.setVisibility(INVISIBLE);
        return spin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting delays the animation setup until the current message finishes, after the attach
        // to the window is done.
        post(new Runnable() {
            @Override
            public void run() {
                animate(spin);
            }
        });
    }

    /**
     * Reveals target with a circular animation when isMaterial holds, and otherwise makes it
     * visible at once.
     */
    private void animate(View target) {
        if (isMaterial) {
            target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener at once makes the reveal run only on the first layout
                    // pass.
                    target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The radius is five times the larger side, so the circle covers the view well
                    // beyond its corners: a 100 × 60 view gets 500.
                    final int finalRadius = Math.max(target.getWidth(), target.getHeight()) * 5;
                    final int cy = target.getMeasuredHeight() / 2;
                    final int cx = target.getMeasuredWidth() / 2;
                    // Starting the animation in a later message lets the finished layout take
                    // effect before the reveal begins.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Visibility is set before the animator is created, so the spinner
                                // still shows if creating or starting it throws.
                                target.setVisibility(VISIBLE);
                                Animator a = ViewAnimationUtils.createCircularReveal(target, cx, cy, 0, finalRadius);
                                a.setDuration(1000);
                                a.start();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else
            target.setVisibility(View.VISIBLE);

    }
}
