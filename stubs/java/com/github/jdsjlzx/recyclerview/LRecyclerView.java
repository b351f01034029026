// Stand-in for LRecyclerView 1.2.x (com.github.jdsjlzx) LRecyclerView: a RecyclerView with
// pull-down refresh (the first row of its LRecyclerViewAdapter) and a bottom callback for loading
// more. LScrollListener gets onRefresh on a released pull, onBottom when scrolling stops with the
// last row in sight, the scroll direction and the distance scrolled.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LRecyclerView extends RecyclerView {
    private static final float DRAG_RATE = 2f;

    public interface LScrollListener {
        /** A pull down was released far enough. */
        void onRefresh();

        /** The content started moving up (towards later rows). */
        void onScrollUp();

        /** The content started moving down (towards earlier rows). */
        void onScrollDown();

        /** Scrolling stopped with the last row in sight. */
        void onBottom();

        /** @param distanceX total scrolled x, @param distanceY total scrolled y */
        void onScrolled(int distanceX, int distanceY);
    }

    private final RefreshHeader mRefreshHeader;
    private LScrollListener mLScrollListener;
    private int mRefreshProgressStyle = -1;
    private boolean mRefreshing;
    private float mLastY = -1;
    private int mScrolledXDistance;
    private int mScrolledYDistance;
    private int mLastDirection;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).setRefreshHeader(mRefreshHeader);
        }
        super.setAdapter(adapter);
    }

    /** The spinner style of the refresh row (the library's indicator styles; -1 is the system one). */
    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageResource(resId);
    }

    public void setLScrollListener(LScrollListener listener) {
        mLScrollListener = listener;
    }

    /** Ends the refresh: the refresh row closes. */
    public void refreshComplete() {
        mRefreshing = false;
        mRefreshHeader.refreshComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && !mRefreshing && getAdapter() instanceof LRecyclerViewAdapter) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (isOnTop() && !mRefreshing && mRefreshHeader.releaseAction()) {
                    mRefreshing = true;
                    if (mLScrollListener != null) {
                        mLScrollListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrolledXDistance += dx;
        mScrolledYDistance += dy;
        mScrolledXDistance = Math.max(mScrolledXDistance, 0);
        mScrolledYDistance = Math.max(mScrolledYDistance, 0);
        if (mLScrollListener == null) {
            return;
        }
        int direction = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
        if (direction != 0 && direction != mLastDirection) {
            mLastDirection = direction;
            if (direction > 0) {
                mLScrollListener.onScrollUp();
            } else {
                mLScrollListener.onScrollDown();
            }
        }
        mLScrollListener.onScrolled(mScrolledXDistance, mScrolledYDistance);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLScrollListener == null || mRefreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = -1;
            for (int p : positions) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            return;
        }
        if (lastVisible >= layoutManager.getItemCount() - 1) {
            mLScrollListener.onBottom();
        }
    }
}
