/*
 * A LinearLayout subclass with no behaviour of its own. It only forwards the three standard view
 * constructors, so it can be created in code or inflated from XML as a distinct type.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 功能描述：界面主体内容的容器(BaseActivity/HHBaseFragment的containerBaseLayout)<br/>
 * 子视图通过addViewToContainer加入
 */
public class ExpendLinearLayout extends LinearLayout {

    public ExpendLinearLayout(Context context) {
        super(context);
    }

    public ExpendLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
