package lorvivan.lib.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.Lang;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.dialog.AppAlertDialog;
import lorvivan.lib.ui.dialog.DialogCompiler;

/**
 * Base activity layer for the window (status and navigation bars), navigation between screens,
 * and the shared dialogs and snackbars: wait, error with retry, missing connection and exit.
 */
public class ScreenManager extends PermissionManager {

    /**
     * Request code of every screen opened with {@link #redirect(Class)}, see
     * BaseActivity.onActivityResult
     */
    protected static final int REDIRECT = 2033;

    public boolean isMaterial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Root of the content, set by ViewManager; the snackbars are shown on it
     */
    public CoordinatorLayout system;
    private Dialog dialog;
    private Snackbar snackbar;

    /**
     * Overridden by the activity that starts the application
     */
    public boolean isLaunchActivity() {
        return false;
    }

    /**
     * Open another screen, its result comes back with request {@link #REDIRECT}
     */
    public void redirect(Class<?> cls) {
        startActivityForResult(new Intent(this, cls), REDIRECT);
    }

    public final void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //region Window
    public final int getStatusBarSize() {
        return systemDimen("status_bar_height");
    }

    public final int getNavigationBarSize() {
        return systemDimen("navigation_bar_height");
    }

    private int systemDimen(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lay the content out behind the status bar
     */
    public final void setFullScreenStatus() {
        if (!isMaterial) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public final void setStatusColor(int color) {
        if (!isMaterial) return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    public final void setStatusColorResource(int res) {
        setStatusColor(getResources().getColor(res));
    }
    //endregion

    //region Dialogs
    /**
     * Ask for a confirmation: the accept button calls the listener, the other one dismisses
     */
    public final void showAlertMessage(String message, String accept, DialogInterface.OnClickListener listener) {
        AppAlertDialog alert = new AppAlertDialog(this);
        alert.setMessage(message);
        alert.setPositiveButton(accept, listener);
        alert.setNeutralButton(Lang.DIALOG_DISCARD.toString(), dismiss());
        showDialog(alert);
    }

    /**
     * Blocking wait dialog until {@link #hideDialog()}
     */
    public final void showWait() {
        AppAlertDialog wait = new AppAlertDialog(this);
        wait.setMessage(Lang.PROMPT_CONNECTING.toString());
        wait.setView(new ProgressBar(this));
        wait.setCancelable(false);
        showDialog(wait);
    }

    /**
     * Dismiss the dialog shown by this class, if any
     */
    public final void hideDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /**
     * Error dialog with the message (or the general error text), and a retry button calling
     * {@link ResultInterface#onRetry()} when there is a result to retry
     */
    public final void showError(final ResultInterface result, String message) {
        AppAlertDialog error = new AppAlertDialog(this);
        error.setMessage(message == null || message.trim().isEmpty() ? Lang.PROMPT_ERROR.toString() : message);
        if (result != null) {
            error.setPositiveButton(Lang.DIALOG_RETRY.toString(), retry(result));
            error.setNeutralButton(Lang.DIALOG_DISCARD.toString(), dismiss());
        } else
            error.setPositiveButton(Lang.DIALOG_OK.toString(), dismiss());
        showDialog(error);
    }

    /**
     * Missing connection dialog, with a re-check button calling {@link ResultInterface#onRetry()}
     * when there is a result to retry, and a button to the network settings
     */
    public final void showConnection(final ResultInterface result) {
        AppAlertDialog connection = new AppAlertDialog(this);
        connection.setMessage(Lang.PROMPT_INTERNET.toString());
        if (result != null)
            connection.setPositiveButton(Lang.RE_CHECK.toString(), retry(result));
        else
            connection.setPositiveButton(Lang.DIALOG_OK.toString(), dismiss());
        connection.setNeutralButton(Lang.SETTING.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        showDialog(connection);
    }

    /**
     * Only one dialog of this class is shown at a time, the previous one is dismissed
     */
    private void showDialog(Dialog dialog) {
        hideDialog();
        this.dialog = dialog;
        // Every activity of the application is a BaseActivity.
        DialogCompiler.show(dialog, (BaseActivity) this);
    }

    private static DialogInterface.OnClickListener dismiss() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
    }

    private static DialogInterface.OnClickListener retry(final ResultInterface result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                result.onRetry();
            }
        };
    }
    //endregion

    //region Snacks
    public final void showWaitSnack() {
        showSnack(Snackbar.make(system, Lang.PROMPT_CONNECTING.toString(), Snackbar.LENGTH_INDEFINITE));
    }

    public final void hideSnack() {
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = null;
    }

    /**
     * Snack version of {@link #showError(ResultInterface, String)}
     */
    public final void showErrorSnack(final ResultInterface result, String message) {
        String text = message == null || message.trim().isEmpty() ? Lang.PROMPT_ERROR.toString() : message;
        showSnack(retrySnack(text, Lang.DIALOG_RETRY.toString(), result));
    }

    /**
     * Snack version of {@link #showConnection(ResultInterface)}
     */
    public final void showConnectionSnack(final ResultInterface result) {
        showSnack(retrySnack(Lang.PROMPT_INTERNET.toString(), Lang.RE_CHECK.toString(), result));
    }

    private Snackbar retrySnack(String text, String action, final ResultInterface result) {
        if (result == null)
            return Snackbar.make(system, text, Snackbar.LENGTH_LONG);
        return Snackbar.make(system, text, Snackbar.LENGTH_INDEFINITE).setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.onRetry();
            }
        });
    }

    private void showSnack(Snackbar snack) {
        hideSnack();
        snackbar = snack;
        snack.show();
    }

    /**
     * Ask to leave the application, the action closes this activity
     *
     * @return the shown snack
     */
    public final Snackbar showExitSnack() {
        Snackbar snack = Snackbar.make(system, Lang.EXIT.toString(), Snackbar.LENGTH_LONG).setAction(Lang.EXIT_ACCEPT.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        snack.show();
        return snack;
    }
    //endregion
}
