/*
 * Draws a line chart on a SurfaceView: a column of y labels with grid lines, then one polyline per
 * line number with dots and x labels. Drawing needs both a call to startChart and an existing
 * surface. Whichever comes second triggers drawChart, and each change in surface size redraws.
 * drawOn lays out the plot area from the paddings and text sizes, spaces each line's points across
 * the width by index, and places them vertically by their ratio from the top.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：折线图(词汇量曲线)<br/>
 * 左边是y轴刻度文字(setYvalue，从下往上)，底部是每个点的x轴文字。每个点的纵坐标是它到图表顶部的比例
 * (0在顶部，1在底部)，横坐标是它在折线里的序号。设置好参数和数据后调用startChart画出来。
 */
public class ChartView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Text sizes are in pixels. They also set the plot's top margin and twice its bottom margin.
     */
    private float leftTextSize = 24;
    private float bottomTextSize = 24;
    private int chartLineColor = Color.GREEN;
    private float chartLeftPadding;
    private float chartRightPadding;
    /** y轴文字的宽度 */
    private float yTextWidth;
    /** y轴文字距左边的距离 */
    private float yTextpaddingleft;
    /** y轴刻度代表的最大值和最小值(刻度文字由setYvalue给出，点的位置已按比例算好，这两个值只作记录) */
    private int yMaxValue = 100;
    private int yMinValue = 0;
    /** 折线的条数 */
    private int lines = 1;
    private String[] yValue = new String[0];
    private List<ChartData> data = new ArrayList<ChartData>();
    /**
     * Together with isSurfaceReady, this gates drawChart.
     */
    private boolean isStarted;
    private boolean isSurfaceReady;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registering the callback lets the surface life cycle drive redraws.
        getHolder().addCallback(this);
        textPaint.setColor(Color.GRAY);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        // The line width is 3 dp converted to pixels, and the dot radius is derived from it.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = leftTextSize;
    }

    public void setBottomTextSize(float bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
    }

    public void setChartLineColor(int chartLineColor) {
        this.chartLineColor = chartLineColor;
    }

    public void setChartLeftPadding(float chartLeftPadding) {
        this.chartLeftPadding = chartLeftPadding;
    }

    public void setChartRightPadding(float chartRightPadding) {
        this.chartRightPadding = chartRightPadding;
    }

    public void setyTextWidth(float yTextWidth) {
        this.yTextWidth = yTextWidth;
    }

    public void setyTextpaddingleft(float yTextpaddingleft) {
        this.yTextpaddingleft = yTextpaddingleft;
    }

    public void setYMaxValue(int yMaxValue) {
        this.yMaxValue = yMaxValue;
    }

    public void setYMinValue(int yMinValue) {
        this.yMinValue = yMinValue;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    /**
     * 功能描述：设置y轴刻度文字，从下往上<br/>
     */
    public void setYvalue(String[] yValue) {
        // A null array becomes empty, which draws only the bottom grid line.
        this.yValue = yValue == null ? new String[0] : yValue;
    }

    public void setData(List<ChartData> data) {
        // The list is kept as given, so later changes to it show up on the next draw.
        this.data = data == null ? new ArrayList<ChartData>() : data;
    }

    /**
     * 功能描述：开始画图，界面还没准备好时等界面创建后再画<br/>
     */
    public void startChart() {
        isStarted = true;
        // Draws now if the surface exists; otherwise surfaceChanged draws once it does.
        drawChart();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Creation only marks the surface as ready. The first draw waits for surfaceChanged, which
        // follows with the size.
        isSurfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        isSurfaceReady = true;
        drawChart();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After destruction, drawChart does nothing until the surface is back.
        isSurfaceReady = false;
    }

    private void drawChart() {
        if (!isStarted || !isSurfaceReady) {
            return;
        }
        SurfaceHolder holder = getHolder();
        // lockCanvas returns null when the surface cannot be drawn on, and then nothing is drawn.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // Clearing to transparent removes the previous drawing before the new one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawOn(canvas, getWidth(), getHeight());
        } finally {
            // Unlocking in finally posts the frame even if drawing throws, so the surface is not
            // left locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 在给定大小的画布上画出刻度、网格和折线
     */
    private void drawOn(Canvas canvas, int width, int height) {
        // The plot starts after the left padding, the label gap and the label width. The top
        // leaves one y text height so the top label fits, and the bottom leaves two x text heights
        // for the x labels.
        float left = chartLeftPadding + yTextpaddingleft + yTextWidth;
        float right = width - chartRightPadding;
        float top = leftTextSize;
        float bottom = height - bottomTextSize * 2;
        // A view too small for these margins shows only the cleared background.
        if (right <= left || bottom <= top) {
            return;
        }
        float chartHeight = bottom - top;

        // y axis: labels from the bottom up, one grid line each, the last one at the top.
        textPaint.setTextSize(leftTextSize);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawLine(left, bottom, right, bottom, gridPaint);
        for (int i = 0; i < yValue.length; i++) {
            // Label i sits at fraction (i + 1) / n up from the bottom. With four labels on a 400
            // px tall plot, they land 100, 200, 300 and 400 px above the bottom, the last on the
            // top edge.
            float y = bottom - chartHeight * (i + 1) / yValue.length;
            canvas.drawLine(left, y, right, y, gridPaint);
            // Labels are right-aligned at half the label gap left of the plot and lowered by a
            // third of the text size so they sit level with their grid line.
            canvas.drawText(yValue[i], left - yTextpaddingleft / 2, y + leftTextSize / 3, textPaint);
        }

        textPaint.setTextSize(bottomTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int line = 0; line < Math.max(1, lines); line++) {
            List<ChartData> points = new ArrayList<ChartData>();
            int maxIndex = 0;
            // Each pass rescans all points, keeping those of this line and tracking their largest
            // index.
            for (ChartData item : data) {
                if (item.getLine() == line) {
                    points.add(item);
                    maxIndex = Math.max(maxIndex, item.getxIndex());
                }
            }
            if (points.isEmpty()) {
                continue;
            }
            // The largest index spans the full width, so indexes 0 to 4 over 400 px give a 100 px
            // step. A line whose points all have index 0 gets a step of 0.
            float step = maxIndex == 0 ? 0 : (right - left) / maxIndex;
            int color = line == 0 ? chartLineColor : Color.rgb((chartLineColor >> 16 & 0xff) / 2,
                    (chartLineColor >> 8 & 0xff) / 2, (chartLineColor & 0xff) / 2);
            linePaint.setColor(color);
            pointPaint.setColor(color);
            Path path = new Path();
            // Points are joined in list order, not sorted by index, so each line's points need to
            // arrive in x order.
            for (int i = 0; i < points.size(); i++) {
                ChartData item = points.get(i);
                // A single point is drawn in the middle.
                float x = maxIndex == 0 ? (left + right) / 2 : left + step * item.getxIndex();
                // Ratios are clamped to 0 to 1, so values out of range sit on the top or bottom
                // edge. A ratio of 0.25 on a 400 px plot lands 100 px below the top.
                float ratio = Math.max(0, Math.min(1, item.getY()));
                float y = top + chartHeight * ratio;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                // The dot radius is 1.5 times the line width.
                canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5f, pointPaint);
                if (item.getxText() != null) {
                    // Each x label is centered under its point, 1.5 text heights below the plot
                    // bottom.
                    canvas.drawText(item.getxText(), x, bottom + bottomTextSize * 1.5f, textPaint);
                }
            }
            // The path is stroked after all its dots, so the line is drawn over them.
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * 折线上的一个点
     */
    public static class ChartData {
        /** 到图表顶部的比例，0在顶部，1在底部 */
        private float y;
        /** 点的名称 */
        private String name;
        /** x轴文字 */
        private String xText;
        /** 在折线里的序号，从0开始 */
        private int xIndex;
        /** 属于第几条折线，从0开始 */
        private int line;

        /**
         * Values are stored as given; drawOn clamps y and groups points by line.
         */
        public ChartData(float y, String name, String xText, int xIndex, int line) {
            this.y = y;
            this.name = name;
            this.xText = xText;
            this.xIndex = xIndex;
            this.line = line;
        }

        public float getY() {
            return y;
        }

        public String getName() {
            return name;
        }

        public String getxText() {
            return xText;
        }

        public int getxIndex() {
            return xIndex;
        }

        public int getLine() {
            return line;
        }
    }
}
