package lorvivan.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import lorvivan.lib.activity.UtilityManager;
import lorvivan.lib.ui.text.AppText;

/**
 * Centred grey text shown in place of an empty list. It starts hidden, the list owner shows it
 * once a result comes back empty.
 */
public class PlaceHolder extends AppText {

    public PlaceHolder(Context context, String text) {
        super(context);
        int padding = UtilityManager.toPx(20, context);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        setText(text);
        setVisibility(GONE);
    }
}
