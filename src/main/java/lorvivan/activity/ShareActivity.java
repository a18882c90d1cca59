package lorvivan.activity;

import android.view.View;

import lorvivan.R;
import lorvivan.lib.BaseActivity;
import lorvivan.view.ShareView;

/**
 * Invite screen: the user's credit from invites and the apps that can send the invite text.
 */
public class ShareActivity extends BaseActivity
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
        return new ShareView(this);
    }
}
