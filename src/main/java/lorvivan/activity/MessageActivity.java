/*
 * Lists messages. They load on creation and again whenever updateMessages is called. The endpoint
 * depends on Application.isOstad(). For other users a successful load also resets the stored
 * new-message count to 0 and sends a local BaseActivity.UPDATE broadcast.
 */
package lorvivan.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lorvivan.Application;
import lorvivan.R;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Message;
import lorvivan.view.MessageView;

public class MessageActivity extends BaseActivity
{
    private MessageView messageView;

    @Override
    public void onCreate()
    {
        setStatusColorResource(R.color.colorAccent);

        setContentView();

        sendRequest();
    }

    @Override
    public View createViewObject()
    {
        return messageView = new MessageView(this);
    }

    @Override
    public void updateMessages()
    {
        super.updateMessages();

        // Re-fetches the list whenever BaseActivity reports new messages.
        sendRequest();
    }

    private void sendRequest()
    {
        ResultInterface callback = new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                messageView.setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                Message message;
                try
                {
                    message = new Gson().fromJson(result, Message.class);
                } catch (JsonSyntaxException e)
                {
                    // A parse error is treated like an empty answer. Nothing is listed and no
                    // dialog appears, but the spinner still stops after the delay.
                    message = null;
                }

                if (message != null && message.getData() != null && message.getData().getMessages() != null)
                {
                    messageView.fetch(message.getData().getMessages());

                    // Only non-Ostad users have their unread counter cleared when the list loads.
                    if (!Application.isOstad())
                    {
                        // The zero is written to the stored user before the broadcast, so
                        // receivers that read UserInstance see the cleared count.
                        user.setNew_messages(0);

                        UserInstance.setUser(user, MessageActivity.this.context);

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));
                    }
                }

                // The spinner stays for one more second after the list is shown, on both parsed
                // and unparsed answers.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messageView.setRefreshing(false);
                    }

                }, 1000);
            }

            @Override
            public void onError(String errorText)
            {
                messageView.setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                messageView.setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                sendRequest();
            }
        };

        // isOstad users use their own message endpoint; all others use the one MainActivity polls
        // for its badge.
        if (Application.isOstad())
        {
            oracle().getOstadMessages(callback);
        } else
        {
            oracle().getMessages(callback);
        }
    }
}
