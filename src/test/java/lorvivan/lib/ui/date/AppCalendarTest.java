package lorvivan.lib.ui.date;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import lorvivan.activity.ShareActivity;
import lorvivan.lib.model.Date;

import static lorvivan.TestSupport.find;
import static lorvivan.TestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** B3: showCalendar opens the month of the given day and hands the tapped day to its callback;
 * empty cells keep the last week's days under their weekdays. */
@RunWith(RobolectricTestRunner.class)
public class AppCalendarTest {

    @Test
    public void pickedDayReachesTheCallback() {
        signIn(RuntimeEnvironment.getApplication());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        int[][] picked = new int[1][];
        HashMap<AppCalendar.CalendarSelectType, Date> selects = new HashMap<>();
        selects.put(AppCalendar.CalendarSelectType.SELECTED, new Date(1402, 7, 10));
        activity.showCalendar((dates, persian, language) -> picked[0] = persian, selects);
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // مهر 1402 begins on a Saturday: its last week holds 29 and 30, then five empty cells.
        ViewGroup lastWeek = (ViewGroup) find(page, "30").getParent();
        assertEquals(7, lastWeek.getChildCount());
        assertEquals(find(page, "30"), lastWeek.getChildAt(1));
        find(page, "15").performClick();
        assertArrayEquals(new int[]{1402, 7, 15}, picked[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
