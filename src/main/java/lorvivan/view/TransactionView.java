/*
 * Shows the signed-in user's wallet balance above a list of financial transactions, under a tall
 * toolbar header. The constructor builds the header (title, back button, and a tappable balance
 * box that opens the charge panel) and a swipe-refresh list backed by an Adaptor. Each time the
 * view is attached to a window, refresh runs. refresh writes the balance into the shared title
 * field, then sendRequest fetches transactions through the activity's oracle and replaces the
 * adaptor's rows on success. Spinner state goes through setRefreshing so the base view and the
 * swipe widget stay in step, and a placeholder appears whenever the list ends up empty.
 */
package lorvivan.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import lorvivan.R;
import lorvivan.activity.TransactionActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.PlaceHolder;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Filter;
import lorvivan.model.Payment;
import lorvivan.model.User;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class TransactionView extends BaseView<TransactionActivity> {

    /**
     * Fixed id for the header toolbar, so the list container can be placed below it with a
     * RelativeLayout.BELOW rule; both uses must share this value.
     */
    private static final int HEADER_ID = 99666201;

    private PlaceHolder placeHolder;
    private AppSwipeRefresh refreshLayout;
    private AppText title;
    /**
     * Owns the rows the RecyclerView shows; sendRequest clears and refills its list in place
     * rather than swapping in a new adaptor.
     */
    private Adaptor adaptor;

    public TransactionView(TransactionActivity context) {
        super(context);
        // Created before list() runs, because list() attaches it to the RecyclerView.
        adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.TRANSACTION);
        setBackgroundResource(R.color.lite);
        addView(header());
        addView(list());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so returning to this view reloads both the balance and the
        // transactions.
        refresh();
    }

    private View list() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER_ID}));
        refreshLayout = new AppSwipeRefresh(context);
        refreshLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // Spins from construction, so the first load shows progress even before onBefore fires.
        refreshLayout.setRefreshing(true);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);

        placeHolder = new PlaceHolder(context, "تراکنشی انجام نشده است");
        placeHolder.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));

        refreshLayout.addView(recyclerView);

        layout.addView(refreshLayout);
        // Added after the refresh layout so the centered empty-list message draws on top of the
        // list area.
        layout.addView(placeHolder);

        return layout;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER_ID);
        // The header is three toolbar heights tall, leaving room for the title row and the balance
        // box below it.
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size * 3));
        toolbar.getContainer().addView(headerContainer());
        return toolbar;
    }

    private View headerContainer() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));

        AppText text = new AppText(context);
        if (isMaterial)
            text.setElevation(medium);
        text.setTextColor(Color.WHITE);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size, new int[]{0, 0, 0, 0}));
        text.setTextSize(COMPLEX_UNIT_DIP, 15);
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER);
        text.setText("تراکنش های مالی");

        layout.addView(text);
        layout.addView(backButton());
        layout.addView(textBox());
        return layout;
    }

    private View textBox() {
        LinearLayout layout = new LinearLayout(context);
        if (isMaterial)
            layout.setElevation(medium);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}, Gravity.CENTER));

        if (isMaterial)
            layout.setBackground(wideRipple(parseColor(R.color.black)));
        else
            layout.setBackgroundResource(selectableBackground());

        title = new AppText(context);
        title.setTextColor(Color.WHITE);
        title.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, medium, 0, 0}));
        title.setTextSize(COMPLEX_UNIT_DIP, 12);
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);

        AppText action = new AppText(context);
        action.setTextColor(Color.WHITE);
        action.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, medium, 0, medium}, Gravity.CENTER));
        action.setTextSize(COMPLEX_UNIT_DIP, 14);
        action.bold();
        action.setGravity(Gravity.CENTER_HORIZONTAL);
        action.setMaxLines(1);
        action.setCompoundDrawablePadding(small);
        action.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.transaction_accent), null);
        action.setText("افزایش اعتبار");

        layout.addView(title);
        layout.addView(action);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the balance box asks the activity to open the CHARGE sliding
                // panel.
                context.showSliding(ViewManager.Type.CHARGE);
            }
        });

        return layout;
    }

    private View backButton() {
        AppButton button = new AppButton(context);
        if (isMaterial)
            button.setElevation(margin);
        button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, Gravity.TOP | Gravity.LEFT));
        button.setImageResource(R.drawable.ic_arrow_back_white);
        button.setScale(.5f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        return button;
    }

    public void refresh() {
        // Any failure here, such as a null user making getWallet throw, is only printed, and
        // sendRequest is then skipped, so the list is not loaded.
        try {
            User user = UserInstance.getUser(context);
            String msg = "اعتبار شما  " + context.formatPrice(user.getWallet()) + "  تومان";
            SpannableString string = new SpannableString(msg);
            // msg is the prefix, two spaces, the price, two spaces and the last word. indexOf("
            // ") finds the double space after the prefix, and indexOf(" تومان") finds the second
            // space before the last word. Both spans therefore cover the two leading spaces, the
            // price and one trailing space; for a price string "12,000" that is 2+6+1 = 9
            // characters, drawn at 20dip.
            string.setSpan(new AbsoluteSizeSpan(20, true), msg.indexOf("  "), msg.indexOf(" تومان"), 0);
            string.setSpan(new ForegroundColorSpan(parseColor(R.color.white)), msg.indexOf("  "), msg.indexOf(" تومان"), 0);
            title.setText(string);
            sendRequest();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean flag) {
        // Overrides the base view so every caller also drives the swipe widget's spinner.
        super.setRefreshing(flag);
        refreshLayout.setRefreshing(flag);
    }

    private void sendRequest() {
        context.oracle().getTransactions(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Payment payment = new Gson().fromJson(result, Payment.class);
                // A null parse result or null data leaves the previous rows untouched instead of
                // clearing them.
                if (payment != null && payment.getData() != null) {
                    adaptor.getList().clear();
                    Collections.addAll(adaptor.getList(), payment.getData());
                    adaptor.notifyDataSetChanged();
                }

                // Checked after the update, so the placeholder reflects whatever rows remain,
                // including old rows kept after a failed parse.
                if (adaptor.getList().size() > 0)
                    placeHolder.setVisibility(GONE);
                else
                    placeHolder.setVisibility(VISIBLE);

                // The spinner is hidden one second (1000 ms) after the result arrives, not at
                // once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                // Passes this callback object to showError; if onRetry is later called on it, the
                // same request is sent again.
                showError(this, message);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, Filter.full());
    }
}
