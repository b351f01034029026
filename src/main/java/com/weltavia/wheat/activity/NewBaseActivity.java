package com.weltavia.wheat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.view.SwipeBackLayout;

/**
 * 功能描述：自己设置布局的界面基类(音乐、签到、扫码等)<br/>
 * 子类在onCreate里setContentView。默认支持从左边缘向右滑动关闭界面，
 * 不需要时重写isSupportSwipeBack返回false。
 */
public abstract class NewBaseActivity extends FragmentActivity implements SlidingPaneLayout.PanelSlideListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the alive list like the BaseActivity screens, so a language switch or a logout
        // also closes these.
        ActivityUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses set their layout in onCreate, so the content exists by now.
        if (isSupportSwipeBack()) {
            SwipeBackLayout.attach(this, this);
        }
    }

    /**
     * 功能描述：是否支持滑动返回<br/>
     *
     * @return 默认true
     */
    protected boolean isSupportSwipeBack() {
        return true;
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

    @Override
    protected void onDestroy() {
        ActivityUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
