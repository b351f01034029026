/*
 * Hides the cursor of one registered EditText whenever a touch passes through this layout.
 * setRectView registers the field, and dispatchTouchEvent hides its cursor before normal dispatch;
 * nothing here shows the cursor again.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CursorLinearLayout extends LinearLayout {
    EditText editTv;
    Rect rect = new Rect();
    public CursorLinearLayout(Context context) {
        super(context);
    }

    public CursorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CursorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRectView(EditText editTv){
        this.editTv = editTv;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        setCursor();
        return super.dispatchTouchEvent(ev);
    }

    private void setCursor(){
        // isCursorVisible exists only from API 16, so older versions hide the cursor without
        // checking it.
        if(Build.VERSION.SDK_INT>=16){
            if(editTv!=null&&editTv.isCursorVisible()){
                editTv.setCursorVisible(false);
            }
        }else{
            if(editTv!=null){
                editTv.setCursorVisible(false);
            }
        }
    }
}
