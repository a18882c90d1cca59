package lorvivan.lib.ui.params;

import androidx.appcompat.widget.Toolbar;

/**
 * Factories for {@link Toolbar.LayoutParams}. Margins are given as {left, top, right, bottom}.
 */
public final class ToolbarParams {

    private ToolbarParams() {
    }

    public static Toolbar.LayoutParams get(int width, int height, int[] margins, int gravity) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(width, height, gravity);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }
}
