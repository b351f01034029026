package com.weltavia.wheat.view.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.weltavia.wheat.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 * <p>
 * A popup with wheels for year, month and day (and hour and minute for Type.ALL, only those two
 * for Type.HOURS_MINS). The day wheel follows the chosen month, e.g. February has 28 or 29
 * days. OK reports the picked time to the OnTimeSelectListener and closes; cancel or a tap
 * outside only closes.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final Type type;
    private final View rootView;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minPicker;

    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;

    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        this.type = type;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for a tap outside to close the window.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);

        rootView = View.inflate(context, R.layout.pw_time, null);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        yearPicker = (NumberPicker) rootView.findViewById(R.id.year);
        monthPicker = (NumberPicker) rootView.findViewById(R.id.month);
        dayPicker = (NumberPicker) rootView.findViewById(R.id.day);
        hourPicker = (NumberPicker) rootView.findViewById(R.id.hour);
        minPicker = (NumberPicker) rootView.findViewById(R.id.min);
        setContentView(rootView);

        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        applyYearRange();

        NumberPicker.OnValueChangeListener dayFollower = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(dayFollower);
        monthPicker.setOnValueChangedListener(dayFollower);

        boolean showDate = type != Type.HOURS_MINS;
        boolean showTime = type != Type.YEAR_MONTH_DAY;
        yearPicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
        dayPicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
        hourPicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minPicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置可以选择的年份范围, both ends included
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = Math.min(startYear, endYear);
        this.endYear = Math.max(startYear, endYear);
        applyYearRange();
    }

    private void applyYearRange() {
        // The min must stay below the max while both change.
        yearPicker.setMinValue(Math.min(startYear, yearPicker.getMinValue()));
        yearPicker.setMaxValue(endYear);
        yearPicker.setMinValue(startYear);
        updateDayRange();
    }

    /**
     * Shows the window with the wheels set to date (now when null); a year outside the range is
     * moved to its nearest end.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        setTime(date);
        update();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 设置选中时间
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        yearPicker.setValue(Math.max(startYear, Math.min(endYear, year)));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayRange();
        dayPicker.setValue(Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue()));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minPicker.setValue(calendar.get(Calendar.MINUTE));
    }

    /**
     * The time now on the wheels; parts the type does not show are taken from today (date) or
     * set to 0 (hour and minute).
     */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        Calendar now = Calendar.getInstance();
        int year = type == Type.HOURS_MINS ? now.get(Calendar.YEAR) : yearPicker.getValue();
        int month = type == Type.HOURS_MINS ? now.get(Calendar.MONTH) : monthPicker.getValue() - 1;
        int day = type == Type.HOURS_MINS ? now.get(Calendar.DAY_OF_MONTH) : dayPicker.getValue();
        int hour = type == Type.YEAR_MONTH_DAY ? 0 : hourPicker.getValue();
        int minute = type == Type.YEAR_MONTH_DAY ? 0 : minPicker.getValue();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTime();
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayPicker.getValue() > max) {
            dayPicker.setValue(max);
        }
        dayPicker.setMaxValue(max);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit && timeSelectListener != null) {
            timeSelectListener.onTimeSelect(getTime());
        }
        dismiss();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }
}
