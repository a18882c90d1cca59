/*
 * Builds one list screen whose content depends on the activity's type: orders (LOG), ratings
 * (RATES), payments (TRANSACTION) or stored services (SKILL). The constructor picks an adaptor for
 * that type and stacks a toolbar, a hint showing account age (LOG and RATES only), a swipe-refresh
 * list and a centered placeholder. In SKILL mode the adaptor is filled from stored services at
 * construction. The other modes get their rows later through fetchTransactions, fetchLog or
 * fetchRates. Each fetch method parses JSON with Gson, replaces the adaptor's list, refreshes it
 * and shows the placeholder only when the list is empty. setRefreshing passes the spinner state on
 * to the swipe layout.
 */
package lorvivan.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import lorvivan.Application;
import lorvivan.R;
import lorvivan.activity.LogActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.PlaceHolder;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Order;
import lorvivan.model.Payment;
import lorvivan.model.Rate;
import lorvivan.model.Service;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

public class LogView extends BaseView<LogActivity> {
    private PlaceHolder holder;
    private AppSwipeRefresh refreshLayout;

    private Service[] serviceArray;
    private Adaptor adaptor;

    public LogView(LogActivity activity) {
        super(activity);
        // Stored services are read here but are only used to fill the SKILL list.
        serviceArray = UserInstance.getServices(activity);
        setBackgroundResource(R.color.lite);
        // Each mode gets an adaptor with its own row type, and all start empty except SKILL.
        switch (activity.type) {
            case LOG:
                adaptor = new Adaptor(activity, new ArrayList(), Adaptor.Type.REQUEST);
                break;
            case RATES:
                adaptor = new Adaptor(activity, new ArrayList(), Adaptor.Type.RATE);
                break;
            case TRANSACTION:
                adaptor = new Adaptor(activity, new ArrayList(), Adaptor.Type.TRANSACTION);
                break;
            case SKILL:
                setBackgroundColor(Color.parseColor("#222222"));
                ArrayList list = new ArrayList();
                // If no services are stored, the SKILL list stays empty and the placeholder stays
                // visible.
                if (serviceArray != null) Collections.addAll(list, serviceArray);

                adaptor = new Adaptor(activity, list, Adaptor.Type.SKILL);
                break;
        }
        addView(toolbar());
        // Only these two modes have a hint row, and list() anchors the list below the hint in
        // those modes.
        if (activity.type == LogActivity.Type.LOG || activity.type == LogActivity.Type.RATES)
            addView(hint());
        addView(list());
        addView(placeHolder());
    }

