/*
 * A ListView with a letter index drawn in a strip along its right edge. dispatchDraw splits the
 * height into equal slices, one per entry of bodyIndex, and sizes the text to fit a slice. It also
 * highlights the pressed slice and shows a dialog with that letter. onTouchEvent sends touches in
 * the strip to checkPoint, which turns y into indexPosition and scrolls to the adapter's position
 * for that letter. indexHeight and textWidth, computed while drawing, are shared with touch
 * handling.
 */
package com.weltavia.wheat.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.SystemUtils;
import com.weltavia.wheat.adapter.AreaPhoneListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 带字母索引的列表
 */
public class HHIndexListView extends ListView {

    /**
     * This is the default index until setIndex replaces it. Each entry gets an equal slice of the
     * view's height.
     */
    public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O"
            , "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final String tag = HHIndexListView.class.getName();
    private static final int defaultTextColor = 0xff000000;
    /**
     * 默认距离右边的距离
     */
    private static final int defaultTextPadding = 20;
    private static final int defaultTextSize = 16;
    /**
     * The adapter maps a letter to a list position; setAdapter only accepts this type.
     */
    private AreaPhoneListAdapter adapter;
    /**
     * 字母列表
     */
    private List<String> bodyIndex;
    private int textColor = defaultTextColor;
    private int textBgColor = 0xff00ff00;
    private int textSize = defaultTextSize;
    private int textPadding = defaultTextPadding;
    private float textWidth = 0;
    private float indexHeight = 0;
    /**
     * -1 means no letter is pressed. Otherwise the value indexes bodyIndex, and checkPoint keeps
     * it in range.
     */
    private int indexPosition = -1;
    /**
     * 点击索引时显示样式
     */
    private Dialog indexDialog = null;
    private TextView indexTextView;
    private Context dialogContext;

    public HHIndexListView(Context context) {
        super(context);
        init();

    }

    public HHIndexListView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public HHIndexListView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init();
    }

    private void init() {
        bodyIndex = Arrays.asList(letters);
    }

    public void setDialogContext(Context context) {
        this.dialogContext = context;
    }

    public void setIndex(List<String> bodyIndex) {
        this.bodyIndex = bodyIndex;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSelectBgColor(int color) {
        this.textBgColor = color;
    }

    public void setTextPadding(int padding) {
        this.textPadding = padding;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        textSize = defaultTextSize;
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        float width = getWidth();
        float height = getHeight();
        Log.i(tag, "listview height===" + height + "===width==" + width);

        indexHeight = height / bodyIndex.size();
        Paint.FontMetrics fm = paint.getFontMetrics();

        float textHeight = fm.bottom - fm.top;

        textWidth = paint.measureText("M");
        Log.i("jdoe","text width is :"+textWidth);
        //自适应文字大小
        while (textHeight < indexHeight) {
            textSize += 2;
            paint.setTextSize(textSize);
            fm = paint.getFontMetrics();
            textHeight = fm.bottom - fm.top;
            textWidth = paint.measureText("M");
        }
        paint.setTextSize(textSize - 2);
        Log.i(tag, "text height is===" + textHeight + "index height==" + indexHeight + "===text size==" + textSize);
        //绘制背景颜色
        if (indexPosition != -1) {
            Paint rectPaint = new Paint();
            rectPaint.setColor(textBgColor);
            rectPaint.setAntiAlias(true);
            RectF rectF = new RectF(getWidth() - textWidth - textPadding * 2, indexPosition * indexHeight, getWidth(), (indexPosition + 1) * indexHeight);
            canvas.drawRoundRect(rectF, 5, 5, rectPaint);
            showIndexDialog();
        }
        for (int i = 0; i < bodyIndex.size(); i++) {
            // Each letter is centred in its slice: the slice top plus half the spare height, minus
            // fm.top, which is negative, to move from the top of the text box down to its
            // baseline.
            canvas.drawText(bodyIndex.get(i), width - textWidth - textPadding, i * indexHeight + (indexHeight - textHeight) / 2 - fm.top, paint);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that is not an AreaPhoneListAdapter makes this cast throw
        // ClassCastException; null passes.
        super.setAdapter(adapter);
        this.adapter = (AreaPhoneListAdapter) adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // checkPoint runs first and may set indexPosition and scroll. An up or cancel then resets
        // it to -1, so the redraw that follows clears the highlight, and the dialog is dismissed.
        // Touches in the strip are consumed and only the strip is redrawn; all other touches go to
        // the ListView.
        boolean isDrawLetter = true;
        float x = event.getX();
        float y = event.getY();

        boolean isWiget = checkPoint(x, y);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            indexPosition = -1;
            if (indexDialog != null && indexDialog.isShowing()) {
                indexDialog.dismiss();
            }
        }
        if (isWiget) {
            invalidate((int) (getWidth() - textWidth - textPadding * 2), 0, getWidth(), getHeight());
        } else {
            isDrawLetter = super.onTouchEvent(event);
        }
        return isDrawLetter;
    }

    /**
     * The dialog is built once and reused, with its style looked up by name; later calls only
     * update the letter. It uses dialogContext when one is set, else the view's own context.
     */
    private void showIndexDialog() {
        Context context = getContext();
        if (this.dialogContext != null) {
            context = dialogContext;
        }
        if (indexDialog == null) {
            int dialogStyle = SystemUtils.getResourceID(getContext(), "albetia_index_dialog", "style");
            indexDialog = new Dialog(context, dialogStyle);
            indexTextView = new TextView(context);
            indexTextView.setTextColor(0xffffffff);
            indexTextView.setTextSize(24);
            LinearLayout ll = new LinearLayout(context);
            ll.setGravity(Gravity.CENTER);
            ll.addView(indexTextView);
            indexDialog.setContentView(ll);
            WindowManager.LayoutParams params = indexDialog.getWindow().getAttributes();
            params.width = DensityUtils.dip2px(context, 75);
            params.height = DensityUtils.dip2px(context, 75);
            indexDialog.getWindow().setAttributes(params);
        }
        indexTextView.setText(bodyIndex.get(indexPosition));
        indexDialog.show();
    }

    /**
     * 利用地址和高度来判断点在哪一个字母上
     *
     * @return true:触摸点落在字母索引区域内
     */
    private boolean checkPoint(float x, float y) {
        // The strip starts at the same x as the highlight. Example: with indexHeight 30, y = 95
        // gives 3, the letter D, and y above the top or past the last slice is clamped. The
        // adapter's position for that letter, unless it is -1, is scrolled to the top.
        boolean isWiget = false;
        float right = getWidth() - textWidth - textPadding * 2;
        if (x >= right) {
            indexPosition = (int) (y / indexHeight);
            if (indexPosition >= bodyIndex.size()) {
                indexPosition = bodyIndex.size() - 1;
            }
            if (indexPosition < 0) {
                indexPosition = 0;
            }
            if (adapter != null) {
                int posi = adapter.getSelectItem(bodyIndex.get(indexPosition));
                Log.i(tag, "position is===" + posi);
                if (posi != -1) {
                    setSelectionFromTop(posi, 0);
                }
            }
            isWiget = true;

        } else {
            isWiget = false;
        }
        return isWiget;
    }

    public interface OnIndexSelectedListener {
        void onIndexSelect(int position);
    }
}
