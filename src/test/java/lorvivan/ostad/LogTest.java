/*
 * Opens each log screen from the home page's controls and checks its type and an expected row.
 * log() takes the next started screen and polls until the row is listed.
 */
package lorvivan.ostad;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.LogActivity;

import static lorvivan.TestSupport.waitFor;
import static lorvivan.ostad.Screen.*;
import static org.junit.Assert.*;

/** S7 the logs opened from the home page: transactions, reviews, skills (done orders: WorkTest). */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void closeScreens() {
        close();
    }

    /**
     * Each call consumes the next started screen, so calls must come in the same order as the taps
     * that opened the screens.
     */
    private static View log(LogActivity.Type type, String row) {
        LogActivity log = (LogActivity) next();
        assertEquals(type, log.type);
        waitFor(() -> row(root(log), row) != null, row + " not listed");
        return row(root(log), row);
    }

    @Test
    public void logsListTransactionsReviewsAndSkills() {
        DashboardActivity dashboard = signIn("ostad1");
        View root = root(dashboard);
        click(root, "جزییات");
        assertNotNull(text(log(LogActivity.Type.TRANSACTION, "درآمد سفارش:  350,000 تومان"), "موفق"));
        click(root, "مشاهده نظرات");
        log(LogActivity.Type.RATES, "کار بسیار تمیز و سریع انجام شد.");
        tap(button(root, R.drawable.ic_skill));
        // The skills log must show both expected entries and must not show the third name checked.
        View skill = log(LogActivity.Type.SKILL, "تاسیسات ساختمان");
        assertNotNull(row(skill.getRootView(), "برق ساختمان"));
        assertNull(row(skill.getRootView(), "نظافت"));
    }
}
