/*
 * Three radio buttons from an inflated layout act as one choice through their selected flags. A
 * tap selects the tapped button, deselects the other two, and calls the matching listener method
 * with the int stored by setTag, so one listener can serve several controls. setSelectorStatus
 * sets the same flags from code without calling the listener. Only the selected flag is set here,
 * not the buttons' checked state.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.weltavia.wheat.R;

public class ThreeRadioButton extends LinearLayout implements View.OnClickListener{

    private Context mContext;

    private RadioButton rbFirst;
    private RadioButton rbSecond;
    private RadioButton rbThird;
    /**
     * The int from setTag, returned by getTag and passed to every callback; it is 0 until set.
     */
    private int mRadioButton;
    private onClickListener mListener;

    /**
     * These values are the ones setSelectorStatus acts on.
     */
    public static final int SELECT_TYPE_FIRST = 1;
    public static final int SELECT_TYPE_SECOND = 2;
    public static final int SELECT_TYPE_THIRD = 3;

    public ThreeRadioButton(Context context) {
        super(context);
    }

    public ThreeRadioButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initValue(context);
    }

    private void initValue(Context context) {
        // The layout is inflated without a parent and then added as a child of this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.radiobuttonthree, null);
        rbFirst = (RadioButton) view.findViewById(R.id.first_rb);
        rbSecond = (RadioButton) view.findViewById(R.id.second_rb);
        rbThird = (RadioButton) view.findViewById(R.id.third_rb);
        rbFirst.setOnClickListener(this);
        rbSecond.setOnClickListener(this);
        rbThird.setOnClickListener(this);

        addView(view);
    }

    /**
     * Any value other than the three constants leaves all flags unchanged.
     */
    public void setSelectorStatus(int status) {
        switch (status){
            case SELECT_TYPE_FIRST:
                rbFirst.setSelected(true);
                rbSecond.setSelected(false);
                rbThird.setSelected(false);
                break;
            case SELECT_TYPE_SECOND:
                rbFirst.setSelected(false);
                rbSecond.setSelected(true);
                rbThird.setSelected(false);
                break;
            case SELECT_TYPE_THIRD:
                rbFirst.setSelected(false);
                rbSecond.setSelected(false);
                rbThird.setSelected(true);
                break;
        }
    }

    public void setText(String text, String text1, String text2) {
        rbFirst.setText(text);
        rbSecond.setText(text1);
        rbThird.setText(text2);
    }

    /**
     * This is an int overload beside View.setTag(Object); it writes only mRadioButton.
     */
    public void setTag(int radioButton) {
        mRadioButton = radioButton;
    }

    @Override
    public Integer getTag() {
        return mRadioButton;
    }

    public void setThreeOnClickListener(onClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Flags are updated before the callback, so the listener already sees the new selection. A
        // listener must be set through setThreeOnClickListener before the first tap.
        switch (v.getId()) {
            case R.id.first_rb:
                rbFirst.setSelected(true);
                rbSecond.setSelected(false);
                rbThird.setSelected(false);
                mListener.firstOnClick(mRadioButton);
                break;
            case R.id.second_rb:
                rbFirst.setSelected(false);
                rbSecond.setSelected(true);
                rbThird.setSelected(false);
                mListener.secondOnClick(mRadioButton);
                break;
            case R.id.third_rb:
                rbFirst.setSelected(false);
                rbSecond.setSelected(false);
                rbThird.setSelected(true);
                mListener.thirdOnClick(mRadioButton);
                break;
            default: break;
        }
    }

    public interface onClickListener {
        void firstOnClick(int radioButton);
        void secondOnClick(int radioButton);
        void thirdOnClick(int radioButton);
    }
}
