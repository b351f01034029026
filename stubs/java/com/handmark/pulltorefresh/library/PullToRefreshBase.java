// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, customised copy):
// PullToRefreshBase wraps a scrolling view. Pulling down when it is scrolled to the top (or up
// when it is at the bottom) shows the header (footer) row; released far enough it calls
// OnRefreshListener2.onPullDownToRefresh (onPullUpToRefresh, i.e. load more) and shows
// "loading..." until onRefreshComplete. The Mode says which ends may be pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** The pull distance is divided by this to get the height of the row shown. */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /** Old name of PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        /** Old name of PULL_FROM_END. */
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING}

    private final T mRefreshableView;
    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private boolean mIsBeingDragged;
    private float mInitialMotionY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addLoadingLayouts(mHeaderLayout, mFooterLayout);
    }

    /** Makes the wrapped view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the header and footer rows into the wrapped view. */
    protected abstract void addLoadingLayouts(View header, View footer);

    /** @return true when the wrapped view is scrolled to its top */
    protected abstract boolean isReadyForPullStart();

    /** @return true when the wrapped view is scrolled to its bottom */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != null && mode != mMode) {
            mMode = mode;
            if (mState != State.REFRESHING) {
                resetLayouts();
            }
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** Ends the refresh: the header / footer row goes away. */
    public final void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            mState = State.RESET;
            resetLayouts();
        }
    }

    protected final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged && !isRefreshing()) {
            float diff = event.getY() - mInitialMotionY;
            if (Math.abs(diff) > mTouchSlop) {
                if (diff > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                    mCurrentMode = Mode.PULL_FROM_START;
                    mIsBeingDragged = true;
                } else if (diff < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                    mCurrentMode = Mode.PULL_FROM_END;
                    mIsBeingDragged = true;
                }
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    pullEvent(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
                        startRefreshing();
                    } else {
                        mState = State.RESET;
                        resetLayouts();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void pullEvent(float y) {
        float diff = mCurrentMode == Mode.PULL_FROM_START ? y - mInitialMotionY : mInitialMotionY - y;
        // The row shown grows in height by half the drag, so a 200 px pull gives a 100 px row, and
        // the list's own content moves down with it; the library instead scrolls the whole wrapper
        // by that amount.
        int height = Math.round(Math.max(0, diff) / FRICTION);
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        boolean release = height >= layout.getRefreshingHeight();
        mState = height == 0 ? State.RESET : (release ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        layout.pulled(height, release);
        if (mCurrentMode == Mode.PULL_FROM_END) {
            scrollToEnd();
        }
    }

    private void startRefreshing() {
        mState = State.REFRESHING;
        if (mCurrentMode == Mode.PULL_FROM_START) {
            // The row takes its refreshing height at once, and onRefreshComplete or a short
            // release hides it at once too, where the library animates these moves with a smooth
            // scroll.
            mHeaderLayout.refreshing();
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mFooterLayout.refreshing();
            scrollToEnd();
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private void resetLayouts() {
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    /** Keeps the footer row in sight while it grows. */
    protected void scrollToEnd() {
    }
}
