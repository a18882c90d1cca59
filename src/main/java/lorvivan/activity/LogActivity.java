/*
 * Shows one list, either orders, transactions or specialist rates, chosen by a Type that
 * AppInstance holds before the activity opens. onCreate reads the type and the specialist from
 * AppInstance. It closes at once if the type is missing, or if RATES is asked for outside isOstad
 * with no specialist. Otherwise it builds the LogView and sends the request. sendRequest picks the
 * endpoint by type, and its shared callback passes the raw response to the matching LogView fetch
 * method.
 */
package lorvivan.activity;

import android.view.View;

import lorvivan.Application;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Filter;
import lorvivan.model.User;
import lorvivan.view.LogView;

public class LogActivity extends BaseActivity
{
    public enum Type
    {
        LOG, TRANSACTION, SKILL, RATES
    }

    private LogView logView;

    public Type type;
    /**
     * May be null when isOstad, because the null check in onCreate covers only the non-Ostad RATES
     * case.
     */
    public User specialist;

    @Override
    public void onCreate()
    {
        type = AppInstance.getInstance().getLogType();

        if (type == null)
        {
            finish();

            return;
        }

        // Outside isOstad, the rates shown belong to the specialist held in AppInstance, so
        // without one there is nothing to request.
        if (type == Type.RATES)
        {
            if (!Application.isOstad())
            {
                if (AppInstance.getInstance().getSpecialist() == null)
                {
                    finish();

                    return;
                }
            }
        }

        specialist = AppInstance.getInstance().getSpecialist();

        setContentView();

        sendRequest();
    }

    @Override
    public View createViewObject()
    {
        // The callbacks in sendRequest use logView, so the view is built before the request is
        // sent.
        return logView = new LogView(this);
    }

    private void sendRequest()
    {
        ResultInterface callback = new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                logView.setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                switch (type)
                {
                    case LOG:

                        logView.fetchLog(result);

                        break;

                    case TRANSACTION:

                        logView.fetchTransactions(result);

                        break;

                    case RATES:

                        logView.fetchRates(result);

                        break;
                }

                // The spinner stays for one more second after the list is filled.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        logView.setRefreshing(false);
                    }

                }, 1000);
            }

            @Override
            public void onError(String errorText)
            {
                logView.setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                logView.setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                sendRequest();
            }
        };

        switch (type)
        {
            case LOG:

                oracle().getOstadOrders(callback, Filter.full());

                break;

            case TRANSACTION:

                oracle().getOstadTransactions(callback, Filter.full());

                break;

            case RATES:

                User user = new User();

                // isOstad users see the rates of their own signed-in account; other users see
                // those of the specialist checked in onCreate.
                if (Application.isOstad())
                {
                    user.setSpecialist_id(this.user.getSpecialist_id());
                } else
                {
                    user.setSpecialist_id(specialist.getSpecialist_id());
                }

                oracle().getSpecialistRates(callback, user);

                break;
        }
    }
}
