package lorvivan.lib.ui.date;

import lorvivan.lib.BaseApplication;

/**
 * Result of the date picker and the calendar
 */
public interface DateCallBack {

    /**
     * @param dates    the picked day as {year, month, day} in the calendar of the language:
     *                 Persian for FA, Gregorian for EN
     * @param persian  the picked day as {year, month, day} in the Persian calendar
     * @param language the application language when the day was picked
     */
    void onResult(int[] dates, int[] persian, BaseApplication.Language language);
}
