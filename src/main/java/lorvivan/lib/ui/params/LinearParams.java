package lorvivan.lib.ui.params;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Factories for {@link LinearLayout.LayoutParams}. Margins are given as {left, top, right, bottom}.
 */
public final class LinearParams {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    private LinearParams() {
    }

    public static LinearLayout.LayoutParams get(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = get(width, height);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, weight);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins) {
        LinearLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, margins);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins) {
        LinearLayout.LayoutParams params = get(width, height, weight);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, weight, margins);
        params.gravity = gravity;
        return params;
    }
}
