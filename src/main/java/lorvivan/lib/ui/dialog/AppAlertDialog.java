package lorvivan.lib.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog with string-only setters, for messages built in code
 */
public class AppAlertDialog extends AlertDialog {

    public AppAlertDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }
}
