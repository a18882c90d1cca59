/*
 * Shows the bill of the order held in AppInstance through FactorView and pays it. approvePayment
 * sends a payment built from the order's reserve id and price plus the given voucher; an answer
 * with a gateway link is stored in AppInstance for PaymentActivity, which opens before this screen
 * closes. Any other answer takes the credit path: the user is loaded again, and only once that
 * succeeds does the success toast show, UPDATE go out and the screen close. updateActivity asks
 * the view to recheck the user.
 */
package lorvivan.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import lorvivan.R;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Order;
import lorvivan.model.Payment;
import lorvivan.model.Transaction;
import lorvivan.view.FactorView;

/**
 * The bill of the order held in AppInstance (it closes at once without one): a voucher, then
 * payment from the wallet credit or through the gateway.
 */
public class FactorActivity extends BaseActivity
{
    /**
     * Non-null whenever the view exists, since onCreate closes the screen before building it
     * otherwise.
     */
    public Order order;

    private FactorView factorView;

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
        return factorView = new FactorView(this);
    }

    /**
     * An answer with a link goes to the gateway; one without means the credit covered it, so the
     * user is loaded again, the open screens update and this one closes.
     */
    public void approvePayment(final String voucher)
    {
        // Final so onResult can put the link on this same object before storing it.
        final Payment payment = new Payment();

        payment.setReserve_id(order.getReserve_id());

        payment.setPrice(order.getPrice());

        payment.setVoucher(voucher);

        payment.setPayment_type(Payment.PRICE_TYPE_ORDER);

        oracle().payOrder(new ResultInterface()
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

                Transaction transaction = new Gson().fromJson(result, Transaction.class);

                if (transaction != null && transaction.getData() != null && transaction.getData().getLink() != null)
                {
                    // PaymentActivity closes at once without a link, so the link must be set
                    // before the payment is stored.
                    payment.setLink(transaction.getData().getLink());

                    AppInstance.getInstance().setPayment(payment);

                    redirect(PaymentActivity.class);

                    finish();

                } else
                {
                    // Reached for every answer without a link; if the reload fails, its error
                    // dialog shows and next never runs.
                    PaymentActivity.reloadUser(context, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            toast("پرداخت با موفقیت انجام شد");

                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE));

                            finish();
                        }
                    });
                }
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
                // A retry builds a new payment with the same voucher.
                approvePayment(voucher);
            }
        }, payment);
    }

    @Override
    public void updateActivity()
    {
        super.updateActivity();

        // factorView is null when onCreate closed the screen before building the view.
        if (factorView != null)
        {
            factorView.recheckUser();
        }
    }
}
