package com.weltavia.wheat.view;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.albetia.utils.ui.BaseDataActivity;
import com.weltavia.wheat.R;

/**
 * 功能描述：支持滑动返回的数据界面基类<br/>
 * 带有标题栏、加载中/加载失败/无数据视图(BaseDataActivity)，从左边缘向右滑动可以关闭界面。<br/>
 * 子类实现initView(先调用super.initView())、initValues、initListeners，需要重新加载时重写onLoad
 */
public abstract class SwipeBackActivity extends BaseDataActivity implements SlidingPaneLayout.PanelSlideListener {
    /** 子类的根布局，由子类赋值(用来计算软键盘高度等) */
    protected View baseView;
    /** 表情面板，由子类赋值；显示时按返回键先把它收起 */
    protected View faceContainer;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content is in place once onCreate has run, so it can be moved into the sliding pane.
        SwipeBackLayout.attach(this, this);
    }

    /**
     * 功能描述：初始化界面，设置统一的白色标题栏<br/>
     * 注意事项：子类重写时先调用super.initView()
     */
    @Override
    protected void initView() {
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * 功能描述：滑动返回完成，关闭界面<br/>
     * 注意事项：子类重写时最后调用super.onPanelOpened(view)
     */
    @Override
    public void onPanelOpened(View panel) {
        onPanelChanged();
        finish();
        // The pane has already slid away, so no closing animation is played.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPanelClosed(View panel) {
    }

    /**
     * 功能描述：滑动返回关闭界面之前调用，子类可在这里设置返回结果<br/>
     */
    protected void onPanelChanged() {
    }

    @Override
    public void onBackPressed() {
        // An open emoji panel is closed first; the next back press closes the screen.
        if (faceContainer != null && faceContainer.getVisibility() == View.VISIBLE) {
            faceContainer.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
