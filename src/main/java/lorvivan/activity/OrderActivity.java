/*
 * Lists the customer's orders through OrderView. sendRequest asks with the full filter and hands
 * the reserves of the answer to the view; it runs on create, from updateActivity and
 * updateMessages, and is public so it can be called from outside the class. The view's spinner
 * turns on before each request and off after the answer or failure.
 */
package lorvivan.activity;

import android.view.View;

import com.google.gson.Gson;

import lorvivan.R;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Filter;
import lorvivan.model.Order;
import lorvivan.view.OrderView;

/**
 * The customer's orders. The list loads on open, on pull, on an update and on a push.
 */
public class OrderActivity extends BaseActivity
{
    /**
     * Used by every callback of sendRequest, so onCreate builds the view before the first request.
     */
    private OrderView orderView;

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
        return orderView = new OrderView(this);
    }

    public void sendRequest()
    {
        oracle().getOrders(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                orderView.setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                // The orders arrive as an Order whose data holds the reserves. An answer without
                // them leaves the list as it was.
                Order order = new Gson().fromJson(result, Order.class);

                // Gson gives null for an empty answer, so each level is checked.
                if (order != null && order.getData() != null && order.getData().getReserves() != null)
                {
                    orderView.fetch(order.getData().getReserves());
                }

                // After an answer the spinner stops a second (1000 ms) later, whether or not the
                // list changed; errors stop it at once.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        orderView.setRefreshing(false);
                    }

                }, 1000);
            }

            @Override
            public void onError(String errorText)
            {
                orderView.setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                orderView.setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                // A retry repeats the whole request with a fresh full filter.
                sendRequest();
            }
        }, Filter.full());
    }

    @Override
    public void updateActivity()
    {
        super.updateActivity();

        sendRequest();
    }

    @Override
    public void updateMessages()
    {
        super.updateMessages();

        sendRequest();
    }
}
