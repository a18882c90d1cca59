/*
 * Shows RateView for the order held in AppInstance and sends the comment and rating given to
 * sendRating, tied to that order's reserve id. A wait dialog covers the request, and every answer
 * that reaches onResult is taken as a stored rating, since its body is never read.
 */
package lorvivan.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lorvivan.R;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Order;
import lorvivan.model.Rate;
import lorvivan.view.RateView;

/**
 * Rating of the finished order held in AppInstance; it closes at once without one.
 */
public class RateActivity extends BaseActivity
{
    /**
     * Non-null whenever the view exists, since onCreate closes the screen first otherwise.
     */
    private Order order;

    @Override
    public void onCreate()
    {
        order = AppInstance.getInstance().getOrder();

        if (order == null)
        {
            finish();

            return;
        }

        setStatusColorResource(R.color.colorAccent);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return new RateView(this);
    }

    /**
     * Once the rating is stored the open screens update and this one closes.
     */
    public void sendRating(final String comment, final float rating)
    {
        Rate rate = new Rate();

        rate.setReserve_id(order.getReserve_id());

        // The rating goes as given; no range is checked here.
        rate.setRate(rating);

        rate.setComment(comment);

        oracle().writeComment(new ResultInterface()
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

                // The answer body is not read; reaching onResult counts as success.
                toast("نظر شما با موفقیت ثبت شد");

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
                // A retry builds a new Rate with the same comment and rating.
                sendRating(comment, rating);
            }
        }, rate);
    }
}
