/*
 * Stacks a row of seven weekday labels above a MonthView and forwards each setter to that view, so
 * the grid's mode, decor, listener and month are all held by the MonthView. The labels come from
 * DPLManager in Sunday-first order, matching the grid's columns.
 */
package com.weltavia.wheat.view.mydatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 日期选择器: a weekday header row over a MonthView. The picked day is reported as
 * "yyyy-M-d".
 */
public class DatePicker extends LinearLayout {

    /**
     * 日期单选监听
     */
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final MonthView monthView;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout week = new LinearLayout(context);
        week.setOrientation(HORIZONTAL);
        // Zero width with weight 1 splits the row into seven equal parts, so each label sits over
        // its own column of the grid.
        LayoutParams lpWeek = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lpWeek.weight = 1;
        // The language setting is read once, at construction; a later change to it does not
        // relabel this row.
        for (String title : DPLManager.getInstance(context).titleWeek()) {
            TextView tvWeek = new TextView(context);
            tvWeek.setText(title);
            tvWeek.setGravity(Gravity.CENTER);
            tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvWeek.setTextColor(Color.parseColor("#5d740d"));
            week.addView(tvWeek, lpWeek);
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthView = new MonthView(context);
        // Taps report days by default here, whereas a MonthView on its own starts in NONE.
        monthView.setDPMode(DPMode.SINGLE);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month) {
        monthView.setDate(year, month);
    }

    public void setMode(DPMode mode) {
        monthView.setDPMode(mode);
    }

    public void setDPDecor(DPDecor decor) {
        monthView.setDPDecor(decor);
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        monthView.setOnDatePickedListener(listener);
    }

    public MonthView getMonthView() {
        return monthView;
    }
}
