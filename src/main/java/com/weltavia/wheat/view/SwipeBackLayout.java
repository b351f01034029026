/*
 * Adds swipe-to-go-back to an activity by moving the window's content view into the right-hand
 * pane of a SlidingPaneLayout, with an empty transparent view as the left pane. attach does the
 * wrapping once per window. The two touch overrides let the pane react only to gestures whose down
 * event lands in a strip at the left edge. So the pane can open, and the listener hear
 * onPanelOpened, only from such a swipe.
 */
package com.weltavia.wheat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能描述：滑动返回的外层布局<br/>
 * 把Activity窗口的内容放进右侧可滑动的面板，左侧是一个透明视图。从屏幕左边缘向右滑动，
 * 面板完全打开时回调PanelSlideListener.onPanelOpened，由Activity在那里关闭自己。<br/>
 * 注意事项：只有从左边缘开始的手势才会被拦截，内容里的横向列表和ViewPager不受影响
 */
public class SwipeBackLayout extends SlidingPaneLayout {
    /** 左边缘可以开始滑动的宽度(dp) */
    private static final int EDGE_SIZE_DP = 40;
    /**
     * Edge strip width in pixels, rounded from dp: at density 2.0, 40 × 2 + 0.5 = 80.5, which
     * truncates to 80.
     */
    private final int edgeSize;
    /** 当前手势是否从左边缘开始 */
    private boolean isFromEdge;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // 滑动时内容不加遮罩
        setSliderFadeColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture on the down event and kept for that gesture's later move
            // and up events.
            isFromEdge = ev.getX() <= edgeSize;
        }
        // A gesture that starts away from the edge is left to the content for its whole length.
        if (!isFromEdge) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isFromEdge) {
            // Returning false for a gesture that did not start at the edge leaves the event
            // unconsumed by the sliding pane.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 功能描述：给Activity加上滑动返回<br/>
     * 注意事项：需要在setContentView之后调用(如onPostCreate)，重复调用不会再包一层
     *
     * @param activity 要支持滑动返回的Activity
     * @param listener 面板滑动的监听，一般就是Activity本身
     * @return 外层布局，窗口还没有内容时返回null
     */
    public static SwipeBackLayout attach(Activity activity, PanelSlideListener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The window has no content to move yet, so nothing is wrapped and null is returned.
        if (decor.getChildCount() == 0) {
            return null;
        }
        View decorChild = decor.getChildAt(0);
        // A second call finds the layout already at index 0 and returns it rather than nesting
        // another one.
        if (decorChild instanceof SwipeBackLayout) {
            return (SwipeBackLayout) decorChild;
        }
        SwipeBackLayout layout = new SwipeBackLayout(activity);
        layout.setPanelSlideListener(listener);
        // 左侧透明视图，面板滑开后露出它
        View leftView = new View(activity);
        leftView.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(leftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The content must leave the decor before it can be added to the new layout, because a
        // view can have only one parent.
        decor.removeView(decorChild);
        // The moved content needs its own background, or the pane is see-through while it slides.
        if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        layout.addView(decorChild, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the layout where the content was, ahead of any other decor children.
        decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
