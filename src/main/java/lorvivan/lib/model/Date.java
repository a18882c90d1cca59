package lorvivan.lib.model;

/**
 * A day of the Persian calendar
 */
public class Date {

    private int year, month, day;

    /**
     * @param month 1 (Farvardin) to 12 (Esfand)
     */
    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
