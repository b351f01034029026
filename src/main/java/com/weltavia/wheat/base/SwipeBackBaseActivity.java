package com.weltavia.wheat.base;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.view.SwipeBackLayout;

/**
 * 功能描述：支持滑动返回的基础界面(不带加载状态视图)<br/>
 * 带有标题栏(BaseActivity)，从左边缘向右滑动可以关闭界面。<br/>
 * 子类实现initView(先调用super.initView())、initValues、initListeners
 */
public abstract class SwipeBackBaseActivity extends BaseActivity implements SlidingPaneLayout.PanelSlideListener {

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
     */
    @Override
    public void onPanelOpened(View panel) {
        finish();
        // The pane has already slid away, so no closing animation is played.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPanelClosed(View panel) {
    }
}
