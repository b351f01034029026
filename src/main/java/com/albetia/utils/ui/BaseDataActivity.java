/*
 * Adds three body states to the base frame, stacked in bodyBaseLayout: a loading view with an
 * animated drawable played by Fresco, an error or empty view, and the content container.
 * initBaseView starts in the loading state, with the container and the error view hidden. When its
 * first load ends, a subclass calls onFirstLoadSuccess, onFirstLoadDataFailed or onFirstLoadNoData
 * to switch to one state. A failure arms a click on the error area that calls onLoad; onLoad only
 * returns to the loading state and restarts the animation, so fetching again is left to an
 * override.
 */
package com.albetia.utils.ui;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.albetia.utils.tools.SystemUtils;

/**
 * 功能描述：基础数据界面，里面包涵载入数据和数据为空的视图加载<br/>
 */
public abstract class BaseDataActivity extends BaseActivity {
    private static final String tag = BaseDataActivity.class.getName();


    //加载数据的视图
    protected View loaddingView, errorView;
    //加载数据时的动画视图
    private SimpleDraweeView loaddingImageView;
    //加载出现错误时的图片视图
    protected ImageView errorImageView;
    //加载出错时的提示文本
    private TextView errorTextView;

    //加载时的动画
    private Animatable animatable;

    //加载数据错误时的视图
    private LinearLayout errorLayout;


    @Override
    protected void initBaseView() {

        // super must run first because containerBaseLayout and bodyBaseLayout are assigned there.
        super.initBaseView();
        containerBaseLayout.setVisibility(View.GONE);
        int loaddingViewID = SystemUtils.getResourceID(context,"include_layout_loadding","layout");
        int errorViewID = SystemUtils.getResourceID(context, "include_layout_loadding_error",
                "layout");
        int errorImageViewID = SystemUtils.getResourceID(context, "img_layout_loadding_error",
                "id");
        int loaddingImageViewID = SystemUtils.getResourceID(context, "img_layout_loadding", "id");
        int errorTextViewID = SystemUtils.getResourceID(context, "tv_loadding_error_tip", "id");
        int errorLayoutID = SystemUtils.getResourceID(context,"ll_loadding_error","id");
        loaddingView = View.inflate(context, loaddingViewID, null);
        errorView = View.inflate(context, errorViewID, null);
        errorView.setVisibility(View.GONE);
        errorImageView = (ImageView) errorView.findViewById(errorImageViewID);
        loaddingImageView = (SimpleDraweeView) loaddingView.findViewById(loaddingImageViewID);
        errorTextView = (TextView) errorView.findViewById(errorTextViewID);
        errorLayout = (LinearLayout)errorView.findViewById(errorLayoutID);
        // errorView is added before loaddingView, so in the FrameLayout the loading view draws on
        // top of the error view.
        bodyBaseLayout.addView(errorView);
        bodyBaseLayout.addView(loaddingView);

        Uri uri = Uri.parse("res://" + context.getPackageName() + "/"
                + SystemUtils.getResourceID(context, "loading_gif", "drawable"));
        DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(uri).build();
        // Both users of animatable check it for null before calling start or stop.
        animatable = controller.getAnimatable();
        loaddingImageView.setController(controller);
    }

    /**
     * 功能描述：进行点击事件的初始化<br/>
     * <br/>
     */
    private void initBaseListener() {
        // Installed on errorLayout on each failure call, replacing the previous listener.
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoad();

            }
        });
    }

    /**
     * 功能描述：点击加载数据后的操作<br/>
     * <br/>
     */
    protected void onLoad() {
        // Shows only the loading view; the container stays hidden until onFirstLoadSuccess.
        loaddingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        if (animatable != null) {
            animatable.start();
        }
    }

    /**
     * 功能描述：首次进入页面或者出现错误后的错误视图，显示默认的加载失败提示<br/>
     * <br/>
     * 注意事项：需要携带提示语时使用public void onFirstLoadDataFailed(String tip, int msgID)
     */
    public void onFirstLoadDataFailed() {
        onFirstLoadDataFailed(null, 0);
    }

    /**
     * 功能描述： 首次进入页面或者出现错误后的错误视图<br/>
     *
     * @param tip   错误的提示信息，为空时显示默认的加载失败提示
     * @param msgID 提示的图片资源ID，小于1时显示默认的加载失败图片
     */
    public void onFirstLoadDataFailed(String tip, int msgID) {
        if (animatable != null) {
            animatable.stop();
        }
        loaddingView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // A null or empty tip selects the default loadding_error_new string.
        if (TextUtils.isEmpty(tip)) {
            int tipID = SystemUtils.getResourceID(context,"loadding_error_new", "string");
            errorTextView.setText(tipID);
        } else {
            errorTextView.setText(tip);
        }

        // An image ID below 1 selects the load_failure drawable; the image is set as the view's
        // background, not its source.
        if (msgID < 1) {
            int drawableID = SystemUtils.getResourceID(context,"load_failure", "drawable");
            errorImageView.setBackgroundResource(drawableID);
        } else {
            errorImageView.setBackgroundResource(msgID);
        }
        // The retry click is armed only once a failure has been shown.
        initBaseListener();
    }

    /**
     * 功能描述：第一次进入数据加载成功后的操作<br/>
     * <br/>
     */
    public void onFirstLoadSuccess() {
        loaddingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Making the container visible is the only way out of the loading state that shows
        // content.
        containerBaseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 功能描述： 第一次进入数据为空时的操作<br/>
     *
     * @param resID   提示文字的字符串资源ID
     * @param imageID 提示的图片资源ID，不大于0时显示默认的无数据图片
     */
    public void onFirstLoadNoData(int resID, int imageID) {
        loaddingView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // resID must name a string resource, because setText(int) resolves it through Resources.
        errorTextView.setText(resID);
        errorView.setOnClickListener(null);
        // Zero or a negative imageID selects the loadding_no_data drawable.
        if (imageID <= 0) {
            int drawableID = SystemUtils.getResourceID(context,"loadding_no_data", "drawable");
            errorImageView.setBackgroundResource(drawableID);
        } else {
            errorImageView.setBackgroundResource(imageID);
        }
    }

    /**
     * Does the same as the int overload but shows literal text instead of a string resource.
     */
    public void onFirstLoadNoData(String noDataTip, int imageID) {
        loaddingView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(null);
        errorTextView.setText(noDataTip);
        if (imageID <= 0) {
            int drawableID = SystemUtils.getResourceID(context,"loadding_no_data", "drawable");
            errorImageView.setBackgroundResource(drawableID);
        } else {
            errorImageView.setBackgroundResource(imageID);
        }
    }


    /**
     * 功能描述：第一次进入页面没有数据表示的视图<br/>
     * <br/>
     * 注意事项：当不携带数据的时候就是使用这个方法
     * 若要携带数据参考onFirstLoadNoData(int resID, int imageID)
     */
    public void onFirstLoadNoData() {
        // Passes the no_data string and image ID 0, so both the text and the image use their
        // defaults.
        int resID = SystemUtils.getResourceID(context, "no_data", "string");
        onFirstLoadNoData(resID, 0);
    }



}
