// Stand-in for tyczj ExtendedCalendarView: adapter of the month grid (weekday row, then one Day per cell); not the vendor's code.
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Positions 0-6 are the weekday names, Sunday first; from 7 on, the weeks of the calendar's month,
 * padded with day-0 cells before the 1st. Subclasses usually replace getView.
 */
public class CalendarAdapter extends BaseAdapter {

    protected final ArrayList<Day> dayList = new ArrayList<>();
    final Calendar mCal;
    private final Context mContext;

    public CalendarAdapter(Context context, Calendar cal) {
        mContext = context;
        mCal = cal;
        refreshDays();
    }

    /**
     * Rebuilds the cells for the month the calendar is set to.
     */
    void refreshDays() {
        dayList.clear();
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        for (int i = 0; i < 7; i++) {
            dayList.add(new Day(year, month, 0));
        }
        Calendar first = (Calendar) mCal.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < lead; i++) {
            dayList.add(new Day(year, month, 0));
        }
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            dayList.add(new Day(year, month, d));
        }
    }

    @Override
    public int getCount() {
        return dayList.size();
    }

    @Override
    public Object getItem(int position) {
        return dayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        cell.setGravity(Gravity.CENTER);
        if (position < 7) {
            cell.setText(new DateFormatSymbols().getShortWeekdays()[Calendar.SUNDAY + position]);
        } else {
            int day = dayList.get(position).getDay();
            cell.setText(day > 0 ? String.valueOf(day) : "");
        }
        return cell;
    }
}
