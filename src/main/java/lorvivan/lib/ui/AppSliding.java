/*
 * Configures a SlidingUpPanelLayout as a bottom panel that starts collapsed with zero panel
 * height, so none of it shows until it is expanded; tapping the faded covered area collapses it
 * again. It registers itself as the slide listener and forwards every slide offset and new state
 * to the optional CallBack.
 */
package lorvivan.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import lorvivan.lib.activity.ViewManager;

public class AppSliding extends SlidingUpPanelLayout implements SlidingUpPanelLayout.PanelSlideListener {

    public interface CallBack {
        void onScroll(float offset);

        void onStateChanged(PanelState state);
    }

    private CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public AppSliding(final ViewManager context) {
        super(context);

        setGravity(Gravity.BOTTOM);
        setEnabled(true);
        setPanelHeight(0);
        setShadowHeight(context.line);
        setTouchEnabled(true);
        setPanelState(PanelState.COLLAPSED);
        setCoveredFadeColor(Color.argb(50, 0, 0, 0));
        setFadeOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(PanelState.COLLAPSED);
            }
        });
        addPanelSlideListener(this);
    }

    public void addView(View view) {
        super.addView(view);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Both callbacks are skipped while no CallBack is set, so a CallBack set later only
        // receives later events.
        if (callBack != null) {
            callBack.onScroll(slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (callBack != null) {
            callBack.onStateChanged(newState);
        }
    }
}
