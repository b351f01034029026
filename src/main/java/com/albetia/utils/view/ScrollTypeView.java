/*
 * Shows a horizontally scrolling row of text titles and highlights the selected one. addChildViews
 * builds every title as a TextView inside one horizontal LinearLayout, each tagged with its index;
 * a tap reports that index to the OnTitleClickListener and then recolours the row through
 * resetTitlePosition. Padding, text size and colours are only stored by their setters and read
 * when titles are built or recoloured, so set them before addChildViews.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScrollTypeView extends HorizontalScrollView implements View.OnClickListener {
    private LinearLayout container;
    private Context context;

    /**
     * Zero means no custom colour, so the colorN or colorS default applies instead; a colour value
     * of 0 cannot be chosen.
     */
    private int normalColor = 0;
    private int selectColor = 0;
    private int padidngLeft = 5;
    private int padidngRight = 5;
    private int padidngTop = 5;
    private int padidngBottom = 5;
    private int textSize = 16;

    /**
     * Parallel to the container's children: index i holds the TextView tagged i.
     */
    private List<TextView> titleTextViews;
    private String colorS = "#FF5B0A";// 选中颜色
    private String colorN = "#000000";// 普通颜色

    private OnTitleClickListener onTitleClickListener;

    public ScrollTypeView(Context context) {
        super(context);
        init(context);
    }

    public ScrollTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        titleTextViews = new ArrayList<>();
        this.context = context;
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        container = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnTitleClickListener(OnTitleClickListener listener) {
        // Null is ignored, so an installed listener cannot be removed this way.
        if (listener != null) {
            this.onTitleClickListener = listener;
        }
    }

    @Override
    public void setPadding(int left, int right, int top, int bottom) {
        // Does not call super, so the scroll view's own padding is untouched; the values only pad
        // titles made by later addChildViews calls.
        this.padidngBottom = bottom;
        this.padidngTop = right;
        this.padidngLeft = left;
        this.padidngRight = top;
    }

    /**
     * 设置字体大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        // Zero or negative sizes are ignored; the size is applied in sp to titles built
        // afterwards.
        if (textSize > 0) {
            this.textSize = textSize;
        }
    }

    /**
     * 设置字体颜色
     *
     * @param normalColor 普通颜色
     * @param selectColor 选中颜色
     */
    public void setTextColor(int normalColor, int selectColor) {
        this.normalColor = normalColor;
        this.selectColor = selectColor;
    }

    public void removeAllChildView() {
        container.removeAllViews();
        titleTextViews.clear();
    }

    /**
     * 动态添加标题
     *
     * @param list
     */
    public void addChildViews(List<String> list) {
        // A null or empty list returns early and leaves the current titles in place.
        if (list == null || list.size() == 0) {
            return;
        }
        removeAllChildView();
        for (int i = 0; i < list.size(); i++) {
            TextView t = new TextView(context);
            t.setTextSize(textSize);
            setTextNormalColor(t);
            //添加文字四周空格
            t.setPadding(padidngLeft, padidngTop, padidngRight, padidngBottom);
            t.setText(list.get(i));
            t.setTag(i);
            container.addView(t);
            titleTextViews.add(t);
            t.setOnClickListener(this);
        }
        // The first title starts selected without notifying the listener.
        TextView t = titleTextViews.get(0);
        setTextSelectColor(t);
    }

    private void setTextNormalColor(TextView t) {
        if (normalColor == 0) {
            t.setTextColor(Color.parseColor(colorN));
        } else {
            t.setTextColor(normalColor);
        }
    }

    private void setTextSelectColor(TextView t) {
        if (selectColor == 0) {
            t.setTextColor(Color.parseColor(colorS));
        } else {
            t.setTextColor(selectColor);
        }
    }

    /**
     * 点击标题
     */
    public interface OnTitleClickListener {
        void onTitleClicked(int position);
    }

    /**
     * 选中对应位置的标题
     *
     * @param position 位置
     */
    public void resetTitlePosition(int position) {
        for (int i = 0; i < titleTextViews.size(); i++) {
            TextView title = titleTextViews.get(i);
            setTextNormalColor(title);
        }
        // Every title is reset first, so a position past the end leaves none selected.
        if (position < titleTextViews.size()) {
            TextView title = titleTextViews.get(position);
            setTextSelectColor(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are the Integer indexes set in addChildViews.
        int position = (Integer) v.getTag();
        // The listener is told before the highlight moves.
        if (onTitleClickListener != null) {
            onTitleClickListener.onTitleClicked(position);
        }
        resetTitlePosition(position);
    }
}
