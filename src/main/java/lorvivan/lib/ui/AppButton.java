/*
 * Builds a clickable square button with an icon centered at 40% scale and a small red badge pinned
 * to the top right. The badge shows either as a half-size dot (setDotState) or as a full-size
 * counter (setCounter). On material devices the button gets a wide ripple background; otherwise it
 * uses the selectable background. All three constructors funnel into init, which builds the icon
 * before the badge so the badge draws on top.
 */
package lorvivan.lib.ui;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorvivan.R;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;

public class AppButton extends RelativeLayout {

    /**
     * A fixed view id given to the icon in image().
     */
    public static final int IMAGE = 158358496;

    private int dotSize;
    private boolean isMaterial;
    private ImageView center;
    private ViewManager context;
    private AppText dot;

    public AppButton(ViewManager context) {
        super(context);
        init(context);
    }

    public AppButton(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public AppButton(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;
        this.isMaterial = context.isMaterial;
        // The badge is a square with sides equal to context.margin, and the red circle shape makes
        // it round.
        dotSize = context.margin;
        addView(image());
        addView(dot());
        if (isMaterial)
            setBackground(context.rippleWideBackground(getResources().getColor(R.color.ripple)));
        else setBackgroundResource(context.selectableBackground());
        setClickable(true);
        setLongClickable(true);
    }

    private View dot() {
        dot = new AppText(context);
        if (isMaterial) dot.setElevation(context.tiny);
        dot.setBackgroundResource(R.drawable.shape_circle_red);
        dot.setLayoutParams(RelativeParams.get(dotSize, dotSize, new int[]{context.small, context.medium, context.small, context.small}, new long[]{ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP}));
        dot.setGravity(Gravity.CENTER);
        dot.setTextColor(Color.WHITE);
        dot.setMaxLines(1);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dot.bold();
        dot.setVisibility(GONE);
        return dot;
    }

    public final void setImageResource(int res) {
        center.setImageResource(res);
    }

    private View image() {
        center = new ImageView(context);
        center.setId(IMAGE);
        center.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The icon fills the button but is scaled to 40% around its center. setScale can change
        // this later.
        center.setScaleX(0.4f);
        center.setScaleY(0.4f);
        return center;
    }

    @Override
    public void setElevation(float i) {
        // Before init runs, center is null, so calls made then are ignored. On non-material
        // devices nothing happens, not even to the button's own elevation.
        if (isMaterial && center != null) {
            center.setElevation(i);
            super.setElevation(i);
        }
    }

    public final void setScale(float scale) {
        if (center != null) {
            center.setScaleY(scale);
            center.setScaleX(scale);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Showing the badge this way always sets it to half scale, a plain dot with no number.
     * setCounter raises it back to full scale afterwards.
     */
    public void setDotState(boolean state) {
        if(dot != null){
            dot.setVisibility(state?VISIBLE:GONE);
            dot.setScaleX(0.5f);
            dot.setScaleY(0.5f);
        }

    }

    /**
     * Only 0 hides the badge; any other value, negative included, shows it. For count 3,
     * setDotState(true) makes it visible at 0.5 scale, the text becomes formatPrice(3), and the
     * scale is then reset to 1.
     */
    public void setCounter(int count) {
        if (count == 0)
            setDotState(false);
        else {
            setDotState(true);
            dot.setText(context.formatPrice(count));
            dot.setScaleX(1f);
            dot.setScaleY(1f);
        }
    }
}
