package lorvivan.activity;

import android.graphics.Color;
import android.view.View;

import com.google.gson.Gson;

import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Order;
import lorvivan.model.Service;
import lorvivan.model.Time;
import lorvivan.view.ServiceView;

/**
 * Order flow for the service held in AppInstance. It closes at once when none is set. The view
 * asks for the time slots and hands over the finished order.
 */
public class ServiceActivity extends BaseActivity
{
    public Service service;

    private ServiceView serviceView;

    @Override
    public void onCreate()
    {
        // The view reads the service while it is built, so it is taken before setContentView.
        service = AppInstance.getInstance().getService();

        if (service == null)
        {
            finish();

            return;
        }

        setFullScreenStatus();

        setStatusColor(Color.TRANSPARENT);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return serviceView = new ServiceView(this);
    }

    /**
     * Loads the free time slots into the time page. An answer without slots leaves the page empty.
     */
    public void getTimeData()
    {
        oracle().getTimeMap(new ResultInterface()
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

                Time time = new Gson().fromJson(result, Time.class);

                serviceView.fetchTime(time != null && time.getData() != null ? time.getData().getTimes() : null);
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
                getTimeData();
            }
        });
    }

    /**
     * Sends the order; once it is registered the orders screen opens in place of this one.
     */
    public void submitOrder(final Order order)
    {
        oracle().submitService(new ResultInterface()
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

                toast("سفارش شما با موفقیت ثبت شد");

                redirect(OrderActivity.class);

                finish();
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
                submitOrder(order);
            }
        }, order);
    }

    @Override
    public void updateActivity()
    {
        super.updateActivity();

        // An address added meanwhile shows on the address page.
        if (serviceView != null)
        {
            serviceView.recheckUser();
        }
    }
}
