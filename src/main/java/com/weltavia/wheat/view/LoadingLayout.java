/*
 * Shows a loading indicator, or a tap-to-retry failure prompt, in place of a content view. The
 * three public state methods act on the LoadingLayout passed in, not on the receiver: loading and
 * failure show that layout and hide the content, while success hides the layout and shows the
 * content. Each of these calls records the content view, and a tap on the failure prompt replays
 * onLoadding with it before calling the retry listener.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.weltavia.wheat.R;

/**
 * 功能描述：加载中/加载失败的状态视图<br/>
 * 放在内容视图旁边：加载时显示加载动画并隐藏内容，成功后隐藏自己显示内容，
 * 失败时显示失败提示，点击提示重新进入加载状态并回调OnClickCallbackListener.onLoadFailedCallback
 */
public class LoadingLayout extends FrameLayout {
    private View loadingView;
    private View failedView;
    /** 最近一次传入的内容视图，点击重试时用来重新进入加载状态 */
    private View contentView;
    private OnClickCallbackListener onClickCallbackListener;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The inflated layout must contain both ids, since the click listener below is set on the
        // failed view directly.
        LayoutInflater.from(context).inflate(R.layout.view_loading_layout, this, true);
        loadingView = findViewById(R.id.ll_loading_layout_loading);
        failedView = findViewById(R.id.ll_loading_layout_failed);
        failedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry shows the loading state again before the callback starts the request.
                onLoadding(LoadingLayout.this, contentView);
                // The listener is optional; without one, a tap only switches back to the loading
                // state.
                if (onClickCallbackListener != null) {
                    onClickCallbackListener.onLoadFailedCallback();
                }
            }
        });
    }

    /**
     * 功能描述：显示加载中，隐藏内容<br/>
     *
     * @param loadingLayout 要显示的状态视图
     * @param content       内容视图
     */
    public void onLoadding(LoadingLayout loadingLayout, View content) {
        // A null content is accepted; then only the state views change.
        loadingLayout.show(true, content);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * 功能描述：加载成功，隐藏状态视图，显示内容<br/>
     *
     * @param loadingLayout 状态视图
     * @param content       内容视图
     */
    public void onLoadSuccess(LoadingLayout loadingLayout, View content) {
        // Recorded here as well, so the retry handler always has the latest content view.
        loadingLayout.contentView = content;
        // Hiding the whole layout hides both state views without touching their own visibility;
        // the next show call sets those again.
        loadingLayout.setVisibility(View.GONE);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 功能描述：加载失败，显示失败提示(可点击重试)，隐藏内容<br/>
     *
     * @param loadingLayout 状态视图
     * @param content       内容视图
     */
    public void onLoadFailed(LoadingLayout loadingLayout, View content) {
        loadingLayout.show(false, content);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on the receiver, which the public methods choose. Afterwards exactly one state view is
     * visible, e.g. loading false shows only the failure prompt.
     */
    private void show(boolean loading, View content) {
        contentView = content;
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        failedView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * 功能描述：设置点击失败提示时的回调<br/>
     */
    public void setonClickCallbackListener(OnClickCallbackListener listener) {
        this.onClickCallbackListener = listener;
    }

    /**
     * 点击加载失败提示的回调
     */
    public interface OnClickCallbackListener {
        /**
         * 点击了加载失败的提示，需要重新加载
         */
        void onLoadFailedCallback();
    }
}
