package lorvivan.lib.util;

import java.util.Calendar;

/**
 * Persian (Jalali) date of a moment, and conversions between the Persian and Gregorian calendars.
 * The leap years follow the astronomical table of break years (valid from 1 to 3177 AP), so years
 * such as 1403, where the 33-year rule fails, are right.
 */
public class CalendarHelper {

    /**
     * Persian years where the 33-year leap cycle restarts
     */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private final int year, month, day;

    /**
     * @param millis a moment, read on the device's time zone
     */
    public CalendarHelper(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int[] persian = toPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = persian[0];
        month = persian[1];
        day = persian[2];
    }

    public int getYear() {
        return year;
    }

    /**
     * @return 1 (Farvardin) to 12 (Esfand)
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * @return {year, month, day} in the Persian calendar of a Gregorian date (month 1 to 12)
     */
    private static int[] toPersian(int year, int month, int day) {
        return dayToPersian(gregorianToDay(year, month, day));
    }

    /**
     * @return {year, month, day} in the Gregorian calendar of a Persian date (month 1 to 12)
     */
    public static int[] toGregorian(int year, int month, int day) {
        return dayToGregorian(persianToDay(year, month, day));
    }

    private static boolean isLeap(int year) {
        return cycle(year)[0] == 0;
    }

    /**
     * @return the number of days of a Persian month: 31 for the first six, 30 for the next five,
     * and 29 for Esfand, 30 in a leap year
     */
    public static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isLeap(year) ? 30 : 29;
    }

    /**
     * @return the Julian day number of a Persian date
     */
    public static int persianToDay(int year, int month, int day) {
        int[] cycle = cycle(year);
        return gregorianToDay(cycle[1], 3, cycle[2]) + (month - 1) * 31 - month / 7 * (month - 7) + day - 1;
    }

    private static int[] dayToPersian(int julianDay) {
        int gregorianYear = dayToGregorian(julianDay)[0];
        int year = gregorianYear - 621;
        int[] cycle = cycle(year);
        // days passed since 1 Farvardin
        int passed = julianDay - gregorianToDay(gregorianYear, 3, cycle[2]);
        if (passed >= 0) {
            if (passed <= 185)
                return new int[]{year, 1 + passed / 31, passed % 31 + 1};
            passed -= 186;
        } else {
            // still in the previous Persian year
            year -= 1;
            passed += 179;
            if (cycle[0] == 1) passed += 1;
        }
        return new int[]{year, 7 + passed / 30, passed % 30 + 1};
    }

    /**
     * @return {years since the last leap year (0 when this one is leap), the Gregorian year of
     * its start, the day of March of its start}
     */
    private static int[] cycle(int year) {
        if (year < BREAKS[0] || year >= BREAKS[BREAKS.length - 1])
            throw new IllegalArgumentException("Persian year out of range: " + year);
        int gregorianYear = year + 621;
        int leapPersian = -14;
        int previous = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int current = BREAKS[i];
            jump = current - previous;
            if (year < current) break;
            leapPersian += jump / 33 * 8 + (jump % 33) / 4;
            previous = current;
        }
        int n = year - previous;
        leapPersian += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapPersian += 1;
        int leapGregorian = gregorianYear / 4 - ((gregorianYear / 100) + 1) * 3 / 4 - 150;
        int march = 20 + leapPersian - leapGregorian;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gregorianYear, march};
    }

    private static int gregorianToDay(int year, int month, int day) {
        int d = (year + (month - 8) / 6 + 100100) * 1461 / 4
                + (153 * ((month + 9) % 12) + 2) / 5
                + day - 34840408;
        return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752;
    }

    private static int[] dayToGregorian(int julianDay) {
        int j = 4 * julianDay + 139361631;
        j = j + (4 * julianDay + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int day = (i % 153) / 5 + 1;
        int month = (i / 153) % 12 + 1;
        int year = j / 1461 - 100100 + (8 - month) / 6;
        return new int[]{year, month, day};
    }
}
