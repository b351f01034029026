/*
 * Lets the user drag this layout upward; releasing past a fixed distance calls
 * OnFooterRefreshListener, and the layout stays shifted until onFooterRefreshComplete resets it.
 * onInterceptTouchEvent takes the gesture from the children once it becomes an upward, mostly
 * vertical move beyond the touch slop, and onTouchEvent then shifts the layout by half the finger
 * distance through translationY. isChanging blocks new pulls between the callback and the reset,
 * and a short tap with no pull is passed on as a click.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 功能描述：上拉切换的布局<br/>
 * 手指在上面向上拉，布局跟着上移，拉过一定距离松开回调OnFooterRefreshListener.onFooterRefresh
 * (如进入评论界面)，处理完调用onFooterRefreshComplete复位；轻点时按普通点击处理。
 */
public class PullToChangeView extends LinearLayout {
    /** 手指移动距离和布局移动距离的比例 */
    private static final float PULL_RATIO = 2f;
    /** 松开时触发的上拉距离(dp) */
    private static final int CHANGE_DISTANCE_DP = 40;

    private final int touchSlop;
    private final int changeDistance;
    private OnFooterRefreshListener onFooterRefreshListener;
    private float downX, downY;
    private boolean isPulling;
    private boolean isChanging;

    public PullToChangeView(Context context) {
        this(context, null);
    }

    public PullToChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts the dp threshold to pixels with rounding, e.g. 40 dp at density 2.0 gives 80
        // px.
        changeDistance = (int) (CHANGE_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Reset on every down so a previous gesture's pull state does not carry over.
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isUpwardPull(ev)) {
                    isPulling = true;
                    // Returning true sends the rest of the gesture to onTouchEvent, and the child
                    // that had it receives a cancel.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isUpwardPull(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A pull needs no change in progress, a listener, an upward move past the slop and more
        // vertical than horizontal movement; e.g. with slop 16, dx 5 and dy -20 pass, while dy -10
        // does not.
        return !isChanging && onFooterRefreshListener != null && dy < -touchSlop && Math.abs(dy) > Math.abs(dx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                isPulling = false;
                // Claiming the down lets this view receive the rest of a gesture that no child
                // consumed.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reached this view directly, without being intercepted.
                if (!isPulling && isUpwardPull(ev)) {
                    isPulling = true;
                }
                if (isPulling) {
                    // Clamped at 0, so dragging below the start point never moves the layout down;
                    // e.g. a finger 100 px up gives -50 px.
                    float offset = Math.min(0, (ev.getY() - downY) / PULL_RATIO);
                    setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isPulling) {
                    isPulling = false;
                    // Because the layout moves half as far as the finger, an 80 px threshold needs
                    // the finger 160 px up.
                    if (-getTranslationY() >= changeDistance) {
                        isChanging = true;
                        // The layout stays shifted and further pulls are blocked until
                        // onFooterRefreshComplete.
                        onFooterRefreshListener.onFooterRefresh();
                    } else {
                        setTranslationY(0);
                    }
                } else if (Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                isPulling = false;
                // While a change is running, the shift is kept for onFooterRefreshComplete to
                // undo.
                if (!isChanging) {
                    setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 功能描述：上拉处理完成，布局复位<br/>
     */
    public void onFooterRefreshComplete() {
        // Clearing the flag lets the next upward drag start a pull again.
        isChanging = false;
        setTranslationY(0);
    }

    /**
     * 功能描述：设置上拉松开后的回调<br/>
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.onFooterRefreshListener = listener;
    }

    /**
     * 上拉松开后的回调
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh();
    }
}
