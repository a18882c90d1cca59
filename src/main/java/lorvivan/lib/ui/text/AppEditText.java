package lorvivan.lib.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;

import androidx.appcompat.widget.AppCompatEditText;

import lorvivan.lib.activity.UtilityManager;

/**
 * Edit text drawn with the application typeface, with helpers for numeric input
 */
public class AppEditText extends AppCompatEditText {

    public AppEditText(Context context) {
        super(context);
        setTypeface(UtilityManager.getTypefaceStatic(context));
    }

    /**
     * Switch to the bold style of the application typeface
     */
    public void bold() {
        setTypeface(UtilityManager.getTypefaceStatic(getContext()), Typeface.BOLD);
    }

    /**
     * Lock the input: no focus, no typing
     */
    public void disable() {
        setEnabled(false);
        setFocusable(false);
    }

    public void enable() {
        setEnabled(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Drop every character that is not a digit (Persian and Arabic digits are kept too).
     * Meant for afterTextChanged: the text is replaced in one edit, so the nested watcher call
     * finds nothing left to change.
     */
    public void filterNumber(Editable editable) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < editable.length(); i++) {
            char c = editable.charAt(i);
            if (Character.isDigit(c)) digits.append(c);
        }
        if (digits.length() != editable.length())
            editable.replace(0, editable.length(), digits);
    }

    /**
     * Read the digits of the text as a number, Persian and Arabic digits included
     *
     * @return the number, or 0 when there are no digits or it does not fit an int
     */
    public int translate(Editable editable) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < editable.length(); i++) {
            int value = Character.digit(editable.charAt(i), 10);
            if (value >= 0) digits.append(value);
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
