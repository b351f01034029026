/*
 * Switches a fragment's body between a loading animation, an error or empty panel, and the real
 * content in containerBaseLayout. initBaseView hides the content, inflates the loading and error
 * layouts (found by resource name through SystemUtils) into bodyBaseLayout, and starts an animated
 * Fresco image, so loading is what shows first. A subclass then calls onFirstLoadSuccess,
 * onFirstLoadDataFailed or onFirstLoadNoData to leave that state. After a failure, a tap on the
 * error layout runs onLoad, which shows loading again and calls onReloadData, so the cycle can
 * repeat.
 */
package com.albetia.utils.ui.frag;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.albetia.utils.tools.SystemUtils;

/**
 * 带有加载失败、加载中、动画等布局
 *
 */
public abstract class HHBaseDataFragment extends HHBaseFragment {
    /**
     * Each state method below makes exactly one of the loading view, the error view or the content
     * container visible and hides the other two.
     */
    protected View loaddingView;
    protected View errorView;
    private SimpleDraweeView loaddingImageView;
    protected ImageView errorImageView;
    private TextView errorTextView;
    private LinearLayout errorLayout;
    /**
     * Animation taken from the Fresco controller; every start and stop checks it for null first.
     */
    private Animatable animatable;

    @Override
    protected void initBaseView(LayoutInflater inflater) {
        super.initBaseView(inflater);
        // Content stays hidden until onFirstLoadSuccess shows it.
        containerBaseLayout.setVisibility(View.GONE);
        // 添加加载中和加载失败布局
        int loaddingViewID = SystemUtils.getResourceID(context, "include_layout_loadding", "layout");
        int errorViewID = SystemUtils.getResourceID(context, "include_layout_loadding_error", "layout");
        int errorImageViewID = SystemUtils.getResourceID(context, "img_layout_loadding_error", "id");
        int loaddingImageViewID = SystemUtils.getResourceID(context, "img_layout_loadding", "id");
        int errorTextViewID = SystemUtils.getResourceID(context, "tv_loadding_error_tip", "id");
        int errorLayoutID = SystemUtils.getResourceID(context, "ll_loadding_error", "id");

        // Inflated without a parent and attached by addView below; the loading view is left
        // visible so it shows first.
        loaddingView = inflater.inflate(loaddingViewID, null);
        errorView = inflater.inflate(errorViewID, null);
        errorView.setVisibility(View.GONE);

        errorImageView = getView(errorView, errorImageViewID);
        loaddingImageView = getView(loaddingView, loaddingImageViewID);
        errorTextView = getView(errorView, errorTextViewID);
        errorLayout = getView(errorView, errorLayoutID);

        bodyBaseLayout.addView(errorView);
        bodyBaseLayout.addView(loaddingView);
        Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + SystemUtils.getResourceID(context, "loading_gif", "drawable"));
        DraweeController build = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
        animatable = build.getAnimatable();
        loaddingImageView.setController(build);
    }

    /**
     * 初始化基础监听器
     */
    private void initBaseListener() {
        // setOnClickListener replaces any earlier listener, so arming this on every failure does
        // not stack handlers.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });
    }

    /**
     * 重新加载
     */
    private void onLoad() {
        // Returns to the loading state before asking for data again; onReloadData must end with
        // one of the onFirstLoad* calls or loading stays on screen.
        loaddingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        if (animatable != null) {
            animatable.start();
        }
        onReloadData();
    }


    /**
     * 重新加载第一次加载的数据
     */
    protected abstract void onReloadData();

    /**
     * 第一次加载数据失败
     */
    public void onFirstLoadDataFailed() {
        // Passing null and 0 selects both the default error text and the load_failure image.
        onFirstLoadDataFailed(null, 0);
    }

    /**
     * @param tip         提示文字
     * @param imageSource 提示图片
     */
    public void onFirstLoadDataFailed(String tip, int imageSource) {
        if (animatable != null) {
            animatable.stop();
        }
        loaddingView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // A null or empty tip falls back to the loadding_error_new string resource.
        if (TextUtils.isEmpty(tip)) {
            int tipID = SystemUtils.getResourceID(context, "loadding_error_new", "string");
            errorTextView.setText(tipID);
        } else {
            errorTextView.setText(tip);
        }
        // Any value below 1, such as the 0 from the no-argument overload, means no image was
        // given, so load_failure is used.
        if (imageSource < 1) {
            int drawableID = SystemUtils.getResourceID(context, "load_failure", "drawable");
            errorImageView.setBackgroundResource(drawableID);
        } else {
            errorImageView.setBackgroundResource(imageSource);
        }
        // Arms the retry tap on the error layout.
        initBaseListener();
    }

    public void onFirstLoadSuccess() {
        loaddingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * tip is a string resource ID handed to setText(int), not a number to display.
     */
    public void onFirstLoadNoData(int tip, int imageSource) {
        loaddingView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorTextView.setText(tip);
        errorView.setOnClickListener(null);
        // Zero or negative imageSource selects the loadding_no_data drawable.
        if (imageSource <= 0) {
            int drawableID = SystemUtils.getResourceID(context, "loadding_no_data", "drawable");
            errorImageView.setBackgroundResource(drawableID);
        } else {
            errorImageView.setBackgroundResource(imageSource);
        }
    }

    public void onFirstLoadNoData(String tip, int imageSource) {
        loaddingView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(null);
        // Unlike the failure method, an empty tip is shown as is, with no default text.
        errorTextView.setText(tip);
        if (imageSource <= 0) {
            int drawableID = SystemUtils.getResourceID(context, "loadding_no_data", "drawable");
            errorImageView.setBackgroundResource(drawableID);
        } else {
            errorImageView.setBackgroundResource(imageSource);
        }
    }

    public void onFirstLoadNoData() {
        // Resolves the no_data string ID by name and passes 0 so the default no-data image is
        // used.
        int resourceID = SystemUtils.getResourceID(context, "no_data", "string");
        onFirstLoadNoData(resourceID, 0);
    }

}
