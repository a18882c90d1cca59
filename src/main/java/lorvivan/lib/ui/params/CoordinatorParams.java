package lorvivan.lib.ui.params;

import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Factories for {@link CoordinatorLayout.LayoutParams}.
 */
public final class CoordinatorParams {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private CoordinatorParams() {
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height) {
        return new CoordinatorLayout.LayoutParams(width, height);
    }

    /**
     * Anchored to the view with anchorId, placed on the anchorGravity side of it
     */
    public static CoordinatorLayout.LayoutParams get(int width, int height, int anchorId, int anchorGravity) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setAnchorId(anchorId);
        params.anchorGravity = anchorGravity;
        return params;
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, CoordinatorLayout.Behavior behavior) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setBehavior(behavior);
        return params;
    }
}
