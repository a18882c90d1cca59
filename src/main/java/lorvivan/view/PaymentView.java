/*
 * Builds a payment hand-off screen: a toolbar, then a scrolling column with an 80 dp frame that
 * stacks an image under a spinner, followed by a centered message. The constructor builds
 * everything up front and keeps the message, image, spinner and column in fields. Later, setText
 * turns the waiting state into a success or failure result: it hides the spinner, recolors the
 * message, fills the image and appends a back button.
 */
package lorvivan.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import lorvivan.R;
import lorvivan.activity.PaymentActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PaymentView extends BaseView<PaymentActivity> {

    private AppText text;
    private ImageView imageView;
    private ProgressBar bar;
    private LinearLayout layout;

    public PaymentView(PaymentActivity context) {
        super(context);
        addView(status());
        addView(toolbar());
        addView(list());
    }

    private View list() {
        NestedScrollView scroll = new NestedScrollView(context);
        // The BELOW rule points at 99666201, the id that toolbar() assigns, so the scroll content
        // starts under the toolbar; changing either id alone breaks this placement.
        scroll.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));
        scroll.setSmoothScrollingEnabled(true);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The progress frame goes in before the message, so the image and spinner sit above the
        // text, and setText later appends its back button after both.
        layout.addView(progressLayout());
        layout.addView(hint());
        scroll.addView(layout);
        return scroll;
    }

    /**
     * Wraps a full-width, 45 dp outlined button that leaves the screen through the activity's back
     * handling; only setText creates one.
     */
    private View function(boolean status) {
        FrameLayout first = new FrameLayout(context);
        first.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        AppTextButton button = new AppTextButton(context);
        button.setLayoutParams(FrameParams.get(MATCH_PARENT, toPx(45), new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        button.setTextColor(parseColor(R.color.colorPrimary));
        button.setBackgroundResource(R.drawable.button_white_outline_primary);
        button.bold();
        button.setText("بازگشت");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        first.addView(button);
        return first;
    }

    private View hint() {
        text = new AppText(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        // Kept in the text field so setText can replace this waiting message with the result text.
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, medium}));
        text.setText("در حال انتقال به درگاه پرداخت");
        return text;
    }

    private View progressLayout() {
        int s = toPx(80);
        FrameLayout frameLayout = new FrameLayout(context);
        // A fixed 80 dp square centered horizontally; the image fills it and the spinner is added
        // second, so it draws over the image while loading.
        frameLayout.setLayoutParams(LinearParams.get(s, s, new int[]{0, margin, 0, 0}, Gravity.CENTER_HORIZONTAL));
        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        bar = new ProgressBar(context);
        bar.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        frameLayout.addView(imageView);
        frameLayout.addView(bar);
        return frameLayout;
    }

    // Shows the payment result and adds a back button below it
    public void setText(String message, boolean status) {
        // text is assigned during construction together with bar, imageView and layout, so once it
        // is non-null the other three are set as well.
        if (text != null) {
            bar.setVisibility(ProgressBar.INVISIBLE);
            text.setText(message);
            if (status) {
                text.setTextColor(parseColor(R.color.secondary_green));
                imageView.setImageResource(R.mipmap.pay_success);
            } else {
                text.setTextColor(parseColor(R.color.secondary_red));
                imageView.setImageResource(R.drawable.ic_close_red);
            }
            // Each call appends one more back button under the message, so a second call leaves
            // two buttons in the column.
            layout.addView(function(status));
        }
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353L}));
        toolbar.setBackButton(Gravity.LEFT);
        toolbar.setText("تکمیل پرداخت", Gravity.CENTER);
        return toolbar;
    }
}
