/*
 * Wraps one content view between a header placed above the top edge and a footer below the bottom
 * edge, and reveals either one by scrolling this layout itself. A vertical drag past the slop
 * becomes a pull down only while the content cannot scroll further up, or a pull up only while it
 * cannot scroll further down, and only if the matching listener is set. The mode is chosen in
 * onInterceptTouchEvent or onTouchEvent, onPull follows the finger at half speed, and onRelease
 * either parks the header or footer in view and calls its listener, or scrolls back. While a
 * refresh runs no new pull starts, and the matching complete method must be called to scroll back.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavia.wheat.R;

/**
 * 功能描述：下拉刷新、上拉加载更多的布局<br/>
 * 在布局文件里包住一个列表(或ScrollView)。列表在顶部时下拉出现头部，松开后回调onHeaderRefresh；
 * 在底部时上拉出现尾部，松开后回调onFooterRefresh。数据回来后调用onHeaderRefreshComplete/onFooterRefreshComplete收起。
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * Values for pullMode, which holds the mode of the current gesture and is reset on each down
     * and after each release.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    /** 手指移动距离和布局移动距离的比例 */
    private static final float PULL_RATIO = 2f;

    private View headerView, footerView;
    private TextView headerTextView, footerTextView;
    private ProgressBar headerProgressBar, footerProgressBar;
    /** 头部和尾部的高度，拉过这个距离松开才会刷新 */
    private int refreshHeight;
    private final int touchSlop;

    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;
    /** 头部类型，目前只有0(默认头部) */
    private int headerType;

    private boolean isHeaderRefreshing, isFooterRefreshing;
    private int pullMode = PULL_NONE;
    private float downX, downY;

    public PullToRefreshView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Serves both as the header and footer height and as the release threshold.
        refreshHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);
        headerView = View.inflate(context, R.layout.pull_to_refresh_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.tv_pull_to_refresh_header);
        headerProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_pull_to_refresh_header);
        headerTextView.setText(R.string.pull_to_refresh_header_pull);
        // The negative margin puts the header just above the top edge, so the content starts at 0.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight);
        lp.topMargin = -refreshHeight;
        // Index 0 keeps the header as the first child, which getContentView relies on to find the
        // content at index 1.
        addView(headerView, 0, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the content from the layout file, so it sits just below the bottom edge.
        footerView = View.inflate(getContext(), R.layout.pull_to_refresh_footer, null);
        footerTextView = (TextView) footerView.findViewById(R.id.tv_pull_to_refresh_footer);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pb_pull_to_refresh_footer);
        footerTextView.setText(R.string.pull_to_refresh_footer_pull);
        if (!isFooterViewShown()) {
            // Still takes its place below the content, so pulling up works the same way.
            footerView.setVisibility(View.INVISIBLE);
        }
        // footerView stays null until inflation from a layout file finishes; decidePullMode and
        // onFooterRefreshComplete check for that, so a view built only in code never pulls up.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
    }

    /**
     * 功能描述：上拉时是否显示尾部的提示<br/>
     *
     * @return 默认显示
     */
    protected boolean isFooterViewShown() {
        return true;
    }

    /**
     * 被包住的内容视图(头部之后的第一个子视图)
     */
    private View getContentView() {
        // If the footer is child 1, the layout file held no content, and null is returned.
        View child = getChildCount() > 1 ? getChildAt(1) : null;
        return child == footerView ? null : child;
    }

    private boolean isContentAtTop() {
        // With no content, both edges count as reached, so either pull is allowed.
        View content = getContentView();
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        View content = getContentView();
        return content == null || !content.canScrollVertically(1);
    }

    /**
     * 根据手指移动的方向决定是下拉还是上拉
     */
    private int decidePullMode(float dx, float dy) {
        // No pull starts during a refresh, within the slop, or for a move that is not mostly
        // vertical; e.g. with slop 16, dx 10 and dy 30 pass, while dy 12 or dx 40 do not.
        if (isHeaderRefreshing || isFooterRefreshing
                || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return PULL_NONE;
        }
        // Down means a positive dy, since screen y grows downward.
        if (dy > 0 && onHeaderRefreshListener != null && isContentAtTop()) {
            return PULL_DOWN;
        }
        if (dy < 0 && onFooterRefreshListener != null && footerView != null && isContentAtBottom()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullMode = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Checked again on each move until a mode is found; while the moves fail, the
                // children keep the gesture.
                pullMode = decidePullMode(ev.getX() - downX, ev.getY() - downY);
                if (pullMode != PULL_NONE) {
                    // The pull is measured from here, so the content does not jump by the slop.
                    downY = ev.getY();
                    // Once intercepted, later events go to onTouchEvent with pullMode already set.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullMode = PULL_NONE;
                // Kept, so a drag that starts on an empty part still reaches this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, the mode is chosen here instead, in the same way.
                if (pullMode == PULL_NONE) {
                    pullMode = decidePullMode(ev.getX() - downX, ev.getY() - downY);
                    if (pullMode != PULL_NONE) {
                        downY = ev.getY();
                    }
                    return true;
                }
                // The distance is counted from the point where the mode was chosen.
                onPull(ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a release, so a cancelled pull past the threshold still
                // starts the refresh.
                onRelease();
                return true;
            default:
                return true;
        }
    }

    private void onPull(float distance) {
        // Half the finger distance, clamped at 0 when the finger goes back past the start; e.g.
        // 300 px down gives 150 px, and with a 120 px header the text switches to release.
        int offset = (int) (distance / PULL_RATIO);
        if (pullMode == PULL_DOWN) {
            offset = Math.max(0, offset);
            // A negative scroll moves the content down and uncovers the header above the top edge.
            scrollTo(0, -offset);
            headerTextView.setText(offset >= refreshHeight ? R.string.pull_to_refresh_header_release
                    : R.string.pull_to_refresh_header_pull);
        } else if (pullMode == PULL_UP) {
            offset = Math.max(0, -offset);
            // A positive scroll moves the content up and uncovers the footer below the bottom
            // edge.
            scrollTo(0, offset);
            footerTextView.setText(offset >= refreshHeight ? R.string.pull_to_refresh_footer_release
                    : R.string.pull_to_refresh_footer_pull);
        }
    }

    private void onRelease() {
        // The pulled distance in either direction; e.g. scrollY -150 with refreshHeight 120 counts
        // as 150 and starts a header refresh.
        int pulled = Math.abs(getScrollY());
        if (pullMode == PULL_DOWN && pulled >= refreshHeight) {
            isHeaderRefreshing = true;
            // Parks exactly the header height in view while the refresh runs.
            scrollTo(0, -refreshHeight);
            headerTextView.setText(R.string.pull_to_refresh_header_refreshing);
            headerProgressBar.setVisibility(View.VISIBLE);
            onHeaderRefreshListener.onHeaderRefresh();
        } else if (pullMode == PULL_UP && pulled >= refreshHeight) {
            isFooterRefreshing = true;
            scrollTo(0, refreshHeight);
            footerTextView.setText(R.string.pull_to_refresh_footer_loading);
            footerProgressBar.setVisibility(View.VISIBLE);
            onFooterRefreshListener.onFooterRefresh();
        } else if (!isHeaderRefreshing && !isFooterRefreshing) {
            scrollTo(0, 0);
        }
        pullMode = PULL_NONE;
    }

    /**
     * 功能描述：下拉刷新结束，收起头部<br/>
     */
    public void onHeaderRefreshComplete() {
        isHeaderRefreshing = false;
        headerProgressBar.setVisibility(View.GONE);
        headerTextView.setText(R.string.pull_to_refresh_header_pull);
        // Left in place while a footer refresh is parked; that refresh's completion scrolls back.
        if (!isFooterRefreshing) {
            scrollTo(0, 0);
        }
    }

    /**
     * 功能描述：上拉加载结束，收起尾部<br/>
     */
    public void onFooterRefreshComplete() {
        isFooterRefreshing = false;
        // The footer views exist only after inflation from a layout file.
        if (footerView != null) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setText(R.string.pull_to_refresh_footer_pull);
        }
        if (!isHeaderRefreshing) {
            scrollTo(0, 0);
        }
    }

    /**
     * 功能描述：设置下拉刷新的监听<br/>
     *
     * @param listener   下拉刷新回调
     * @param headerType 头部类型，0为默认头部
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener, int headerType) {
        // The header type is only stored here.
        this.onHeaderRefreshListener = listener;
        this.headerType = headerType;
    }

    /**
     * 功能描述：设置上拉加载更多的监听<br/>
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.onFooterRefreshListener = listener;
    }

    /**
     * 下拉刷新的回调
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh();
    }

    /**
     * 上拉加载更多的回调
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh();
    }
}
