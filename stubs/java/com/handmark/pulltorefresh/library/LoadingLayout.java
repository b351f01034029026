// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, customised copy): the
// header / footer row that shows "pull to refresh", "release to refresh" and "loading...". It
// takes no room until a pull or a refresh shows it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

class LoadingLayout extends FrameLayout {
    private final boolean atStart;
    private final LinearLayout inner;
    private final ProgressBar progressBar;
    private final TextView label;
    private final int refreshingHeight;

    LoadingLayout(Context context, boolean atStart) {
        super(context);
        this.atStart = atStart;
        refreshingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());

        inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = refreshingHeight / 2;
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(size, size);
        pbParams.rightMargin = size / 2;
        inner.addView(progressBar, pbParams);

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inner.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        reset();
    }

    int getRefreshingHeight() {
        return refreshingHeight;
    }

    /** Shows the row this high while the finger pulls it. */
    void pulled(int height, boolean releaseToRefresh) {
        // Only the label changes while the row is pulled; the library's LoadingLayout also turns
        // or flips an indicator image as the pull grows.
        progressBar.setVisibility(View.GONE);
        label.setText(text(releaseToRefresh ? 1 : 0));
        setInnerHeight(height);
    }

    void refreshing() {
        progressBar.setVisibility(View.VISIBLE);
        label.setText(text(2));
        setInnerHeight(refreshingHeight);
    }

    void reset() {
        progressBar.setVisibility(View.GONE);
        setInnerHeight(0);
    }

    private void setInnerHeight(int height) {
        ViewGroup.LayoutParams lp = inner.getLayoutParams();
        lp.height = Math.max(0, height);
        inner.setLayoutParams(lp);
        inner.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /** 0 pull, 1 release, 2 loading. */
    private String text(int which) {
        Locale locale = getResources().getConfiguration().locale;
        boolean zh = locale != null && "zh".equals(locale.getLanguage());
        if (atStart) {
            switch (which) {
                case 0:
                    return zh ? "下拉刷新" : "Pull to refresh";
                case 1:
                    return zh ? "松开刷新" : "Release to refresh";
                default:
                    return zh ? "正在刷新..." : "Refreshing...";
            }
        }
        switch (which) {
            case 0:
                return zh ? "上拉加载更多" : "Pull up to load more";
            case 1:
                return zh ? "松开加载更多" : "Release to load more";
            default:
                return zh ? "正在加载..." : "Loading...";
        }
    }
}
