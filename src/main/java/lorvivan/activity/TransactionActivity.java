/*
 * Holds the TransactionView built in createViewObject and refreshes it after the base class
 * handles an activity or message update. The null checks skip the refresh when an update arrives
 * before the view has been created.
 */
package lorvivan.activity;

import android.view.View;

import lorvivan.lib.BaseActivity;
import lorvivan.view.TransactionView;

public class TransactionActivity extends BaseActivity {

    private TransactionView transactionView;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        transactionView = new TransactionView(this);
        return transactionView;
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
        if (transactionView != null)
            transactionView.refresh();
    }

    @Override
    public void updateMessages() {
        super.updateMessages();
        if (transactionView != null)
            transactionView.refresh();
    }
}
