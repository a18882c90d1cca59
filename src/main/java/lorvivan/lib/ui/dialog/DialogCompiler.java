package lorvivan.lib.ui.dialog;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import lorvivan.lib.BaseActivity;

/**
 * Shows dialogs tied to the lifecycle of their activity
 */
public final class DialogCompiler {

    private DialogCompiler() {
    }

    /**
     * Show the dialog unless the activity is already closed; the dialog is dismissed when the
     * activity is destroyed, so it never outlives its window
     */
    public static void show(final Dialog dialog, BaseActivity activity) {
        if (activity.isClosed || activity.isFinishing() || activity.isDestroyed())
            return;
        dialog.show();
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_DESTROY)
                    return;
                source.getLifecycle().removeObserver(this);
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }
}
