package lorvivan.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.annotation.Annotation;
import java.util.HashMap;

import lorvivan.Api;
import lorvivan.Application;
import lorvivan.R;
import lorvivan.instance.UserInstance;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.fcm.MessagingService;
import lorvivan.lib.model.FirebaseToken;
import lorvivan.lib.oracle.Binder;
import lorvivan.lib.oracle.Rest;
import lorvivan.lib.oracle.interfaces.ApiAttributes;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.dialog.DialogCompiler;
import lorvivan.model.User;

/**
 * Base activity with dialog helpers, local broadcast receivers and push token registration
 */
public abstract class BaseActivity extends ViewManager {

    /**
     * Activity which extends this class should implement it for its own setup,
     * it is called from {@link #onCreate(Bundle)} before the receivers are registered
     */
    public abstract void onCreate();

    public static final String PUSH = "BaseActivity.PUSH", EXIT = "BaseActivity.EXIT", UPDATE = "BaseActivity.UPDATE", BASKET = "BaseActivity.BASKET";
    /**
     * Must stay different from RESULT_OK (-1), RESULT_CANCELED (0) and 1, which onActivityResult
     * treats differently for request REDIRECT.
     */
    public static final int RESULT_EXIT = 28289371;
    public BaseActivity context; //The context of current launched activity, context and this are the same really
    public boolean isPaused; //true while the activity is paused
    public boolean isClosed; //true once finish() is called or the activity is destroyed
    public User user; //The user which is saved in prefs of this device

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The activity and the stored user are set before the subclass hook runs, so subclass
        // setup can use both.
        super.onCreate(savedInstanceState);
        context = this;
        user = UserInstance.getUser(this);
        if (Application.isOstad()) setStatusColorResource(R.color.colorAccent);
        // Receivers are registered only after the subclass hook, so a broadcast sent during
        // subclass setup does not reach this activity.
        onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(EXIT));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(PUSH));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(basketReceiver, new IntentFilter(BASKET));
        checkForPushRegistration();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void finish() {
        // Set here and again in onDestroy, because the system can destroy an activity without
        // finish() being called.
        isClosed = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosed = true;
        // All four receivers are registered in the final onCreate, so every instance that gets
        // here has them and each can be unregistered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(basketReceiver);
        super.onDestroy();
    }

    /**
     * Add dialog to this activity using activity lifecycle
     *
     * @param dialog alertDialog which is this dialog
     */
    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    /**
     * Clear the saved prefs (keeping the saved dimensions) and mark the user as introduced<br/>
     * Then re-attach the launch activity if it's the current one,<br/>
     * otherwise send the exit broadcast to the active activities
     */
    public final void logout() {
        logout(this);
    }

    /**
     * Static version of logout method to be used on non-view context or service
     */
    public static void logout(Context context) {
        // The dimensions are read before the prefs are cleared, then written back only when
        // exactly two values were saved.
        float[] dimen = getDimen(context);
        db(context).edit().clear().apply();
        if (dimen != null && dimen.length == 2) setDimen(context, dimen);
        UserInstance.setIntroduced(context);
        // The launch activity re-attaches itself rather than broadcasting EXIT, since its own exit
        // receiver ignores that broadcast.
        if (context instanceof BaseActivity && ((BaseActivity) context).isLaunchActivity())
            ((BaseActivity) context).onAttached();
        else
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.EXIT));
    }

    /**
     * Get api instance whose calls are passed to {@link Rest#connect}
     */
    @SuppressWarnings("ConstantConditions")
    public static <T extends ApiAttributes> T oracle(Context context, Class<T> cls) {
        return Binder.createInstance(cls, context, new Binder.BindComplete() {
            @Override
            public void onCall(ResultInterface caller, Rest rest, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> args) {
                // Every call made on the returned api instance ends up here.
                rest.connect(caller, annotations, args);
            }
        });
    }

    /**
     * Non-static version of it, use this<br/>
     * {@link #oracle(Context, Class)}
     */
    public final <T extends ApiAttributes> T oracle(Class<T> cls) {
        return oracle(this, cls);
    }

    /**
     * Just return exact NON-STATIC version of Api, so you don't need to mention class type
     */
    public final Api oracle() {
        return oracle(this, Api.class);
    }

    /**
     * Request a push token if there is none saved
     * If the token was updated and a user is logged in, send the new token to server,
     * save it on success and subscribe to the push topics
     */
    private void checkForPushRegistration() {
        FirebaseToken token = UserInstance.getPushToken(this);
        // With no saved token, a token is only requested, and nothing is sent to the server on
        // this creation.
        if (token == null) MessagingService.check(this);
        else if (token.hasUpdate() && !UserInstance.isEmpty(this)) {
            // A bare user carrying only the push token is sent.
            User user = new User();
            user.setPush_token(token.getNewToken());
            ResultInterface result = new ResultInterface() {

                @Override
                public void onBefore() {

                }

                @Override
                public void onResult(String result) {
                    // The new token is stored as the old one only on success, so errors and
                    // retries leave the saved token unchanged.
                    token.setOldToken(token.getNewToken());
                    UserInstance.setPushToken(context, token);
                }

                @Override
                public void onConnection() {

                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onError(String result) {

                }
            };
            // The Ostad variant registers the token through its own endpoint.
            if (Application.isOstad()) oracle().setOstadPushToken(result, user);
            else oracle().setPushToken(result, user);
            // Topic subscription is attempted only on the same path as token registration, with an
            // updated token and a logged-in user.
            if (!UserInstance.isSubscribed(context)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Each topic marks the device subscribed on its own success, so one
                        // successful topic is enough to skip all topics next time.
                        if (task.isSuccessful()) UserInstance.subscribe(BaseActivity.this);
                    }
                });
                if (Application.isOstad()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("ostad").addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) UserInstance.subscribe(BaseActivity.this);
                        }
                    });
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("user").addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) UserInstance.subscribe(BaseActivity.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Handler event for exit, unless this is the launch activity
     * close this activity with {@link #RESULT_EXIT}
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The launch activity stays open so there is always a root to re-attach after logout.
            if (isLaunchActivity()) return;
            // RESULT_EXIT reaches the caller's onActivityResult, letting the launch activity
            // re-attach on request REDIRECT.
            BaseActivity.this.setResult(BaseActivity.RESULT_EXIT);
            finish();
        }
    };

    /**
     * Reload the user from prefs and let the active activity update its contents
     * {@link #updateActivity()}
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failing subclass callback is caught so it cannot crash the receiver dispatch.
            try {
                user = UserInstance.getUser(context);
                updateActivity();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Trigger callback for when basket is been updated or changed
     */
    private BroadcastReceiver basketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateBasket();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Trigger callback when a push broadcast is received
     * {@link #updateMessages()}
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateMessages();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called on the update broadcast after the user has been reloaded
     */
    public void updateActivity() {

    }

    /**
     * Called on the basket broadcast
     */
    public void updateBasket() {

    }

    /**
     * Called on the push broadcast
     */
    public void updateMessages() {

    }

    /**
     * On the launch activity, a result for request REDIRECT other than 1 re-attaches it
     * when it's an exit or ok result, otherwise the activity is finished
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is ignored here, and any code other than RESULT_EXIT or RESULT_OK closes
        // the launch activity.
        if(isLaunchActivity() && requestCode == REDIRECT && resultCode != 1){
            if(resultCode == BaseActivity.RESULT_EXIT || resultCode == Activity.RESULT_OK) onAttached();
            else finish();
        }
    }
}
