// Stand-in for tyczj ExtendedCalendarView: month calendar widget (month title with previous/next, 7-column day grid); not the vendor's code.
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the adapter's month under a "Month year" title; the arrows move the calendar one month
 * and rebuild the grid.
 */
public class ExtendedCalendarView extends LinearLayout {

    protected TextView month;
    protected GridView calendar;
    protected ImageButton prev;
    protected ImageButton next;

    private CalendarAdapter mAdapter;

    public ExtendedCalendarView(Context context) {
        super(context);
        init(context);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prev = new ImageButton(context);
        prev.setImageResource(android.R.drawable.ic_media_previous);
        month = new TextView(context);
        month.setGravity(Gravity.CENTER);
        next = new ImageButton(context);
        next.setImageResource(android.R.drawable.ic_media_next);
        header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(month, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        calendar = new GridView(context);
        calendar.setNumColumns(7);
        addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
    }

    /**
     * Shows the month of cal; the adapter's calendar is set to it and moved by the arrows.
     */
    public void setAdapter(CalendarAdapter adapter, Calendar cal) {
        mAdapter = adapter;
        if (adapter.mCal != cal) {
            adapter.mCal.setTimeInMillis(cal.getTimeInMillis());
            adapter.refreshDays();
        }
        calendar.setAdapter(adapter);
        updateMonthTitle();
    }

    private void moveMonth(int delta) {
        if (mAdapter != null) {
            mAdapter.mCal.add(Calendar.MONTH, delta);
            mAdapter.refreshDays();
            mAdapter.notifyDataSetChanged();
            updateMonthTitle();
        }
    }

    private void updateMonthTitle() {
        month.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mAdapter.mCal.getTime()));
    }
}
