/*
 * Plain JUnit tests of Gregorian to Persian date conversion. persianOf sets a local Calendar to
 * noon of a Gregorian day, passes its milliseconds to CalendarHelper and returns the Persian year,
 * month and day. The second test checks PersianCalendar.getDayOfWeek on a split date string.
 */
package lorvivan.lib.util;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CalendarHelperTest {

    private static int[] persianOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's fields, and noon keeps the instant well inside the day,
        // so a time-zone offset cannot push it to a neighbouring day.
        calendar.clear();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, day, 12, 0);
        CalendarHelper helper = new CalendarHelper(calendar.getTimeInMillis());
        return new int[]{helper.getYear(), helper.getMonth(), helper.getDay()};
    }

    @Test
    public void gregorianDaysBecomeTheirPersianDates() {
        assertArrayEquals(new int[]{1400, 1, 1}, persianOf(2021, 3, 21));
        // The day before 1400-01-01 is 1399-12-30, so 1399 must end with a 30-day last month.
        assertArrayEquals(new int[]{1399, 12, 30}, persianOf(2021, 3, 20));
        assertArrayEquals(new int[]{1403, 1, 1}, persianOf(2024, 3, 20));
        assertArrayEquals(new int[]{1403, 7, 1}, persianOf(2024, 9, 22));
        // 1403 is leap although the plain 33-year rule puts the leap day in 1404.
        assertArrayEquals(new int[]{1403, 12, 30}, persianOf(2025, 3, 20));
        assertArrayEquals(new int[]{1404, 1, 1}, persianOf(2025, 3, 21));
    }

    @Test
    public void weekStartsOnSaturday() {
        // 1403-01-01 is Wednesday 2024-03-20.
        assertEquals("چهارشنبه", PersianCalendar.getDayOfWeek("1403-01-01".split("-")));
    }
}
