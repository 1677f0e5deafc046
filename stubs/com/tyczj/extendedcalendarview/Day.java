// Stand-in for tyczj ExtendedCalendarView: one cell of the month grid; not the vendor's code.
package com.tyczj.extendedcalendarview;

/**
 * Month is 0-based as in Calendar. Cells outside the shown month have day 0.
 */
public class Day {

    private final int mYear;
    private final int mMonth;
    private final int mDay;

    public Day(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }
}
