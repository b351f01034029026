package com.weltavia.wheat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.lang.reflect.Field;

/**
 * 功能描述：和左侧联动的ViewPager<br/>
 * 不在第一页时自己处理全部横向滑动；在第一页向右滑时把手势交给外层(滑动返回)。
 * 左右边缘效果mLeftEdge/mRightEdge在本类里也能取到，页面用它判断是否滑到了最后一页之外。<br/>
 * 页面切换监听使用继承来的LinksLeftViewPager.OnPageChangeListener(即ViewPager.OnPageChangeListener)
 */
public class LinksLeftViewPager extends ViewPager {
    private static final String tag = LinksLeftViewPager.class.getName();
    /** ViewPager的左边缘效果(同一个对象) */
    private EdgeEffectCompat mLeftEdge;
    /** ViewPager的右边缘效果(同一个对象)，滑到最后一页继续拖动时不为finished */
    private EdgeEffectCompat mRightEdge;
    private float downX, downY;
    /** 本次手势的方向是否已经确定 */
    private boolean isDirectionDecided;
    private final int touchSlop;

    public LinksLeftViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initEdges();
    }

    public LinksLeftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initEdges();
    }

    /**
     * ViewPager keeps its edge effects in private fields; the same objects are kept here, so
     * reading this class's fields shows the pager's real over-scroll state.
     */
    private void initEdges() {
        try {
            Field left = ViewPager.class.getDeclaredField("mLeftEdge");
            Field right = ViewPager.class.getDeclaredField("mRightEdge");
            left.setAccessible(true);
            right.setAccessible(true);
            mLeftEdge = (EdgeEffectCompat) left.get(this);
            mRightEdge = (EdgeEffectCompat) right.get(this);
        } catch (Exception e) {
            Log.e(tag, "edge effects not found", e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    isDirectionDecided = false;
                    // Past the first page a drag is the pager's until it turns out to be vertical,
                    // so the outer layout cannot take the first sideways move.
                    parent.requestDisallowInterceptTouchEvent(getCurrentItem() != 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // The direction is decided once per gesture, at the first move past the slop.
                    if (!isDirectionDecided && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        isDirectionDecided = true;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            // A rightward drag on the first page has nowhere to go inside the
                            // pager, so the outer layout may take it; other sideways drags stay.
                            parent.requestDisallowInterceptTouchEvent(!(getCurrentItem() == 0 && dx > 0));
                        } else {
                            // Up and down drags are left to the outer views.
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
