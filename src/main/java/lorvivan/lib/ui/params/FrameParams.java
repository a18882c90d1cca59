package lorvivan.lib.ui.params;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Factories for {@link FrameLayout.LayoutParams}. Margins are given as {left, top, right, bottom}.
 */
public final class FrameParams {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private FrameParams() {
    }

    public static FrameLayout.LayoutParams get(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins) {
        FrameLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        FrameLayout.LayoutParams params = get(width, height, margins);
        params.gravity = gravity;
        return params;
    }
}
