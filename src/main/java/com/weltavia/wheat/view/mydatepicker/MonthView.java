/*
 * Draws one month as a 7×6 grid and turns touches into day picks or month changes. centerYear and
 * centerMonth (1-12) are the only position state: setDate, moveMonth and swipes change them and
 * invalidate. onDraw and onTap both derive the layout from them through firstColumn and
 * daysInMonth, so drawing and hit-testing agree. Decorated days come from the shared DPCManager
 * set and are painted by the DPDecor before the number. Listeners are called after the month has
 * moved, so they receive the new year and month.
 */
package com.weltavia.wheat.view.mydatepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * 月视图
 * <p>
 * Draws one month as a grid of 7 columns (Sunday first) and 6 rows. Days listed in DPCManager
 * get their background from the DPDecor before the number is drawn. In DPMode.SINGLE a tap on
 * a day reports it as "yyyy-M-d" to the OnDatePickedListener. With setIsScroll(true), a swipe
 * changes the month: left or up shows the next month, right or down the previous one, and the
 * OnDateScrollChangeListener hears the new year and month (1-12). setMoreMoth/setLessMoth do
 * the same as a left/right swipe.
 * <p>
 * Festival, holiday and deferred-day texts are not drawn; their switches are only kept.
 */
public class MonthView extends View {

    /**
     * 月份滑动监听, year and month (1-12) of the month now shown.
     */
    public interface OnDateScrollChangeListener {
        void scrollLeft(int year, int month);

        void scrollRight(int year, int month);

        void scrollTop(int year, int month);

        void scrollBottom(int year, int month);
    }

    private static final int COLUMNS = 7;
    /**
     * Six rows fit any month: at most 6 leading blanks plus 31 days is 37 cells, within the 42
     * available.
     */
    private static final int ROWS = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mCell = new Rect();

    private int centerYear;
    private int centerMonth;

    /**
     * NONE until set, so a MonthView used alone ignores taps; DatePicker switches it to SINGLE.
     */
    private DPMode mDPMode = DPMode.NONE;
    private DPDecor mDPDecor;
    private DatePicker.OnDatePickedListener onDatePickedListener;
    private OnDateScrollChangeListener onDateScrollChangeListener;

    private boolean isTodayDisplay = true;
    /**
     * This switch and the next two are only stored; onDraw never reads them.
     */
    private boolean isFestivalDisplay = true;
    private boolean isHolidayDisplay = true;
    private boolean isDeferredDisplay = true;
    /**
     * Turning this off stops swipes from changing the month; taps and setMoreMoth/setLessMoth
     * still work.
     */
    private boolean isScroll = true;

    private int textColor = Color.parseColor("#333333");
    private int todayColor = Color.parseColor("#69802b");

