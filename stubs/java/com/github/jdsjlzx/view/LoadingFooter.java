// Stand-in for LRecyclerView 1.2.x (com.github.jdsjlzx) LoadingFooter: the load-more row at the
// end of the list. Normal shows nothing (an empty row), Loading a spinner and "loading...", TheEnd "no more",
// NetWorkError "network error".
package com.github.jdsjlzx.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class LoadingFooter extends RelativeLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;
    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView label;

    public LoadingFooter(Context context) {
        super(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(height / 2, height / 2);
        pbParams.rightMargin = height / 4;
        content.addView(progressBar, pbParams);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(label);
        addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state == null ? State.Normal : state;
        Locale locale = getResources().getConfiguration().locale;
        boolean zh = locale != null && "zh".equals(locale.getLanguage());
        switch (mState) {
            case Loading:
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                label.setText(zh ? "正在加载..." : "Loading...");
                break;
            case TheEnd:
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                label.setText(zh ? "没有更多了" : "No more");
                break;
            case NetWorkError:
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                label.setText(zh ? "网络不给力，点击重试" : "Network error, tap to retry");
                break;
            default:
                // Shows nothing but keeps its height, so that the end of the list can come into sight
                // (which is what makes the list ask for the next page).
                content.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
