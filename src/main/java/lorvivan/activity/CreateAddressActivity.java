package lorvivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lorvivan.R;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Address;
import lorvivan.model.User;
import lorvivan.view.CreateAddressView;

/**
 * The user's addresses: adding, editing and removing them, with the point picked on the map.
 */
public class CreateAddressActivity extends BaseActivity
{
    private static final String ADD = "add", EDIT = "edit", REMOVE = "remove";

    private CreateAddressView createAddressView;

    @Override
    public void onCreate()
    {
        setStatusColorResource(R.color.colorAccent);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return createAddressView = new CreateAddressView(this);
    }

    public void sendAddRequest(Address address, boolean isNew)
    {
        sendRequest(isNew ? ADD : EDIT, address);
    }

    public void sendRemoveRequest(Address address)
    {
        sendRequest(REMOVE, address);
    }

    /**
     * The request names what to do in tag and carries the address in address. The answer is the
     * user with the addresses as they now are, which is stored and shown.
     */
    private void sendRequest(final String action, final Address address)
    {
        Address body = new Address();

        body.setTag(action);

        body.setAddress(address);

        oracle().setAddress(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                setRefreshing(false);

                User loaded = PaymentActivity.answerUser(result);

                if (loaded == null)
                {
                    onError(null);

                    return;
                }

                UserInstance.setUser(loaded, context);

                user = loaded;

                createAddressView.user = user;

                createAddressView.fetch();

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));
            }

            @Override
            public void onError(String errorText)
            {
                setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                sendRequest(action, address);
            }
        }, body);
    }

    /**
     * The map screen closes with RESULT_OK once a point is chosen; the point and its address text
     * are then in AppInstance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && AppInstance.getInstance().getLatLng() != null && createAddressView != null)
        {
            createAddressView.updateMapStatus(AppInstance.getInstance().getLatLng());
        }
    }
}
