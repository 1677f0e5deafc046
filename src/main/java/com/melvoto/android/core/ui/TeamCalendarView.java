/*
 * Extends ExtendedCalendarView with setters that style its inherited month header and calendar
 * grid fields. Every constructor calls initTeamCalendar after the parent constructor, which
 * disables the inherited calendar grid. Each setter logs an error and changes nothing when its
 * target view is null, so calling one before the views exist is harmless.
 */
package com.melvoto.android.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.symenix.android.base.util.Logger;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

public class TeamCalendarView extends ExtendedCalendarView {

    public TeamCalendarView(Context context) {
        super(context);
        initTeamCalendar();
    }

    public TeamCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTeamCalendar();
    }

    public TeamCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTeamCalendar();
    }

    public void setMonthTextColor(int color) {
        if (month == null) {
            Logger.e("Month text view is null");
        } else {
            month.setTextColor(color);
        }
    }

    public void setMonthAllCaps() {
        if (month == null) {
            Logger.e("Month text view is null");
        } else {
            // Makes the month header render in upper case without changing the text it holds.
            month.setAllCaps(true);
        }
    }

    public void setHorizontalSpacing(int spacing) {
        if (calendar == null) {
            Logger.e("Calendar widget is null");
        } else {
            calendar.setHorizontalSpacing(spacing);
        }
    }

    public void setVerticalSpacing(int spacing) {
        if (calendar == null) {
            Logger.e("Calendar widget is null");
        } else {
            calendar.setVerticalSpacing(spacing);
        }
    }

    /**
     * Called last in each constructor, after the parent has built its views.
     */
    private void initTeamCalendar() {
        calendar.setEnabled(false);
    }
}
