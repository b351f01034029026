/*
 * Turns touches on a TextView into link clicks only when they land on a ClickableSpan.
 * onTouchEvent maps the touch point to a text offset through findLinks. It selects the link on
 * press and clicks it on release. For other touches it clears the selection, still lets Touch
 * scroll the text, and reports the event as unhandled.
 */
package com.weltavia.wheat.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理点到链接的触摸事件：点到 ClickableSpan 时执行点击，
 * 否则返回false，让 TextView 的长按、父控件的点击和滑动照常工作
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {

    private static LocalLinkMovementMethod sInstance;

    public static LocalLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LocalLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            ClickableSpan[] links = findLinks(widget, buffer, event);
            // Press and release are looked up separately, so the link under the finger at release
            // is the one clicked.
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            } else {
                // Returning false here, even after Touch has scrolled, leaves the event to the
                // view's own long press and to its parents.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
        }
        // Moves and other actions go straight to Touch for scrolling, and its result is returned.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * 找出触摸点所在位置的链接
     */
    private ClickableSpan[] findLinks(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts the touch point into layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Before the first layout there is no text geometry, so no link can be hit.
        if (layout == null) {
            return new ClickableSpan[0];
        }
        int line = layout.getLineForVertical(y);
        // 点在行尾之后的空白处不算点到链接
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return new ClickableSpan[0];
        }
        // getSpans with equal start and end returns every ClickableSpan covering that offset;
        // onTouchEvent acts only on the first.
        int off = layout.getOffsetForHorizontal(line, x);
        return buffer.getSpans(off, off, ClickableSpan.class);
    }
}
