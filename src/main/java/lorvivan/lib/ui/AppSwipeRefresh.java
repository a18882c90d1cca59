/*
 * Sets up a pull-to-refresh layout with the app's colors and a spinner that travels from 45dp
 * above the top down to toolbar_size. Its own listener hides the spinner 1500 ms after each pull;
 * a listener set later through setOnRefreshListener replaces it.
 */
package lorvivan.lib.ui;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lorvivan.R;
import lorvivan.lib.activity.ViewManager;

public class AppSwipeRefresh extends SwipeRefreshLayout {
    public AppSwipeRefresh(final ViewManager context) {
        super(context);
        setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        setColorSchemeColors(context.parseColor(R.color.white));
        setProgressViewOffset(false, -context.toPx(45), context.toolbar_size);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }
}
