/*
 * Lists the services under the category held in AppInstance, below a toolbar with the category
 * title, in a pull-to-refresh list with a placeholder shown when the list is empty. onCreate reads
 * the category, builds the view and then sends the first request; a pull or a retry sends it
 * again. sendRequest asks for the services whose parent is the category id, and its callback
 * replaces the adaptor's items, shows or hides the placeholder and stops the spinner. The adaptor,
 * the refresh layout and the placeholder are created in createViewObject and used by the
 * callbacks, so no request may go out before the view exists.
 */
package lorvivan.activity;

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
import lorvivan.adaptor.Adaptor;
import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppSwipeRefresh;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.PlaceHolder;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.model.Category;
import lorvivan.model.Filter;
import lorvivan.model.Service;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The services of the category held in AppInstance (it closes at once without one). Tapping one
 * opens it in ServiceActivity through the list's adaptor.
 */
public class CategoryActivity extends BaseActivity
{
    /**
     * Set in onCreate; its id is the parent the services are asked for by.
     */
    private Category category;
    /**
     * Its list starts empty and is filled only by server answers.
     */
    private Adaptor adaptor;
    private AppSwipeRefresh refresh;
    private PlaceHolder holder;

    @Override
    public void onCreate()
    {
        // Without a category the screen closes before any view or request.
        category = AppInstance.getInstance().getCategory();

        if (category == null)
        {
            finish();

            return;
        }

        setStatusColorResource(R.color.colorAccent);

        setContentView();

        sendRequest();
    }

    @Override
    public View createViewObject()
    {
        adaptor = new Adaptor(this, new ArrayList<>(), Adaptor.Type.SEARCH);

        BaseView<CategoryActivity> view = new BaseView<>(this);

        view.setBackgroundResource(R.color.lite);

        // The list is laid out below the toolbar's id.
        AppToolbar toolbar = new AppToolbar(this);

        // Anchor of the refresh layout's BELOW rule; both places must keep the same number.
        toolbar.setId(99666201);

        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));

        toolbar.setBackButton(Gravity.LEFT);

        toolbar.setText(category.getCategory_title(), Gravity.CENTER);

        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));

        refresh = new AppSwipeRefresh(this);

        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                sendRequest();
            }
        });

        RecyclerView list = new RecyclerView(this);

        list.setLayoutManager(new LinearLayoutManager(this));

        list.setAdapter(adaptor);

        refresh.addView(list);

        holder = new PlaceHolder(this, "خدمتی در این دسته ثبت نشده است");

        holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        // Hidden until an answer leaves the list empty.
        holder.setVisibility(View.GONE);

        view.addView(toolbar);

        view.addView(refresh);

        view.addView(holder);

        return view;
    }

    /**
     * The services arrive as a Service whose data holds sub_categories. An answer without them
     * leaves the list as it was.
     */
    private void sendRequest()
    {
        // Starts from the full filter and only narrows it to the category's children.
        Filter filter = Filter.full();

        filter.setParent_id(category.getCategory_id());

        oracle().getServicesSubCategories(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                // The spinner shows both on the first load and on a pull.
                refresh.setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                refresh.setRefreshing(false);

                // Gson gives null for an empty answer, so each level is checked before use.
                Service service = new Gson().fromJson(result, Service.class);

                if (service != null && service.getData() != null && service.getData().getSub_categories() != null)
                {
                    // Clearing first makes a reload replace the items instead of appending them
                    // again.
                    adaptor.getList().clear();

                    Collections.addAll(adaptor.getList(), service.getData().getSub_categories());

                    adaptor.notifyDataSetChanged();
                }

                // Runs for every answer; an empty first answer shows the placeholder, but an
                // answer without sub_categories after three loaded items keeps those three and the
                // placeholder hidden.
                holder.setVisibility(adaptor.getList().size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String errorText)
            {
                refresh.setRefreshing(false);

                // The list and placeholder are left as they were on an error.
                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                refresh.setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                // A retry builds a fresh filter from the same category id.
                sendRequest();
            }
        }, filter);
    }
}
