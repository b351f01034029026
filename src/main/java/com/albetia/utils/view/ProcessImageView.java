/*
 * Draws an ImageView clipped to a rounded rectangle and can lay a translucent dark panel with a
 * percentage label over it to show progress. draw stacks two layers: a white rounded rectangle as
 * the mask, then a SRC_IN layer holding the image, overlay and optional border, so restoring it
 * keeps only pixels inside the rounded shape. setProcess stores the percentage and sizes the
 * overlay, and onLayout recomputes it whenever the view's size changes.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.albetia.utils.tools.DensityUtils;

/**
 * 圆角ImageView
 *
 */
public class ProcessImageView extends ImageView {

    private final RectF roundRect = new RectF();
    /**
     * Corner radius in dp until init scales it to pixels, e.g. 6 × density 2 = 12 px.
     */
    private float rect_adius = 6;
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();

    private Paint textBgPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Progress percentage; the initial -1 hides the overlay, which is drawn only for values 0 to
     * 99.
     */
    private int text = -1;
    private float textHeight = 0;
    private float textWidth = 0;
    private int padding = 0;
    private float textBottom = 0;

    private RectF textBgRectF = new RectF();
    private RectF processRectF = new RectF();
    private Paint borderPaint = null;

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProcessImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(2f);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // 去除锯齿
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps what this paint's layer draws only where the white mask underneath has
        // pixels.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 遮罩层抗拒齿
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);

        // 计算圆角的大小(像素级:如1像素的圆角、2像素、3像素...)
        float density = getResources().getDisplayMetrics().density;
        rect_adius = rect_adius * density;


        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        textHeight = fontMetrics.bottom - fontMetrics.top;
        textBottom = fontMetrics.bottom;
        textBgPaint.setColor(Color.parseColor("#aa000000"));
        padding = DensityUtils.dip2px(getContext(), 5);
    }

    /**
     * Takes pixels, not dp: no density scaling is applied here, unlike the default set in init.
     */
    public void setRectAdius(float adius) {

        this.rect_adius = adius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();
        roundRect.set(0, 0, w, h);

        // The overlay starts at text% of the height and runs to the bottom, e.g. 30 on a 200 px
        // view covers y 60 to 200, so it shrinks as progress grows.
        float v = text / 100f * h;
        processRectF.set(0, v, w, h);
        textBgRectF.set(0, getHeight() - textHeight - 2 * padding, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // 新建图层
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);


        // 通过画笔  draw 遮罩层
        canvas.drawRoundRect(roundRect, rect_adius, rect_adius, zonePaint);

        // SRC_IN 只显示上层绘制与遮罩层重叠的部分
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);


        super.draw(canvas);

        if (text > -1 && text < 100) {
            // 绘制进度背景和百分比文字
            canvas.drawRoundRect(processRectF, 0, rect_adius, textBgPaint);
            // Centred horizontally with the textWidth measured in setProcess; the baseline sits
            // textBottom below the vertical middle.
            canvas.drawText(text + "%", (getWidth() - textWidth) / 2f, getHeight() / 2 + textBottom, textPaint);
        }

        if (borderPaint != null) {
            canvas.drawRoundRect(roundRect, rect_adius, rect_adius, borderPaint);
        }
        // Restoring composites the content layer onto the rounded mask through maskPaint.
        canvas.restore();
    }

    public void setProcess(int process, int... textSize) {
        this.text = process;

        // Only the first varargs value is used, as a size in sp.
        if (textSize != null && textSize.length > 0) {
            textPaint.setTextSize(DensityUtils.sp2px(getContext(), textSize[0]));
        }
        textWidth = textPaint.measureText(text + "%");
        // Before the first layout the size is 0, so the rectangle is left for onLayout to compute.
        if (process < 101 && getWidth() != 0 && getHeight() != 0) {
            float v = text / 100f * getHeight();
            processRectF.set(0, v, getWidth(), getHeight());
        }

        invalidate();
    }

    public void showBorder(int borderWidth, int color) {
        borderPaint = new Paint();
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);

        borderPaint.setStyle(Paint.Style.STROKE);
        // SRC_ATOP draws the stroke only over pixels already in the layer; the border appears on
        // the next draw.
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }
}
