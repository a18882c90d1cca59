package lorvivan.lib.ui.params;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Factories for {@link RelativeLayout.LayoutParams}. Margins are given as {left, top, right, bottom}.
 * Rules are a flat list of verbs: a verb that needs an anchor (BELOW, ABOVE, LEFT_OF, RIGHT_OF,
 * START_OF, END_OF, ALIGN_*) is followed by the anchor id, e.g. {BELOW, id, ALIGN_PARENT_LEFT};
 * the other verbs (ALIGN_PARENT_*, CENTER_*) stand alone.
 */
public final class RelativeParams {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    private RelativeParams() {
    }

    public static RelativeLayout.LayoutParams get(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins) {
        RelativeLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, long[] rules) {
        RelativeLayout.LayoutParams params = get(width, height);
        addRules(params, rules);
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins, long[] rules) {
        RelativeLayout.LayoutParams params = get(width, height, margins);
        addRules(params, rules);
        return params;
    }

    private static void addRules(RelativeLayout.LayoutParams params, long[] rules) {
        for (int i = 0; i < rules.length; i++) {
            int verb = (int) rules[i];
            // An anchor verb takes the next entry as its anchor id.
            if (hasAnchor(verb)) {
                params.addRule(verb, (int) rules[++i]);
            } else {
                params.addRule(verb);
            }
        }
    }

    private static boolean hasAnchor(int verb) {
        switch (verb) {
            case RelativeLayout.LEFT_OF:
            case RelativeLayout.RIGHT_OF:
            case RelativeLayout.ABOVE:
            case RelativeLayout.BELOW:
            case RelativeLayout.ALIGN_BASELINE:
            case RelativeLayout.ALIGN_LEFT:
            case RelativeLayout.ALIGN_TOP:
            case RelativeLayout.ALIGN_RIGHT:
            case RelativeLayout.ALIGN_BOTTOM:
            case RelativeLayout.START_OF:
            case RelativeLayout.END_OF:
            case RelativeLayout.ALIGN_START:
            case RelativeLayout.ALIGN_END:
                return true;
            default:
                return false;
        }
    }
}
