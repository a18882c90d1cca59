/*
 * Represents a time slot on a date, with start and end times as colon-separated strings, and
 * formats it for display. getTime shows the start and end hours, and getValue adds the weekday,
 * day and month name through BaseActivity.formatDate and PersianCalendar. now builds a four-hour
 * slot from the current clock, and times and data nest further Time values.
 */
package lorvivan.model;

import java.util.Calendar;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.util.PersianCalendar;

public class Time {

    private String date;
    private String time_start, time_end;
    private boolean can_pick;
    private Time data;
    private Time[] times;
    private String time;

    /**
     * Stores the hour range in the time field with a bare "-" separator; getTime does not read
     * this field and builds its own text with " - ". Each non-null bound must contain ':', or
     * substring throws StringIndexOutOfBoundsException.
     */
    public void setTime() {
        StringBuilder tmp = new StringBuilder();
        if (time_start != null)
            tmp.append(time_start.substring(0, time_start.indexOf(":")));
        if (time_end != null) {
            tmp.append("-");
            tmp.append(time_end.substring(0, time_end.indexOf(":")));
        }
        time = tmp.toString();

    }

    public Time getData() {
        return data;
    }

    public void setData(Time data) {
        this.data = data;
    }

    public Time[] getTimes() {
        return times;
    }

    public void setTimes(Time[] times) {
        this.times = times;
    }

    public boolean isCan_pick() {
        return can_pick;
    }

    public void setCan_pick(boolean can_pick) {
        this.can_pick = can_pick;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime() {
        // Keeps only the text before the first ':'; for example, start "08:00:00" and end
        // "12:00:00" give "08 - 12". With only an end set, the result begins with " - ".
        StringBuilder tmp = new StringBuilder();
        if (time_start != null)
            tmp.append(time_start.substring(0, time_start.indexOf(":")));
        if (time_end != null) {
            tmp.append(" - ");
            tmp.append(time_end.substring(0, time_end.indexOf(":")));
        }
        return tmp.toString();
    }

    public String getValue() {
        // Expects the formatted date to contain at least two '-': the day is the text after the
        // last one and the month the text between the first and the last. For example, a month
        // part "05" gives 5 for the month name, while the day keeps its leading zero.
        String date = BaseActivity.formatDate(this.date);
        String subDay = date.substring(date.lastIndexOf("-") + 1, date.length());
        String subMonth = date.substring(date.indexOf("-") + 1, date.lastIndexOf("-"));
        int month = subMonth.startsWith("0") ? Integer.parseInt(subMonth.substring(1)) : Integer.parseInt(subMonth);
        String monthName = PersianCalendar.getMonthString(month);
        String dayName = PersianCalendar.getDayOfWeek(date.split("-"));
        return dayName + "، " + subDay + " " + monthName + "  -  بازه زمانی: " + getTime();
    }

    public static Time now() {
        Calendar cal = Calendar.getInstance();
        Time result = new Time();
        // Hours are not zero-padded (9 gives "9:00:00") while the date parts are, and the end is
        // the start hour plus 4.
        result.setTime_start((cal.get(Calendar.HOUR_OF_DAY)) + ":00:00");
        result.setTime_end((cal.get(Calendar.HOUR_OF_DAY) + 4) + ":00:00");
        String y = format(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1.
        String m = format(cal.get(Calendar.MONTH)+1);
        String d = format(cal.get(Calendar.DAY_OF_MONTH));
        result.setDate(y + "-" + m + "-" + d);
        result.setCan_pick(true);
        return result;
    }

    private static String format(int number) {
        // Pads one-digit values to two characters, e.g. 7 becomes "07" and 12 stays "12".
        if (number < 10) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

}
