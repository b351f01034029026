/*
 * Two radio buttons act as a two-way choice through their selected flags. A tap selects one,
 * deselects the other, and calls firstOnClick or secondOnClick with the int stored by setTag.
 * setSelectorStatus sets the flags from code without calling the listener.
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

public class TwoRadioButton extends LinearLayout implements View.OnClickListener{

    private Context mContext;

    private RadioButton rbValid;
    private RadioButton rbInvalid;
    /**
     * The int from setTag, returned by getTag and passed to both callbacks; it is 0 until set.
     */
    private int mRadioButton;
    private onClickListener mListener;

    /**
     * Plain ints with no meaning inside this class; whichever int setTag receives comes back in
     * the callbacks.
     */
    public static final int SETTINGTIPS = 1;
    public static final int SETTINGLANGUAGE = 2;
    public static final int SETTINGSPEAK = 3;
    public static final int SETTINGVOICE = 4;
    public static final int SETTINGCATEGORY = 5;
    public static final int SETTINGTODAY = 6;

    public TwoRadioButton(Context context) {
        super(context);
    }

    public TwoRadioButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initValue(context);
    }

    private void initValue(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.radiobuttontwo, null);
        rbValid = (RadioButton) view.findViewById(R.id.valid_rb);
        rbInvalid = (RadioButton) view.findViewById(R.id.invalid_rb);
        rbValid.setOnClickListener(this);
        rbInvalid.setOnClickListener(this);
        addView(view);
    }

    /**
     * True selects the first button and false the second, so exactly one is selected afterwards.
     */
    public void setSelectorStatus(boolean status) {
        rbValid.setSelected(status);
        rbInvalid.setSelected(!status);
    }

    public void setText(String text1, String text2) {
        rbValid.setText(text1);
        rbInvalid.setText(text2);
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

    public void setTwoOnClickListener(onClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Flags change before the callback, and a listener must be set through
        // setTwoOnClickListener before the first tap.
        switch (v.getId()) {
            case R.id.valid_rb:
                rbValid.setSelected(true);
                rbInvalid.setSelected(false);
                mListener.firstOnClick(mRadioButton);
                break;
            case R.id.invalid_rb:
                rbValid.setSelected(false);
                rbInvalid.setSelected(true);
                mListener.secondOnClick(mRadioButton);
                break;
            default: break;
        }
    }

    public interface onClickListener {
        void firstOnClick(int radioButton);
        void secondOnClick(int radioButton);
    }
}
