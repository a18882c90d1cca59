package lorvivan.activity;

import android.view.View;

import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.User;
import lorvivan.view.DashboardView;

/**
 * Specialist home: the request lists and the home page. On an update or a push the specialist is
 * loaded again and every page refreshes.
 */
public class DashboardActivity extends BaseActivity
{
    private DashboardView dashboardView;

    @Override
    public void onCreate()
    {
        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return dashboardView = new DashboardView(this);
    }

    @Override
    public void updateActivity()
    {
        super.updateActivity();

        loadSpecialist();
    }

    @Override
    public void updateMessages()
    {
        super.updateMessages();

        loadSpecialist();
    }

    /**
     * The answer is shaped as on the launch screen (data.specialist). A failed load is not shown;
     * the pages refresh with the specialist as stored.
     */
    private void loadSpecialist()
    {
        oracle().getOstad(new ResultInterface()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onResult(String result)
            {
                User loaded = PaymentActivity.answerUser(result);

                if (loaded != null)
                {
                    UserInstance.setUser(loaded, context);

                    user = loaded;
                }

                dashboardView.recheckUser();
            }

            @Override
            public void onError(String errorText)
            {
                dashboardView.recheckUser();
            }

            @Override
            public void onConnection()
            {
                dashboardView.recheckUser();
            }

            @Override
            public void onRetry()
            {
                loadSpecialist();
            }
        });
    }
}
