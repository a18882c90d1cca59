/*
 * Shows ProfileView and saves the profile that updateProfile is given. The profile goes to the
 * server wrapped in a User under a wait dialog; an answer that yields a user through
 * PaymentActivity.answerUser replaces the stored user, and any other answer is shown as an error
 * with a retry.
 */
package lorvivan.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lorvivan.R;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Profile;
import lorvivan.model.User;
import lorvivan.view.ProfileView;

/**
 * The customer's profile: name, birthday, bio and sex.
 */
public class ProfileActivity extends BaseActivity
{
    @Override
    public void onCreate()
    {
        setStatusColorResource(R.color.colorAccent);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return new ProfileView(this);
    }

    /**
     * The answer is the user as stored on the server (data.user_information); it is stored here,
     * the open screens update and this one closes.
     */
    public void updateProfile(final Profile profile)
    {
        // The profile travels inside a fresh User as its profile part.
        User body = new User();

        body.setProfile(profile);

        oracle().setProfile(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                showWait();
            }

            @Override
            public void onResult(String result)
            {
                hideDialog();

                User loaded = PaymentActivity.answerUser(result);

                if (loaded == null)
                {
                    // An answer without a user is shown as an error, with a retry that sends the
                    // same profile again.
                    onError(null);

                    return;
                }

                // The stored user changes before UPDATE is sent, but this activity's own user
                // field is left as it was.
                UserInstance.setUser(loaded, context);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));

                finish();
            }

            @Override
            public void onError(String errorText)
            {
                hideDialog();

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                hideDialog();

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                updateProfile(profile);
            }
        }, body);
    }
}
