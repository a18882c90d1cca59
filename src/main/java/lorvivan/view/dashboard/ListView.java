/*
 * Shows one of three order lists for the current specialist, chosen by Type, in a swipe-to-refresh
 * RecyclerView under a titled toolbar, with a placeholder when the list is empty. fetch() calls
 * the oracle method that matches the type, parses the JSON with Gson, tags each order with an
 * apply type and replaces the adapter's contents. The isRequested flag stops repeat requests until
 * a pull-to-refresh or recheckUser clears it.
 */
package lorvivan.view.dashboard;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.adaptor.Adaptor;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.PlaceHolder;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.model.Filter;
import lorvivan.model.Order;
import lorvivan.model.OrderList;

public class ListView extends DashboardPage {

    private Type type;
    /**
     * Set after any response reaches onResult, even one that parsed to nothing; while it is true,
     * fetch() sends no request.
     */
    private boolean isRequested;
    private PlaceHolder holder;
    private AppSwipeRefresh refresh;
    private Adaptor adaptor;

    public ListView(DashboardActivity context, Type type) {
        super(context);
        this.type = type;
        // Created before list() runs, because list() attaches this adapter to the RecyclerView.
        adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.REQUEST);
        addView(toolbar());
        addView(list());
        // Added last so the placeholder is drawn above the list it overlaps.
        addView(placeHolder());
    }

    private View placeHolder() {
        holder = new PlaceHolder(context, "درخواستی برای شما ثبت نشده است");
        holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return holder;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, R.id.toolbar}));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first is what lets fetch() send a new request instead of
                // returning early.
                isRequested = false;
                fetch();
            }
        });
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setAdapter(adaptor);
        view.setHasFixedSize(true);
        refresh.addView(view);
        return refresh;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackgroundResource(R.color.colorAccent);
        toolbar.setText(type.toString(), Gravity.CENTER);
        return toolbar;
    }

    /**
     * Keeps the base page's refreshing state and the swipe spinner in step.
     */
    @Override
    public void setRefreshing(boolean refresh) {
        super.setRefreshing(refresh);
        this.refresh.setRefreshing(refresh);
    }

    @Override
    public void fetch() {
        super.fetch();
        if (isRequested) return;
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                // ORDER responses parse as an OrderList whose data is the array; SUGGEST and FINAL
                // parse as an Order whose data holds the reserves. If any level is null, orders
                // stays null, and the adapter and placeholder are left unchanged.
                Order[] orders = null;
                if (type == Type.ORDER) {
                    OrderList list = new Gson().fromJson(response, OrderList.class);
                    if (list != null && list.getData() != null) orders = list.getData();
                } else {
                    Order order = new Gson().fromJson(response, Order.class);
                    if (order != null && order.getData() != null && order.getData().getReserves() != null)
                        orders = order.getData().getReserves();
                }
                if (orders != null) {
                    adaptor.getList().clear();
                    // Each order is tagged before it reaches the adapter: SUGGEST gets apply type
                    // 1, ORDER 2, FINAL 3.
                    for (Order order : orders) {
                        switch (type) {
                            case ORDER:
                                order.setApply_type(2);
                                break;
                            case SUGGEST:
                                order.setApply_type(1);
                                break;
                            case FINAL:
                                order.setApply_type(3);
                                break;
                        }
                    }
                    Collections.addAll(adaptor.getList(), orders);
                    adaptor.notifyDataSetChanged();
                    // The placeholder is hidden when at least one order arrived and shown for an
                    // empty array.
                    holder.setVisibility(adaptor.getList().size() > 0 ? GONE : VISIBLE);
                }
                isRequested = true;
                // The spinner stops one second after the response rather than at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                // Errors leave isRequested false, so a later retry or refresh still sends a
                // request.
                setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // Because only onResult sets isRequested, the flag is still false here and this
                // call sends the request again.
                fetch();
            }
        };
        // Every list is filtered to the signed-in specialist's id.
        Filter filter = Filter.full();
        filter.setSpecialist_id(context.user.getSpecialist_id());
        switch (type) {
            case ORDER:
                context.oracle().getListStateApplied(resultInterface, filter);
                break;
            case SUGGEST:
                context.oracle().getListStateNew(resultInterface, filter);
                break;
            case FINAL:
                context.oracle().getListStateFinal(resultInterface, filter);
                break;
        }
    }

    @Override
    public void recheckUser() {
        // Only clears the flag, so the next fetch() reloads for the rechecked user; it does not
        // start a request itself.
        super.recheckUser();
        isRequested = false;
    }

    /**
     * Each constant's toString returns the title the toolbar shows for that list.
     */
    public enum Type {
        SUGGEST {
            @Override
            public String toString() {
                return "پیشنهادات";
            }
        },
        ORDER {
            @Override
            public String toString() {
                return "سفارشات";
            }
        },
        FINAL {
            @Override
            public String toString() {
                return "قطعی ها";
            }
        }
    }

}
