package lorvivan.lib.util;

/**
 * Persian names of the months and the week days
 */
public final class PersianCalendar {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /**
     * The Persian week starts on Saturday
     */
    public static final String[] DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    private PersianCalendar() {
    }

    /**
     * @param month 1 (Farvardin) to 12 (Esfand)
     */
    public static String getMonthString(int month) {
        return MONTHS[month - 1];
    }

    /**
     * @param date a Persian date as {year, month, day}, e.g. "1403-01-05".split("-")
     * @return the name of its week day
     */
    public static String getDayOfWeek(String[] date) {
        return DAYS[dayOfWeek(Integer.parseInt(date[0].trim()), Integer.parseInt(date[1].trim()), Integer.parseInt(date[2].trim()))];
    }

    /**
     * @return 0 for Saturday to 6 for Friday
     */
    public static int dayOfWeek(int year, int month, int day) {
        // Julian day 0 is a Monday, so Saturday is 5.
        return (CalendarHelper.persianToDay(year, month, day) + 2) % 7;
    }
}
