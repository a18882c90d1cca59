package lorvivan.lib.ui.text;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import lorvivan.lib.activity.UtilityManager;

/**
 * Text view drawn with the application typeface
 */
public class AppText extends AppCompatTextView {

    public AppText(Context context) {
        super(context);
        setTypeface(UtilityManager.getTypefaceStatic(context));
    }

    /**
     * Switch to the bold style of the application typeface
     */
    public void bold() {
        setTypeface(UtilityManager.getTypefaceStatic(getContext()), Typeface.BOLD);
    }
}