    private View hint() {
        AppText hint = new AppText(context);
        hint.setId(452158);
        // 99666201 is the toolbar's id, so the hint sits directly under the toolbar.
        hint.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, new long[]{BELOW, 99666201L}));
        hint.setTextColor(Color.DKGRAY);
        hint.bold();
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        hint.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        hint.setPadding(medium, medium, medium, medium);
        hint.setBackgroundColor(Color.WHITE);
        if (isMaterial) {
            hint.setElevation(line);
        }
        try {
            String date;
            // Application.isOstad selects which account's added time is used, and later which
            // wording the hint gets.
            if (Application.isOstad())
                date = context.user.getAdded_time();
            else
                date = context.specialist.getAdded_time();
            // Expects the form "Y-M-D time". The date part's year, month and day drive the count
            // of whole days since the account was added.
            if (date != null) {
                // number of whole days since the account was added
                date = date.split(" ")[0];
                String[] array = date.split("-");
                Calendar calendar = Calendar.getInstance();
                // Current time in milliseconds, from which the added date's milliseconds are
                // subtracted.
                long diff = calendar.getTimeInMillis();
                // 86,400,000 ms fits in an int, and diff is compared against it as a long.
                int day = 24 * 60 * 60 * 1000;
                int yy = parseDatePart(array[0]);
                // Calendar months are zero-based, hence the minus one. set keeps the current time
                // of day, so diff is roughly a whole number of days.
                calendar.set(yy, parseDatePart(array[1]) - 1, parseDatePart(array[2]));
                diff -= calendar.getTimeInMillis();
                long days = 0;
                // If diff is at most one day, days stays 0. Otherwise toDays rounds down, so 3.5
                // days of milliseconds gives 3.
                if (diff > day)
                    days = TimeUnit.MILLISECONDS.toDays(diff);
                if (Application.isOstad())
                    hint.setText("مدت سابقه کار شما در اپ نمونه: " + days + " روز");
                else
                    hint.setText("مدت سابقه کاردان در اپ نمونه: " + days + " روز");
            }
        } catch (Throwable throwable) {
            // A missing account object, too few date parts or a non-numeric part lands here,
            // leaving the hint with no text.
            throwable.printStackTrace();
        }
        return hint;
    }


    /**
     * Removes at most one leading zero before parsing: "05" becomes 5, "0" is kept whole and gives
     * 0, and "007" becomes "07" and gives 7.
     */
    private int parseDatePart(String input) {
        if (input.length() > 1)
            if (input.startsWith("0"))
                input = input.substring(1);
        return Integer.parseInt(input);
    }

    /**
     * Picks the empty-list message for the mode. The placeholder stays visible until a fetch
     * method finds rows.
     */
    private View placeHolder() {
        switch (context.type) {
            case LOG:
                holder = new PlaceHolder(context, "سفارشی انجام نشده است");
                break;
            case RATES:
                if (Application.isOstad()) {
                    holder = new PlaceHolder(context, "نظری برای شما ثبت نشده است");
                } else {
                    holder = new PlaceHolder(context, "نظری برای این کاردان ثبت نشده است");
                }
                break;
            case TRANSACTION:
                holder = new PlaceHolder(context, "تراکنشی انجام نشده است");
                break;
            case SKILL:
                holder = new PlaceHolder(context, "مهارتی برای شما ثبت نشده است");
                break;
        }
        holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{CENTER_IN_PARENT}));
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private View list() {
        // The swipe layout wraps the RecyclerView, and setRefreshing drives its spinner.
        refreshLayout = new AppSwipeRefresh(context);
        // The anchor is the hint (452158) in the LOG and RATES modes, and the toolbar otherwise.
        refreshLayout.setLayoutParams(
                RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{BELOW,
                        (context.type == LogActivity.Type.LOG || context.type == LogActivity.Type.RATES) ? 452158 : 99666201
                }));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(context));
        // Tells the RecyclerView that adapter changes do not change its own size, which holds
        // because it fills its parent.
        list.setHasFixedSize(true);
        if (context.type == LogActivity.Type.SKILL) {
            // Only the SKILL list draws dividers between rows.
            list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        list.setAdapter(adaptor);
        refreshLayout.addView(list);
        return refreshLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        // Other views use this id as their BELOW anchor: the hint, and the list when there is no
        // hint.
        toolbar.setId(99666201);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        // Puts the back button on the left side of the toolbar.
        toolbar.setBackButton(Gravity.LEFT);
        switch (context.type) {
            case LOG:
                toolbar.setText("آمار فعالیت های من", Gravity.CENTER);
                break;
            case RATES:
                if (Application.isOstad())
                    toolbar.setText("نظرات/سوابق کاردان", Gravity.CENTER);
                else
                    toolbar.setText("نظرات کاربران", Gravity.CENTER);
                break;
            case TRANSACTION:
                toolbar.setText("تراکنش های من", Gravity.CENTER);
                break;
            case SKILL:
                toolbar.setText("مهارت های من", Gravity.CENTER);
                break;
        }
        // This replaces the white background set above, so the toolbar shows the accent color.
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));
        return toolbar;
    }

    /**
     * Replaces the list with the parsed payments, newest first. JSON that parses to null or has no
     * data returns early and keeps the old rows and placeholder state.
     */
    public void fetchTransactions(String json) {
        Payment payment = new Gson().fromJson(json, Payment.class);
        if (payment == null || payment.getData() == null
                || payment.getData() == null) return;
        adaptor.getList().clear();
        Collections.addAll(adaptor.getList(), payment.getData());
        // Compares o2 to o1, so payment date strings are ordered from greatest to least.
        Collections.sort(adaptor.getList(), new Comparator<Payment>() {
            @Override
            public int compare(Payment o1, Payment o2) {
                return o2.getPayment_date().compareTo(o1.getPayment_date());
            }
        });
        adaptor.notifyDataSetChanged();
        // The placeholder is hidden only when at least one row exists.
        holder.setVisibility(adaptor.getList().size() > 0 ? GONE : VISIBLE);
    }

    /**
     * Orders arrive nested as data.reserves, and if any level is missing the current list is kept
     * unchanged.
     */
    public void fetchLog(String json) {
        Order order = new Gson().fromJson(json, Order.class);
        if (order == null || order.getData() == null
                || order.getData().getReserves() == null)
            return;
        adaptor.getList().clear();
        Collections.addAll(adaptor.getList(), order.getData().getReserves());
        adaptor.notifyDataSetChanged();
        holder.setVisibility(adaptor.getList().size() > 0 ? GONE : VISIBLE);
    }

    /**
     * Replaces the list with the parsed ratings in the order received, with no sorting.
     */
    public void fetchRates(String json) {
        Rate rate = new Gson().fromJson(json, Rate.class);
        if (rate == null || rate.getData() == null) return;
        adaptor.getList().clear();
        Collections.addAll(adaptor.getList(), rate.getData());
        adaptor.notifyDataSetChanged();
        holder.setVisibility(adaptor.getList().size() > 0 ? GONE : VISIBLE);
    }

    @Override
    public void setRefreshing(boolean b) {
        super.setRefreshing(b);
        refreshLayout.setRefreshing(b);
    }

}
