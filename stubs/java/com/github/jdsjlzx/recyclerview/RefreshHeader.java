// Stand-in for LRecyclerView 1.2.x (com.github.jdsjlzx): the pull-to-refresh row (arrow, spinner
// and text) at the top of an LRecyclerView. It has no height until pulled.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

class RefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;

    private final LinearLayout container;
    private final ImageView arrow;
    private final ProgressBar progressBar;
    private final TextView status;
    private final int refreshingHeight;
    private int state = STATE_NORMAL;

    RefreshHeader(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        int icon = refreshingHeight / 2;
        arrow = new ImageView(context);
        container.addView(arrow, new LinearLayout.LayoutParams(icon, icon));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        container.addView(progressBar, new LinearLayout.LayoutParams(icon, icon));
        status = new TextView(context);
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = icon / 2;
        container.addView(status, textParams);
        addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    void setArrowImageResource(int resId) {
        arrow.setImageResource(resId);
    }

    int getState() {
        return state;
    }

    int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    /** Grows or shrinks the row by delta pixels while it is pulled. */
    void onMove(float delta) {
        if (state == STATE_REFRESHING) {
            return;
        }
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) (getVisibleHeight() + delta));
            setState(getVisibleHeight() >= refreshingHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
        }
    }

    /** @return true when the release starts a refresh */
    boolean releaseAction() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            // The row jumps to the refreshing height at once, whereas LRecyclerView's arrow header
            // animates the change with a smooth scroll.
            setVisibleHeight(refreshingHeight);
            return true;
        }
        if (state != STATE_REFRESHING) {
            setVisibleHeight(0);
        }
        return false;
    }

    void refreshComplete() {
        // The row collapses at once with no finished state; LRecyclerView's header first shows a
        // done state briefly and then shrinks back.
        setState(STATE_NORMAL);
        setVisibleHeight(0);
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    private void setState(int newState) {
        state = newState;
        Locale locale = getResources().getConfiguration().locale;
        boolean zh = locale != null && "zh".equals(locale.getLanguage());
        if (newState == STATE_REFRESHING) {
            arrow.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            status.setText(zh ? "正在刷新..." : "Refreshing...");
        } else {
            arrow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            arrow.setRotation(newState == STATE_RELEASE_TO_REFRESH ? 180 : 0);
            status.setText(newState == STATE_RELEASE_TO_REFRESH
                    ? (zh ? "松开刷新" : "Release to refresh")
                    : (zh ? "下拉刷新" : "Pull to refresh"));
        }
    }
}
