package com.weltavia.wheat.view.mydatepicker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日期装饰
 * <p>
 * MonthView calls drawDecorBG for each day listed in DPCManager.setDecorBG, before the day
 * number is drawn over it. Subclasses draw the background they want into rect; the default
 * draws nothing.
 */
public abstract class DPDecor {

    /**
     * @param canvas the month view's canvas
     * @param rect   the day's cell
     * @param paint  a paint the decor may change; MonthView resets it afterwards
     * @param data   the day as "yyyy-M-d", e.g. "2024-3-5"
     */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String data) {
    }
}
