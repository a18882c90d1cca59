package lorvivan.lib.ui.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose pages change only from code: swiping is locked.
 */
public class AppLockPager extends ViewPager {

    public AppLockPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * With the custom animation, the page that leaves fades out and the page that comes in fades
     * in while they slide
     */
    public void setCustomAnimationEnabled(boolean enabled) {
        setPageTransformer(false, enabled ? new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            }
        } : null);
    }
}
