/*
 * Sets up a Button as plain centered text: one line ending in an ellipsis, no caps, no padding,
 * 13dp in the activity's typeface.
 */
package lorvivan.lib.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import lorvivan.lib.BaseActivity;

public class AppTextButton extends Button {
    /**
     * Kept so bold can reapply the same typeface with the bold style.
     */
    private BaseActivity context;

    public AppTextButton(BaseActivity context) {
        super(context);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(BaseActivity context) {
        this.context = context;
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setAllCaps(false);
        setTypeface(context.getTypeface());
        setPadding(0, 0, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    /**
     * Only adds bold; nothing here switches back to the normal style.
     */
    public void bold() {
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }
}
