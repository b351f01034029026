package com.albetia.utils.ui.frag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.view.ExpendLinearLayout;

/**
 * 功能描述：基础的Fragment，和BaseActivity一样带有头部、主体容器等视图<br/>
 * 子类实现initView、initValues、initListeners，在onCreateView里依次调用
 */
public abstract class HHBaseFragment extends Fragment {
    //整个Fragment的根视图
    protected View mBaseView;
    //根视图、头部视图和尾部视图
    protected LinearLayout parentBaseLayout, topBaseLayout, bottomBaseLayout;
    //头部返回文本、标题文本和更多文本
    protected TextView backBaseTextView, titleBaseTextView, moreBaseTextView;
    //头部更多视图
    protected LinearLayout moreBaseLayout;
    //主体内容视图
    protected ExpendLinearLayout containerBaseLayout;
    //主体外层视图
    protected FrameLayout bodyBaseLayout;
    //头部背景视图
    protected RelativeLayout topHeaderLayout;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity, so subclasses may cast it (MainActivity) or use it as a Context
        // before their view exists.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        int layoutID = SystemUtils.getResourceID(context, "activity_base", "layout");
        mBaseView = inflater.inflate(layoutID, container, false);
        // The base views must exist before initView, which adds the subclass content to them.
        initBaseView(inflater);
        initView(inflater, savedInstanceState);
        initValues();
        initListeners();
        return mBaseView;
    }

    /**
     * 功能描述：初始化父类视图<br/>
     *
     * @param inflater 用来加载头部布局
     */
    protected void initBaseView(LayoutInflater inflater) {
        int parentLayoutID = SystemUtils.getResourceID(context, "ll_base_parent", "id");
        int bottomLayoutID = SystemUtils.getResourceID(context, "ll_base_bottom", "id");
        int topLayoutID = SystemUtils.getResourceID(context, "ll_base_top", "id");
        int containerLayoutID = SystemUtils.getResourceID(context, "ll_base_container", "id");
        int bodyLayoutID = SystemUtils.getResourceID(context, "fl_base_body", "id");
        int topViewID = SystemUtils.getResourceID(context, "include_layout_base_top", "layout");
        int backBaseTextViewID = SystemUtils.getResourceID(context, "tv_base_top_back", "id");
        int titleBaseTextViewID = SystemUtils.getResourceID(context, "tv_base_top_title", "id");
        int moreBaseTextViewID = SystemUtils.getResourceID(context, "tv_base_top_more", "id");
        int moreBaseLayoutID = SystemUtils.getResourceID(context, "ll_base_top_more", "id");
        int topHeaderLayoutID = SystemUtils.getResourceID(context, "rl_base_top", "id");
        parentBaseLayout = getView(mBaseView, parentLayoutID);
        topBaseLayout = getView(mBaseView, topLayoutID);
        bottomBaseLayout = getView(mBaseView, bottomLayoutID);
        containerBaseLayout = getView(mBaseView, containerLayoutID);
        bodyBaseLayout = getView(mBaseView, bodyLayoutID);
        // The header is inflated on its own and added to topBaseLayout, so its children are found
        // through topView.
        View topView = inflater.inflate(topViewID, null);
        backBaseTextView = getView(topView, backBaseTextViewID);
        titleBaseTextView = getView(topView, titleBaseTextViewID);
        moreBaseTextView = getView(topView, moreBaseTextViewID);
        moreBaseLayout = getView(topView, moreBaseLayoutID);
        topHeaderLayout = getView(topView, topHeaderLayoutID);
        int topHeightID = SystemUtils.getResourceID(context, "height_base_top", "dimen");
        topBaseLayout.addView(topView, LinearLayout.LayoutParams.MATCH_PARENT,
                topHeightID == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(topHeightID));
        //设置返回点击事件
        backBaseTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackView();
            }
        });
    }

    /**
     * 功能描述：处理顶部返回点击，默认交给所在的Activity处理返回键<br/>
     */
    public void handleBackView() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * 功能描述：初始化界面<br/>
     *
     * @param inflater           布局加载器
     * @param savedInstanceState 保存的状态
     */
    protected abstract void initView(LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * 功能描述：初始化界面中的控件值<br/>
     */
    protected abstract void initValues();

    /**
     * 功能描述：初始化所有控件的点击事件<br/>
     */
    protected abstract void initListeners();

    /**
     * 功能描述：关闭进度条<br/>
     */
    protected void dismissProgressDialog() {
        // No fragment shows a progress dialog (their loads show the loading layout), so there is
        // nothing to close; their answer and result handlers still call this.
    }

    /**
     * 功能描述：根据ID获取指定视图中的控件<br/>
     *
     * @param view 父视图
     * @param id   控件ID
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    protected <T> T getView(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * 功能描述：将子视图添加到容器中<br/>
     *
     * @param view 子视图
     */
    protected void addViewToContainer(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        containerBaseLayout.addView(view, lp);
    }
}
