/*
 * A circular image view for avatars that adds nothing to CircleImageView: each of its three
 * constructors passes its arguments straight to the matching superclass constructor.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.albetia.utils.view.CircleImageView;

/**
 * 功能描述：圆形的图片(头像)，与 {@link CircleImageView} 相同
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