    private float downX, downY;
    /**
     * System touch slop in pixels: a move within it counts as a tap, and a swipe must cover at
     * least three times it.
     */
    private final int touchSlop;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Default size is 14 dp converted to pixels, while setTextSize takes pixels directly.
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        Calendar c = Calendar.getInstance();
        centerYear = c.get(Calendar.YEAR);
        // Calendar months run 0-11, so adding 1 gives the 1-12 form used throughout this class.
        centerMonth = c.get(Calendar.MONTH) + 1;
        setClickable(true);
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month) {
        // The month is stored as given, with no check that it is within 1-12.
        centerYear = year;
        centerMonth = month;
        invalidate();
    }

    public int getYear() {
        return centerYear;
    }

    public int getMonth() {
        return centerMonth;
    }

    public void setDPMode(DPMode mode) {
        mDPMode = mode;
    }

    public void setDPDecor(DPDecor decor) {
        mDPDecor = decor;
        invalidate();
    }

    /**
     * Day number size, in pixels.
     */
    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        invalidate();
    }

    public void setTodayDisplay(boolean todayDisplay) {
        isTodayDisplay = todayDisplay;
        invalidate();
    }

    public void setFestivalDisplay(boolean festivalDisplay) {
        isFestivalDisplay = festivalDisplay;
    }

    public void setHolidayDisplay(boolean holidayDisplay) {
        isHolidayDisplay = holidayDisplay;
    }

    public void setDeferredDisplay(boolean deferredDisplay) {
        isDeferredDisplay = deferredDisplay;
    }

    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    public void setOnDatePickedListener(DatePicker.OnDatePickedListener listener) {
        onDatePickedListener = listener;
    }

    public void setOnDateScrollChangeListener(OnDateScrollChangeListener listener) {
        onDateScrollChangeListener = listener;
    }

    /**
     * 下一个月, reported like a left swipe.
     */
    public void setMoreMoth() {
        // Works even when setIsScroll(false), because only onTouchEvent checks isScroll.
        moveMonth(1);
        if (onDateScrollChangeListener != null) {
            onDateScrollChangeListener.scrollLeft(centerYear, centerMonth);
        }
    }

    /**
     * 上一个月, reported like a right swipe.
     */
    public void setLessMoth() {
        moveMonth(-1);
        if (onDateScrollChangeListener != null) {
            onDateScrollChangeListener.scrollRight(centerYear, centerMonth);
        }
    }

    private void moveMonth(int delta) {
        // Counting months from year 0 lets integer division carry across years. For example,
        // 2024-12 plus 1 gives index 24300, which is year 2025, month 1. Likewise, 2024-1 minus 1
        // gives 24287, which is year 2023, month 12.
        int index = centerYear * 12 + (centerMonth - 1) + delta;
        centerYear = index / 12;
        centerMonth = index % 12 + 1;
        invalidate();
    }

    /** Column of the 1st (0 = Sunday). */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, so only the year, month and day set below count.
        c.clear();
        c.set(centerYear, centerMonth - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting SUNDAY yields 0-6 with
        // Sunday at 0, the grid's first column.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(centerYear, centerMonth - 1, 1);
        // getActualMaximum accounts for leap years, e.g. 29 for February 2024 and 28 for February
        // 2023.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells a little wider than tall.
        int desiredHeight = width * ROWS / COLUMNS * 4 / 5;
        // resolveSize keeps the desired height unless the parent's spec is exact or caps it lower.
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout, when the cells would have zero size.
        if (width == 0 || height == 0) {
            return;
        }
        float cellW = width / (float) COLUMNS;
        float cellH = height / (float) ROWS;
        int first = firstColumn();
        int days = daysInMonth();

        Calendar today = Calendar.getInstance();
        // Today is highlighted only when the shown month is the current one.
        boolean thisMonth = today.get(Calendar.YEAR) == centerYear
                && today.get(Calendar.MONTH) + 1 == centerMonth;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        DPCManager manager = DPCManager.getInstance();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int day = 1; day <= days; day++) {
            // Days fill the grid row by row starting at the 1st's column: if the 1st is a
            // Wednesday (column 3), day 5 has index 7, which is row 1, column 0.
            int index = first + day - 1;
            int row = index / COLUMNS;
            int column = index % COLUMNS;
            // Cell edges are truncated from the same float products, so neighbouring cells share
            // an edge with no gap.
            mCell.set((int) (column * cellW), (int) (row * cellH),
                    (int) ((column + 1) * cellW), (int) ((row + 1) * cellH));

            // A day is decorated only when a DPDecor is set and DPCManager holds this exact
            // year-month-day string.
            if (mDPDecor != null && manager.isDecorBG(centerYear, centerMonth, day)) {
                mDPDecor.drawDecorBG(canvas, mCell, mPaint, centerYear + "-" + centerMonth + "-" + day);
                // The decor may have changed the paint.
                mPaint.setShader(null);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextAlign(Paint.Align.CENTER);
            }

            boolean isToday = thisMonth && day == todayDay;
            mPaint.setColor(isTodayDisplay && isToday ? todayColor : textColor);
            mPaint.setFakeBoldText(isTodayDisplay && isToday);
            // Since ascent is negative, subtracting half of ascent+descent lowers the baseline so
            // that the middle of the digits lands on the cell's centre.
            float baseline = mCell.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(String.valueOf(day), mCell.centerX(), baseline, mPaint);
        }
        // The paint is shared with the decor, so bold is not left on after the last day is drawn.
        mPaint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is used unmasked, so events from a second finger carry pointer bits, fall to
        // the default branch and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming the down event is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The swipe threshold is the larger of three touch slops and an eighth of the
                // width: with a slop of 16 px and a width of 720, max(48, 90) = 90 px.
                float swipe = Math.max(touchSlop * 3, getWidth() / 8f);
                if (isScroll && (Math.abs(dx) > swipe || Math.abs(dy) > swipe)) {
                    onSwipe(dx, dy);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    // performClick fires any click listener and the accessibility event before the
                    // tapped day is reported.
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onSwipe(float dx, float dy) {
        // The larger axis decides the direction, and an exact diagonal counts as horizontal.
        if (Math.abs(dx) >= Math.abs(dy)) {
            // A finger moving left (negative dx) shows the next month.
            if (dx < 0) {
                moveMonth(1);
                if (onDateScrollChangeListener != null) {
                    onDateScrollChangeListener.scrollLeft(centerYear, centerMonth);
                }
            } else {
                moveMonth(-1);
                if (onDateScrollChangeListener != null) {
                    onDateScrollChangeListener.scrollRight(centerYear, centerMonth);
                }
            }
        } else {
            // Moving up (negative dy) shows the next month, and moving down shows the previous
            // one.
            if (dy < 0) {
                moveMonth(1);
                if (onDateScrollChangeListener != null) {
                    onDateScrollChangeListener.scrollTop(centerYear, centerMonth);
                }
            } else {
                moveMonth(-1);
                if (onDateScrollChangeListener != null) {
                    onDateScrollChangeListener.scrollBottom(centerYear, centerMonth);
                }
            }
        }
    }

    /**
     * Reports the day under (x, y); taps on the empty cells before the 1st or after the last
     * day are ignored.
     */
    private void onTap(float x, float y) {
        // Taps are reported only in SINGLE mode, with a listener set and the view laid out.
        if (mDPMode != DPMode.SINGLE || onDatePickedListener == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Reverses onDraw's cell maths: on a 700-wide view, x = 250 gives 250/100, i.e. column 2.
        int column = (int) (x / (getWidth() / (float) COLUMNS));
        int row = (int) (y / (getHeight() / (float) ROWS));
        // Guards against a touch exactly on or past the right or bottom edge, which would divide
        // out to column 7 or row 6.
        if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
            return;
        }
        // Inverts onDraw's index formula: with the 1st in column 3, row 1, column 0 is 7 - 3 + 1 =
        // day 5.
        int day = row * COLUMNS + column - firstColumn() + 1;
        if (day < 1 || day > daysInMonth()) {
            return;
        }
        // Neither month nor day is zero-padded, so 5 March 2024 is reported as 2024-3-5, the same
        // form DPCManager matches.
        onDatePickedListener.onDatePicked(centerYear + "-" + centerMonth + "-" + day);
    }
}
