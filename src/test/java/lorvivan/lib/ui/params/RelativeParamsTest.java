/*
 * Robolectric test of RelativeParams.get: it builds RelativeLayout.LayoutParams of -1 by -1 from
 * four margins and a list of verbs, then checks the rules and margins that result.
 */
package lorvivan.lib.ui.params;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RelativeParamsTest {

    @Test
    public void anchorVerbsTakeTheNextIdOthersStandAlone() {
        // BELOW and ABOVE each take the next entry as their anchor id, while ALIGN_PARENT_LEFT
        // takes none and is set to TRUE. So five entries give three rules, and a verb not listed,
        // such as LEFT_OF, stays 0.
        RelativeLayout.LayoutParams params = RelativeParams.get(-1, -1, new int[]{1, 2, 3, 4},
                new long[]{RelativeLayout.BELOW, 99666201L, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ABOVE, 99666203L});
        int[] rules = params.getRules();
        assertEquals(99666201, rules[RelativeLayout.BELOW]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(99666203, rules[RelativeLayout.ABOVE]);
        assertEquals(0, rules[RelativeLayout.LEFT_OF]);
        // margins are {left, top, right, bottom}
        assertEquals(1, params.leftMargin);
        assertEquals(2, params.topMargin);
        assertEquals(3, params.rightMargin);
        assertEquals(4, params.bottomMargin);
    }
}
