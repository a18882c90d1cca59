/*
 * Order history screen made of a toolbar, a pull-to-refresh list of orders in Adaptor's REQUEST
 * mode, and a centred placeholder shown when the list is empty. The activity pushes rows in
 * through fetch and ends the spinner with setRefreshing; a pull calls the activity's sendRequest
 * to load again.
 */
package lorvivan.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import lorvivan.R;
import lorvivan.activity.OrderActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.PlaceHolder;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.model.Order;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class OrderView extends BaseView<OrderActivity> {

    // id of the toolbar, the list is laid out below it
    private static final int TOOLBAR_ID = 99666201;

    private Adaptor adaptor;
    private AppSwipeRefresh refreshLayout;
    private PlaceHolder holder;

    public OrderView(final OrderActivity context) {
        super(context);

        // The adapter starts with an empty list that fetch refills in place.
        adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.REQUEST);

        setBackgroundResource(R.color.lite);

        addView(toolbar());
        addView(list());
        addView(placeHolder());

    }

    /**
     * Empty-state text centred on the screen. It is added after the list, so it is drawn over it.
     */
    private View placeHolder() {

        holder = new PlaceHolder(context,
                "تاریخچه سفارشات شما خالی میباشد");

        holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        return holder;
    }

    private View list() {

        refreshLayout = new AppSwipeRefresh(context);
        refreshLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, TOOLBAR_ID}));
        // The spinner runs from creation until the activity first calls setRefreshing(false).
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                context.sendRequest();
            }
        });

        RecyclerView recyclerView = new RecyclerView(context);

        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);

        refreshLayout.addView(recyclerView);

        return refreshLayout;
    }

    private View toolbar() {

        AppToolbar view = new AppToolbar(context);

        view.setId(TOOLBAR_ID);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));

        view.setBackButton(Gravity.LEFT);
        view.setText("پیگیری سفارشات", Gravity.CENTER);
        view.setBackgroundColor(parseColor(R.color.colorAccent));

        return view;

    }

    /**
     * Replaces every row with orders in the given order. An empty array leaves the list with 0
     * rows, which shows the placeholder.
     */
    public void fetch(Order[] orders) {

        adaptor.list.clear();
        Collections.addAll(adaptor.list, orders);
        adaptor.notifyDataSetChanged();
        holder.setVisibility(adaptor.getList().size() > 0 ? GONE : VISIBLE);

    }

    /**
     * Keeps BaseView's refresh state and the swipe spinner in step.
     */
    @Override
    public void setRefreshing(boolean b) {
        super.setRefreshing(b);
        refreshLayout.setRefreshing(b);
    }
}
