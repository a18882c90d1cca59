package lorvivan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import lorvivan.Application;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Filter;
import lorvivan.model.Payment;
import lorvivan.model.User;
import lorvivan.view.PaymentView;

/**
 * Payment through the gateway for the payment held in AppInstance (it closes at once without one
 * or without its link). The gateway page opens in the browser; back from it, the outcome is read
 * from the payments the server lists.
 */
public class PaymentActivity extends BaseActivity
{
    private PaymentView paymentView;
    private Payment payment;
    private boolean browsed, checked;

    @Override
    public void onCreate()
    {
        payment = AppInstance.getInstance().getPayment();

        if (payment == null || payment.getLink() == null)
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
        return paymentView = new PaymentView(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (isClosed)
        {
            return;
        }

        // The first resume opens the gateway; the next one is the return from it.
        if (!browsed)
        {
            browsed = true;

            intentBrowse(payment.getLink());

        } else if (!checked)
        {
            checkPayment();
        }
    }

    /**
     * The payment is the listed one with the same link, paid as {@link Adaptor#isPaid} tells. A
     * paid one reloads the user, so credit and orders show it.
     */
    private void checkPayment()
    {
        ResultInterface callback = new ResultInterface()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onResult(String result)
            {
                checked = true;

                boolean paid = false;

                Payment list = new Gson().fromJson(result, Payment.class);

                if (list != null && list.getData() != null)
                {
                    for (Payment item : list.getData())
                    {
                        if (payment.getLink().equals(item.getLink()))
                        {
                            paid = Adaptor.isPaid(item);
                        }
                    }
                }

                if (paid)
                {
                    reloadUser(context, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));

                            paymentView.setText("پرداخت با موفقیت انجام شد", true);
                        }
                    });
                } else
                {
                    paymentView.setText("پرداخت انجام نشد", false);
                }
            }

            @Override
            public void onError(String errorText)
            {
                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                checkPayment();
            }
        };

        if (Application.isOstad())
        {
            oracle().getOstadTransactions(callback, Filter.full());
        } else
        {
            oracle().getTransactions(callback, Filter.full());
        }
    }

    /**
     * The customer (data.user_information) or, in the specialist flavour, the specialist
     * (data.specialist) that an answer carries, as on the launch screen; null when it has none.
     */
    static User answerUser(String result)
    {
        User answer = new Gson().fromJson(result, User.class);

        User data = answer != null ? answer.getData() : null;

        return data == null ? null : Application.isOstad() ? data.getSpecialist() : data.getUser_information();
    }

    /**
     * Loads the signed-in customer (or specialist) again, stores it and then runs next.
     */
    static void reloadUser(final BaseActivity activity, final Runnable next)
    {
        ResultInterface callback = new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                activity.showWait();
            }

            @Override
            public void onResult(String result)
            {
                activity.hideDialog();

                User loaded = answerUser(result);

                if (loaded == null)
                {
                    onError(null);

                    return;
                }

                UserInstance.setUser(loaded, activity);

                activity.user = loaded;

                next.run();
            }

            @Override
            public void onError(String errorText)
            {
                activity.hideDialog();

                activity.showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                activity.hideDialog();

                activity.showConnection(this);
            }

            @Override
            public void onRetry()
            {
                reloadUser(activity, next);
            }
        };

        if (Application.isOstad())
        {
            activity.oracle().getOstad(callback);
        } else
        {
            activity.oracle().getUser(callback);
        }
    }
}
