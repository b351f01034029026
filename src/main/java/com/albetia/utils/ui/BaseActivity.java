/*
 * Abstract FragmentActivity base that gives every screen a shared frame of header, body and bottom
 * areas. onCreate registers the activity with ActivityUtils, runs the pre-create hook, sets the
 * layout named activity_base and wires the base views in initBaseView. It then calls the subclass
 * hooks initView, initValues and initListeners in that order. Subclasses put their content in
 * through addViewToContainer and can use a progress dialog that is built once and reused, plus
 * toast helpers. Touch dispatch hides the soft keyboard when a near-still tap lands outside the
 * focused EditText. onDestroy dismisses the dialog and unregisters the activity.
 */
package com.albetia.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.tools.ViewHelper;
import com.albetia.utils.view.ExpendLinearLayout;

/**
 * 功能描述：基础的Activity<br/>
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final String tag = BaseActivity.class.getName();
    //头部视图和尾部视图
    protected LinearLayout parentBaseLayout, topBaseLayout, bottomBaseLayout;
    //头部返回文本、标题文本和更多文本
    protected TextView backBaseTextView, titleBaseTextView, moreBaseTextView;
    //头部更多视图
    protected LinearLayout moreBaseLayout;
    //主体内容视图
    protected ExpendLinearLayout containerBaseLayout;
    //主体外层视图
    protected FrameLayout bodyBaseLayout;
    /**
     * Set to this as the first step of onCreate; it is null before onCreate, so no resource lookup
     * here or in a subclass may run earlier.
     */
    protected Context context;
    //进度框视图
    private Dialog progressBaseDialog;
    //头部背景视图
    protected RelativeLayout topHeaderLayout;
    //进度框的提示文本
    private TextView contentBaseTextView;
    /**
     * 用来记录dispatch中的按下的第一次x轴和y轴值
     */
    private float baseDispatchX = 0, baseDispatchY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        ActivityUtils.getInstance().addActivity(this);
        // Runs before super.onCreate, so overrides can apply settings that must come first, but no
        // base view field is assigned yet.
        initBeforeOnCreate();
        super.onCreate(savedInstanceState);
        // The layout is found by its name at runtime; setContentView must come before
        // initBaseView, because the findViewById calls there search this layout.
        int layoutID = SystemUtils.getResourceID(context, "activity_base", "layout");
        setContentView(layoutID);
        initBaseView();
        // Hook order matters: views found in initView are already set when initValues fills them
        // and when initListeners attaches handlers.
        initView();
        initValues();
        initListeners();
    }

    /**
     * 功能描述：初始化父类视图
     */
    protected void initBaseView() {
        // Every ID is looked up by name, so renaming an XML id or layout breaks the matching
        // findViewById and leaves that field null.
        int parentLayoutID = SystemUtils.getResourceID(context, "ll_base_parent", "id");
        int bottomLayoutID = SystemUtils.getResourceID(context, "ll_base_bottom", "id");
        int topLayoutID = SystemUtils.getResourceID(context, "ll_base_top", "id");
        int containerLayoutID = SystemUtils
                .getResourceID(context, "ll_base_container", "id");
        int bodyLayoutID = SystemUtils.getResourceID(context, "fl_base_body", "id");
        int topViewID = SystemUtils.getResourceID(context, "include_layout_base_top", "layout");
        int backBaseTextViewID = SystemUtils.getResourceID(context, "tv_base_top_back", "id");
        int titleBaseTextViewID = SystemUtils.getResourceID(context, "tv_base_top_title", "id");
        int moreBaseTextViewID = SystemUtils.getResourceID(context, "tv_base_top_more", "id");
        int moreBaseLayoutID = SystemUtils.getResourceID(context, "ll_base_top_more", "id");
        int topHeaderLayoutID = SystemUtils.getResourceID(context, "rl_base_top", "id");
        parentBaseLayout = (LinearLayout) findViewById(parentLayoutID);
        topBaseLayout = (LinearLayout) findViewById(topLayoutID);
        bottomBaseLayout = (LinearLayout) findViewById(bottomLayoutID);
        containerBaseLayout = (ExpendLinearLayout) findViewById(containerLayoutID);
        bodyBaseLayout = (FrameLayout) findViewById(bodyLayoutID);
        // The header layout is inflated without a parent, so its views are looked up in topView
        // rather than in the activity until it is attached below.
        View topView = View.inflate(context, topViewID, null);
        backBaseTextView = (TextView) topView.findViewById(backBaseTextViewID);
        titleBaseTextView = (TextView) topView.findViewById(titleBaseTextViewID);
        moreBaseTextView = (TextView) topView.findViewById(moreBaseTextViewID);
        moreBaseLayout = (LinearLayout) topView.findViewById(moreBaseLayoutID);
        topHeaderLayout = (RelativeLayout) topView.findViewById(topHeaderLayoutID);
        int topHeightID = SystemUtils.getResourceID(context,"height_base_top","dimen");
        Log.i(tag,"top height dimen id is===" + topHeightID);
        // A zero dimen ID falls back to WRAP_CONTENT; otherwise height_base_top is converted to
        // pixels, e.g. 48dp on a density-2 screen gives 96px.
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
     * 功能描述:<br/>
     * 处理顶部返回点击<br/>
     */
    public void handleBackView() {
        // Public so a subclass can override what the header back text does; the back key in
        // onBackPressed calls ViewHelper directly and ignores this override.
        ViewHelper.finishActivity(this);
    }

    /**
     * 功能描述：在OnCreate初始化之前进行一些必要的设置，如注册EventBus、设置共享元素等等<br/>
     *
     */
    protected void initBeforeOnCreate() {
    }


    /**
     * 功能描述：初始化界面<br/>
     */
    protected abstract void initView();

    /**
     * 功能描述：初始化界面中的控件值<br/>
     */
    protected abstract void initValues();

    /**
     * 功能描述：初始化所有控件的点击事件<br/>
     */
    protected abstract void initListeners();

    /**
     * 功能描述：显示带提示语的进度条<br/>
     * <p>
     * 注意事项：resID不大于0时显示默认的加载提示<br/>
     *
     * @param resID 字符串资源ID
     */
    protected void showProgressDialog(int resID) {
        // The dialog and its text view are created on the first call only; later calls just change
        // the text and show it again.
        if (progressBaseDialog == null) {
            int theme = SystemUtils.getResourceID(context, "albetia_dialog", "style");
            Activity dialogContext = this;
            // Climbs getParent to the outermost activity, so when this activity is embedded in a
            // parent the dialog uses the top-level activity's window.
            while (dialogContext.getParent() != null) {
                dialogContext = dialogContext.getParent();
            }
            progressBaseDialog = new Dialog(dialogContext, theme);
            int resource = SystemUtils.getResourceID(context, "dialog_albetia_custom", "layout");
            View view = View.inflate(context, resource, null);
            int id = SystemUtils.getResourceID(context, "tv_dialog_content", "id");
            contentBaseTextView = (TextView) view.findViewById(id);
            progressBaseDialog.setContentView(view);
        }
        // Zero or a negative ID selects the default "loadding" string, which is how the
        // no-argument overload gets the default text.
        if(resID <=0){
            int textID = SystemUtils.getResourceID(context, "loadding", "string");
            contentBaseTextView.setText(textID);
        }else{
            contentBaseTextView.setText(resID);
        }
        progressBaseDialog.show();
    }

    /**
     * 功能描述：显示带默认提示语的进度条<br/>
     */
    protected void showProgressDialog() {
        showProgressDialog(0);
    }

    /**
     * 功能描述：显示土司消息<br/>
     *
     * @param resID 字符串资源ID
     */
    protected void showToast(int resID) {
        TipUtils.showToast(context, resID);
    }

    /**
     * 功能描述：关闭进度条<br/>
     */
    protected void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so onDestroy can
        // call it unconditionally.
        if (progressBaseDialog != null && progressBaseDialog.isShowing()) {
            progressBaseDialog.dismiss();
        }
    }

    /**
     * 功能描述：根据ID获取控件<br/>
     *
     * @param id 控件ID
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    protected <T> T getView(int id) {
        return (T) findViewById(id);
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
        // The child fills the container in both directions, so one content view takes the whole
        // body area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerBaseLayout.addView(view, lp);
    }

    /**
     * 判断是否需要隐藏输入框<br/>
     *
     * @param v     当前获取到焦点的 View<br/>
     * @param event 触摸事件<br/>
     * @return 焦点是输入框且触摸点在输入框之外时返回true<br/>
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A null focus or a focus that is not an EditText returns false, so the keyboard is left
        // alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds test uses strict comparisons, so a touch exactly on the edge counts as
            // outside; e.g. an EditText at (20,100) sized 200x50 keeps the keyboard for a touch at
            // (120,130).
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN records the start point; moves pass straight to the window dispatch
        // below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            baseDispatchX = ev.getX();
            baseDispatchY = ev.getY();
        }else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            float x = ev.getX();
            float y = ev.getY();
            // The gesture counts as a tap only if it moved less than dip2px(context, 10) on both
            // axes; e.g. down (100,200) and up (104,203) is a tap, while a 40px scroll skips the
            // keyboard check.
            if(Math.abs(baseDispatchX - x) < DensityUtils.dip2px(context,10)
                    && Math.abs(baseDispatchY - y) < DensityUtils.dip2px(context,10)){
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                // A tap goes through FragmentActivity's own dispatch instead of the window path
                // below.
                return super.dispatchTouchEvent(ev);
            }
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity dies so its window does not outlive it;
        // removeActivity pairs with the addActivity call in onCreate.
        dismissProgressDialog();
        ActivityUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.i("devtag","base press =======");
        // super.onBackPressed is not called, so the back key always finishes through ViewHelper.
        ViewHelper.finishActivity(this);
    }
}
