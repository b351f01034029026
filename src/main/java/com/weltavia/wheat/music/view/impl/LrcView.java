/*
 * Draws time-synced lyrics in a custom View: the current row is centred vertically, earlier rows
 * are stacked above it and later rows below until they leave the view, and rows wider than the
 * view are wrapped by generateNewRow into sub-rows with interpolated start times. seekLrcToTime
 * picks the playing row from mLastSelectTime, and changeCurrent turns the elapsed time into
 * gradient stops that getCurrentPlayTextShader paints as a highlight sweeping across the text.
 * seekLrcToWord instead stores a word that getSelectTextShader highlights in every row containing
 * it. Each onDraw rebuilds the word rectangles that onTouchEvent hit-tests to open the dictionary
 * screen for a tapped word. setLrc must supply rows before any seek does anything, and both seeks
 * are ignored unless the mode is DISPLAY_MODE_NORMAL.
 */
package com.weltavia.wheat.music.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.model.WordInfo;
import com.weltavia.wheat.music.view.ILrcView;
import com.weltavia.wheat.music.view.ILrcViewListener;
import com.weltavia.wheat.utils.MatchWordUtils;
import com.weltavia.wheat.view.wheelview.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View implements ILrcView {
    public static final String TAG = "LrcView";
    //=====================控件参数======================
    private List<LrcRow> mLrcRows;
    /**
     * seekLrcToTime and seekLrcToWord act only in DISPLAY_MODE_NORMAL. doSeek switches to SEEK and
     * doScale to SCALE, and onDraw draws the seek line and time text only in SEEK.
     */
    private int mDisplayMode = DISPLAY_MODE_NORMAL;

    public static final int DISPLAY_MODE_NORMAL = 0;
    public static final int DISPLAY_MODE_SEEK = 1;
    public static final int DISPLAY_MODE_SCALE = 2;
    /**
     * Vertical drag distance in pixels below which doSeek ignores a move.
     */
    private int mMinSeekFiredOffset = 10;

    /**
     * Index into mLrcRows of the row drawn at the centre. setLrc resets it to 0, and seekLrc and
     * doSeek change it; doSeek clamps it to the valid index range.
     */
    private int mHignlightRow = 0;
    private int mHignlightRowColor = Color.parseColor("#9fcc24");
    private int mNormalRowColor = Color.WHITE;
    private int mSeekLineColor = Color.CYAN;
    private int mSeekLineTextColor = Color.CYAN;
    //Seek线字体
    private int mSeekLineTextSize = 15;
    private int mMinSeekLineTextSize = 13;
    private int mMaxSeekLineTextSize = 18;
    //歌词字体大小
    private int mLrcFontSize = 23;
    private int mMinLrcFontSize = 15;
    private int mMaxLrcFontSize = 35;
    //行间距
    private int mPaddingY = 10;
    //Seek线的左右padding值
    private int mSeekLinePaddingX = 0;
    private String mLoadingLrcTip = "Downloading lrc...";
    /**
     * Rectangles of every word drawn in the last frame. onDraw clears and refills it, and
     * onTouchEvent reads it, so taps are matched against the most recent layout.
     */
    private List<WordInfo> list = new ArrayList<WordInfo>();

    private Paint mPaint;
    private ILrcViewListener mLrcViewListener;
    private long mDuration;
    /**
     * Word highlighted by getSelectTextShader; it is set by seekLrcToWord and stays set even when
     * no row contains it.
     */
    private String mSelectWord;
    /**
     * Playback time in ms stored by seekLrcToTime and read by changeCurrent to place the gradient.
     */
    private long mLastSelectTime;
    /**
     * True after seekLrcToWord and false after seekLrcToTime; it decides whether the centre row
     * shows the word highlight or the playback sweep.
     */
    private boolean isSeekSelectWordRow;
    /**
     * Reference y for doSeek; it moves only once a drag has shifted at least one row, so small
     * moves add up.
     */
    private float mLastMotionY;

    /**
     * Fractions (0..1) of the row width where the playback gradient changes from the highlight
     * colour to the normal colour. The 0 to 0.01 default leaves almost the whole row in the normal
     * colour.
     */
    private float mGradientStart = 0;
    private float mGradientEnd = 0.01f;

    //========================多点触控手势========================
    private PointF mPointerOneLastMotion = new PointF();
    private PointF mPointerTwoLastMotion = new PointF();
    /**
     * When true, doScale enters SCALE mode and records the starting pointer positions before it
     * measures any change.
     */
    private boolean mIsFirstMove = false;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paint gets the initial 23px size before mLrcFontSize is replaced by 13dp. onDraw
        // resets the paint's text size each frame.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mLrcFontSize);
        mLrcFontSize = DensityUtil.dip2px(context, 13);
        mPaddingY = DensityUtil.dip2px(context, 13);
    }

    @Override
    public void setListener(ILrcViewListener mLrcViewListener) {
        this.mLrcViewListener = mLrcViewListener;
    }

    public void setLoadingTipText(String loadingTipText) {
        mLoadingLrcTip = loadingTipText;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.mNormalRowColor = normalTextColor;
    }

    public void setSelectTextColor(int selectTextColor) {
        this.mHignlightRowColor = selectTextColor;
    }

    /**
     * Splits the drawn row on single spaces and records a tap rectangle per word. dw is the
     * average space width, e.g. if "a bc" measures 30 and "abc" 24, then dw = 6. x starts at rowX
     * minus half the width to match centre-aligned drawing. Each rectangle covers the word plus
     * one dw, so they tile the row, and the last one reaches dw past the text. The stored word is
     * cut to MatchWordUtils.getWordLastPoint characters, but the width uses the uncut word. The
     * rectangle runs from rowY minus the given height down to rowY, the baseline.
     */
    private void setWordData(String str, int rowX, int rowY, int mLrcFontSize) {
        float textWidth = mPaint.measureText(str);
        String[] texts = str.split(" ");
        String tempText = str.replaceAll(" ", "");
        float tempAllW = mPaint.measureText(tempText);
        // 单词之间空格的平均宽度，只有一个单词时没有空格
        float dw = texts.length > 1 ? (textWidth - tempAllW) / (texts.length - 1) : 0;
        float x = rowX - textWidth / 2;
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                String word = texts[i];
                int end = MatchWordUtils.getWordLastPoint(word);
                float tempw = mPaint.measureText(word);
                word = word.substring(0, end);
                WordInfo info = new WordInfo();
                info.word = word;
                RectF rectF = new RectF();
                rectF.left = x;
                rectF.right = x + dw + tempw;
                x += dw + tempw;
                rectF.top = rowY - mLrcFontSize;
                rectF.bottom = rowY;
                info.rect = rectF;
                list.add(info);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        // Cleared first so only words drawn in this frame can be tapped.
        list.clear();
        // With no rows, only the loading tip is drawn, in the highlight colour and one font size
        // above the centre.
        if (mLrcRows == null || mLrcRows.size() == 0) {
            if (mLoadingLrcTip != null) {
                mPaint.setColor(mHignlightRowColor);
                mPaint.setTextSize(mLrcFontSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mLoadingLrcTip, getWidth() / 2, getHeight() / 2 - mLrcFontSize, mPaint);
            }
            return;
        }
        //draw highlight row
        //当前高亮行 中点x坐标
        int centerRowX = width / 2;
        // Line height (ascent to descent) used as the vertical step for every sub-row.
        int frontHight = (int) getFontHeight(mLrcFontSize);
        String highlightRowContent = mLrcRows.get(mHignlightRow).content;
        //当前高亮行 y坐标
        int highlightRowY = height / 2 - frontHight;
        mPaint.setColor(mHignlightRowColor);
        mPaint.setTextSize(mLrcFontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        //生成多行的数据
        ArrayList<LrcRow> lrcRowArrayList;
        // The following row's start time bounds the wrapped sub-rows' times; the last row uses
        // mDuration through the null argument.
        if (mHignlightRow < mLrcRows.size() - 1) {
            lrcRowArrayList = generateNewRow(mLrcRows.get(mHignlightRow), mLrcRows.get(mHignlightRow + 1), mPaint);
        } else {
            lrcRowArrayList = generateNewRow(mLrcRows.get(mHignlightRow), null, mPaint);
        }
        //高亮行总体的高度,例如两行的歌词
        int totalHighlightHeight = lrcRowArrayList.size() * frontHight;
        //当前高亮区域 中点y坐标
        int centerHighlightRowY = height / 2;
        //当前高亮行 起始y坐标
        int topHighlightRowY = centerHighlightRowY - totalHighlightHeight / 2;
        // Each sub-row's gradient is computed against the start time of the next sub-row, or of
        // the next lyric row for the last sub-row, so the sweep runs line by line. Sub-rows
        // outside their time span get the 0 to 0.01 stops.
        for (int i = 0; i < lrcRowArrayList.size(); i++) {
            //当前行的中点Y坐标
            highlightRowY = topHighlightRowY + frontHight / 2;
            if (i == lrcRowArrayList.size() - 1) {
                if (mHignlightRow < mLrcRows.size() - 1) {
                    changeCurrent(lrcRowArrayList.get(i), mLrcRows.get(mHignlightRow + 1));
                }
            } else {
                changeCurrent(lrcRowArrayList.get(i), lrcRowArrayList.get(i + 1));
            }
            String highlightRowContentTemp = lrcRowArrayList.get(i).content;
            // The shader overrides the paint colour; when it is null the highlight colour set
            // above shows.
            mPaint.setShader(getCurrentPlayTextShader(highlightRowContentTemp, centerRowX, highlightRowY, mPaint));
            canvas.drawText(highlightRowContentTemp, centerRowX, highlightRowY, mPaint);
            setWordData(highlightRowContentTemp, centerRowX, highlightRowY, frontHight);
            topHighlightRowY += frontHight;
        }
        // Cleared so the seek line and time text are drawn in solid colours.
        mPaint.setShader(null);
        //draw seek line and time string
        if (mDisplayMode == DISPLAY_MODE_SEEK) {
            mPaint.setColor(mSeekLineColor);
            //画拖动条
            canvas.drawLine(mSeekLinePaddingX, centerHighlightRowY + mPaddingY, width - mSeekLinePaddingX, centerHighlightRowY + mPaddingY, mPaint);
            mPaint.setColor(mSeekLineTextColor);
            mPaint.setTextSize(mSeekLineTextSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mLrcRows.get(mHignlightRow).strTime, 0, centerHighlightRowY, mPaint);
        }
        //draw other rows
        mPaint.setColor(mNormalRowColor);
        mPaint.setTextSize(mLrcFontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // Rows above: start mPaddingY above the highlighted block and walk backwards through the
        // lyrics. A row's sub-rows are drawn last to first so a wrapped row still reads top to
        // bottom. The loop stops once a full line height is above the view or the first row is
        // done.
        int centerRowY = 0;
        int rowTopy = centerHighlightRowY - mPaddingY - totalHighlightHeight / 2;
        int index = mHignlightRow - 1;
        while (rowTopy > -frontHight && index >= 0) {
            if (index < mLrcRows.size() - 1) {
                lrcRowArrayList = generateNewRow(mLrcRows.get(index), mLrcRows.get(index + 1), mPaint);
            } else {
                lrcRowArrayList = generateNewRow(mLrcRows.get(index), null, mPaint);
            }
            for (int j = lrcRowArrayList.size() - 1; j >= 0; j--) {
                if (rowTopy > -frontHight) {
                    centerRowY = rowTopy - frontHight / 2;
                    String rowContentTemp = lrcRowArrayList.get(j).content;
                    // getSelectTextShader returns null unless the row contains mSelectWord, so
                    // ordinary rows fall back to the plain normal colour.
                    mPaint.setShader(getSelectTextShader(rowContentTemp, centerRowX, centerRowY, mPaint));
                    canvas.drawText(rowContentTemp, centerRowX, centerRowY, mPaint);
                    setWordData(rowContentTemp, centerRowX, centerRowY, frontHight);
                    rowTopy -= frontHight;
                }
            }
            // Padding separates lyric rows only, not the sub-rows of one wrapped row.
            rowTopy = rowTopy - mPaddingY;
            index--;
        }
        mPaint.setShader(null);
        // Rows below mirror the upward pass, walking forward until the next line would start at or
        // past the view height.
        int rowBottomy = centerHighlightRowY + mPaddingY + totalHighlightHeight / 2;
        index = mHignlightRow + 1;
        while (rowBottomy < height && index < mLrcRows.size()) {
            if (index < mLrcRows.size() - 1) {
                lrcRowArrayList = generateNewRow(mLrcRows.get(index), mLrcRows.get(index + 1), mPaint);
            } else {
                lrcRowArrayList = generateNewRow(mLrcRows.get(index), null, mPaint);
            }

            for (int j = 0; j < lrcRowArrayList.size(); j++) {
                if (rowBottomy < height) {
                    centerRowY = rowBottomy + frontHight / 2;
                    String rowContentTemp = lrcRowArrayList.get(j).content;
                    mPaint.setShader(getSelectTextShader(rowContentTemp, centerRowX, centerRowY, mPaint));
                    canvas.drawText(rowContentTemp, centerRowX, centerRowY, mPaint);
                    setWordData(rowContentTemp, centerRowX, centerRowY, frontHight);
                    rowBottomy += frontHight;
                }
            }
            rowBottomy += mPaddingY;
            index++;
        }
        mPaint.setShader(null);
    }

    /**
     * 考虑歌词多行的情况、平滑、选词、选句等功能，重新生成Shader.
     *
     * @param currentLrc 当前歌词
     * @param centerRowX 中心点x
     * @param rowHeight  中心点y
     * @param paint      画笔
     */
    private LinearGradient getCurrentPlayTextShader(String currentLrc, int centerRowX,
                                                    int rowHeight, Paint paint) {
        LinearGradient linearGradient;
        // In word-selection mode the playing row gets the same word shader as the others. A null
        // result lets the paint's highlight colour show for the whole row.
        if (isSeekSelectWordRow) {
            linearGradient = getSelectTextShader(currentLrc, centerRowX, rowHeight, paint);
        } else {
            // The gradient spans the text's drawn horizontal extent. CLAMP gives everything left
            // of mGradientStart the highlight colour and everything right of mGradientEnd the
            // normal colour. E.g. a 200px row starting at x = 100 with stops 0.4 and 0.41 is
            // highlighted up to x = 180 and normal after x = 182.
            float currentLrcWidth = paint.measureText(currentLrc);
            float linearStartX = centerRowX - currentLrcWidth / 2;
            int defaultColor = mNormalRowColor;
            int selectColor = mHignlightRowColor;
            int colors[] = new int[]{selectColor, defaultColor};
            float pos[] = new float[]{mGradientStart, mGradientEnd};
            linearGradient = new LinearGradient(linearStartX, rowHeight, linearStartX + currentLrcWidth,
                    rowHeight, colors, pos, Shader.TileMode.CLAMP);
        }
        return linearGradient;
    }

    /**
     * 考虑歌词多行的情况，重新生成Shader.
     *
     * @param currentLrc 当前歌词
     * @param centerRowX 中心点x
     * @param rowHeight  中心点y
     * @param paint      画笔
     */
    private LinearGradient getSelectTextShader(String currentLrc, int centerRowX,
                                               int rowHeight, Paint paint) {
        // Returns null when no word is selected or the row lacks it.
        LinearGradient linearGradient = null;
        float currentLrcWidth = paint.measureText(currentLrc);
        float linearStartX = centerRowX - currentLrcWidth / 2;
        String selectWord = mSelectWord;
        int defaultColor = mNormalRowColor;
        int selectColor = mHignlightRowColor;
        if (!TextUtils.isEmpty(selectWord) && isContentSelectWord(currentLrc, selectWord)) {
            ArrayList<WordSelectTemp> wordSelectTempArrayList = new ArrayList<>();
            String[] wordList = currentLrc.split(" ");
            // curPos is the character offset of each word's start, assuming one space between
            // words (hence +1).
            int curPos = 0;
            for (int j = 0; j < wordList.length; j++) {
                String temp = wordList[j];
                //当前选中的单词
                if (MatchWordUtils.isSpecialWord(temp, selectWord)) {
                    WordSelectTemp wordSelectTemp = new WordSelectTemp();
                    //选中单词开始的宽度/总宽度
                    if (curPos == 0) {
                        wordSelectTemp.startPos = 0;
                    } else {
                        // Stops are prefix widths over the row width. E.g. in a 200px row, a word
                        // spanning 50 to 90px gives startPos 0.25 and endPos 0.45.
                        wordSelectTemp.startPos = paint.measureText(currentLrc.substring(0, curPos)) / currentLrcWidth;
                    }
                    //选中单词结束的宽度/总宽度
                    wordSelectTemp.endPos = paint.measureText(currentLrc.substring(0, MatchWordUtils.getWordLastPoint(temp) + curPos)) / currentLrcWidth;
                    wordSelectTempArrayList.add(wordSelectTemp);
                }
                curPos += temp.length() + 1;
            }
            int size = wordSelectTempArrayList.size();
            // Each occurrence contributes four stops (normal, highlight, highlight, normal), e.g.
            // 0.24, 0.25, 0.45, 0.46, for a narrow fade at each edge. Several occurrences give
            // consecutive blocks of four.
            int colors[] = new int[size * 4];
            float pos[] = new float[size * 4];
            for (int i = 0; i < size; i++) {
                colors[i * 4] = defaultColor;
                colors[i * 4 + 1] = selectColor;
                colors[i * 4 + 2] = selectColor;
                colors[i * 4 + 3] = defaultColor;
                float[] tempFloats = wordSelectTempArrayList.get(i).getSelectList();

                pos[i * 4] = tempFloats[0];
                pos[i * 4 + 1] = tempFloats[1];
                pos[i * 4 + 2] = tempFloats[2];
                pos[i * 4 + 3] = tempFloats[3];
            }
            linearGradient = new LinearGradient(linearStartX, rowHeight, linearStartX + currentLrcWidth,
                    rowHeight, colors, pos, Shader.TileMode.CLAMP);
        }
        return linearGradient;

    }

    /**
     * 根据position选择歌词,cb为true时触发歌词选中回调
     */
    public void seekLrc(int position, boolean cb) {
        // Out-of-range positions or missing rows are ignored. The listener is called only when cb
        // is true, and the internal seeks pass false.
        if (mLrcRows == null || position < 0 || position >= mLrcRows.size()) {
            return;
        }
        LrcRow lrcRow = mLrcRows.get(position);
        mHignlightRow = position;
        invalidate();

        if (mLrcViewListener != null && cb) {
            mLrcViewListener.onLrcSeeked(position, lrcRow);
        }
    }


    /**
     * Needs an event with two pointers. The first call while in SEEK mode only switches to SCALE
     * and does not resize. Later calls compute a step from getScale, apply it, then store the
     * current pointers so the next event measures only the new change.
     */
    private void doScale(MotionEvent event) {
        if (mDisplayMode == DISPLAY_MODE_SEEK) {
            mDisplayMode = DISPLAY_MODE_SCALE;
            Log.d(TAG, "change mode from DISPLAY_MODE_SEEK to DISPLAY_MODE_SCALE");
        } else {
            if (mIsFirstMove) {
                mDisplayMode = DISPLAY_MODE_SCALE;
                invalidate();
                mIsFirstMove = false;
                setTwoPointerLocation(event);
            }
            int scaleSize = getScale(event);
            Log.d(TAG, "scaleSize:" + scaleSize);
            if (scaleSize != 0) {
                setNewFontSize(scaleSize);
                invalidate();
            }
            setTwoPointerLocation(event);
        }

    }

    /**
     * Needs mLrcRows to be set. Rows moved equal the drag distance divided by the font size using
     * integer division, e.g. an 80px upward drag at a 34px font moves 2 rows forward. Dragging up
     * advances and dragging down goes back.
     */
    private void doSeek(MotionEvent event) {
        float y = event.getY();
        float offsetY = y - mLastMotionY;
        if (Math.abs(offsetY) < mMinSeekFiredOffset) {
            return;
        }
        mDisplayMode = DISPLAY_MODE_SEEK;

        int rowOffset = Math.abs((int) offsetY / mLrcFontSize);
        Log.d(TAG, "move to new hightlightrow : " + mHignlightRow + " offsetY: " + offsetY + " rowOffset:" + rowOffset);
        if (offsetY < 0) {
            mHignlightRow += rowOffset;
        } else if (offsetY > 0) {
            mHignlightRow -= rowOffset;
        }

        mHignlightRow = Math.max(0, mHignlightRow);
        mHignlightRow = Math.min(mHignlightRow, mLrcRows.size() - 1);

        // mLastMotionY is kept while no full row has been crossed, so a slow drag still reaches a
        // row step.
        if (rowOffset > 0) {
            mLastMotionY = y;
            invalidate();
        }
    }

    /**
     * 设置多点触摸的位置
     */
    private void setTwoPointerLocation(MotionEvent event) {
        // Index 1 is read, so the event must carry a second pointer.
        mPointerOneLastMotion.x = event.getX(0);
        mPointerOneLastMotion.y = event.getY(0);
        mPointerTwoLastMotion.x = event.getX(1);
        mPointerTwoLastMotion.y = event.getY(1);
    }

    /**
     * 设置新的字号大小
     */
    private void setNewFontSize(int scaleSize) {
        // Both sizes move by the same step and are clamped separately, e.g. 34 + 3 becomes 35 at
        // the 35 maximum.
        mLrcFontSize += scaleSize;
        mLrcFontSize = Math.max(mLrcFontSize, mMinLrcFontSize);
        mLrcFontSize = Math.min(mLrcFontSize, mMaxLrcFontSize);

        mSeekLineTextSize += scaleSize;
        mSeekLineTextSize = Math.max(mSeekLineTextSize, mMinSeekLineTextSize);
        mSeekLineTextSize = Math.min(mSeekLineTextSize, mMaxSeekLineTextSize);
    }

    /**
     * 根据手势来获取scale大小
     */
    private int getScale(MotionEvent event) {
        Log.d(TAG, "scaleSize getScale");
        // Compares the two-pointer spread on each axis with the stored spread and uses the axis
        // that changed more. The sign shows whether the fingers moved apart, and the size is one
        // step per 10px truncated. E.g. an x spread going from 100 to 135 with a y change of 5
        // gives +3, and changes under 10px give 0.
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        float oldXOffset = Math.abs(mPointerOneLastMotion.x - mPointerTwoLastMotion.x);
        float newXoffset = Math.abs(x1 - x0);
        float oldYOffset = Math.abs(mPointerOneLastMotion.y - mPointerTwoLastMotion.y);
        float newYoffset = Math.abs(y1 - y0);

        float maxOffset = Math.max(Math.abs(newXoffset - oldXOffset), Math.abs(newYoffset - oldYOffset));
        boolean zoomin;
        if (maxOffset == Math.abs(newXoffset - oldXOffset)) {
            zoomin = (newXoffset > oldXOffset) ? true : false;
        } else {
            zoomin = (newYoffset > oldYOffset) ? true : false;
        }
        Log.d(TAG, "scaleSize maxOffset:" + maxOffset);
        return zoomin ? (int) (maxOffset / 10) : -(int) (maxOffset / 10);
    }

    @Override
    public void setLrc(List<LrcRow> lrcRows, long duration) {
        // mDuration is used as the end time of the last row both in wrapping and in the gradient.
        mLrcRows = lrcRows;
        mDuration = duration;
        mHignlightRow = 0;
        this.invalidate();
    }

    @Override
    public void seekLrcToTime(long time) {
        // Ignored with no rows or outside normal mode; it also leaves word-selection mode.
        if (mLrcRows == null || mLrcRows.size() == 0 || mDisplayMode != DISPLAY_MODE_NORMAL) {
            return;
        }
        isSeekSelectWordRow = false;
        mLastSelectTime = time;

        // A row matches when the time is in [its time, next row's time), or strictly after its
        // time for the last row. A time of 0 always selects row 0. If nothing matches, such as a
        // time before the first row, the highlighted row is unchanged.
        for (int i = 0; i < mLrcRows.size(); i++) {
            LrcRow current = mLrcRows.get(i);
            LrcRow next;
            if ((i + 1) == mLrcRows.size()) {
                next = null;
            } else {
                next = mLrcRows.get(i + 1);
            }
            changeCurrent(current, next);
            if (time == 0) {
                seekLrc(0, false);
                return;
            }
            if ((time >= current.time && next != null && time < next.time) ||
                    (time > current.time && next == null)) {
                seekLrc(i, false);
                return;
            }

        }
    }

    /**
     * 选择歌词中的单词
     */
    public void seekLrcToWord(String word) {
        // Highlights the first row containing the word, using the same matching as the shader, so
        // the centred row shows the word highlighted.
        if (mLrcRows == null || mLrcRows.size() == 0 || mDisplayMode != DISPLAY_MODE_NORMAL) {
            return;
        }
        Log.d(TAG, "seekLrcToWord:" + word);
        isSeekSelectWordRow = true;
        mSelectWord = word;
        for (int i = 0; i < mLrcRows.size(); i++) {
            LrcRow current = mLrcRows.get(i);
            LrcRow next = (i + 1 == mLrcRows.size()) ? null : mLrcRows.get(i + 1);
            String content = current.content;
            if (!TextUtils.isEmpty(content) && isContentSelectWord(content, word)) {
                seekLrc(i, false);
                return;
            }
        }
    }

    /**
     * 检测content是否包含match单词
     *
     * @param content 当前行文本
     * @param match   匹配文本
     */
    private boolean isContentSelectWord(String content, String match) {
        // Splits on single spaces and leaves the word comparison to MatchWordUtils.isSpecialWord.
        String[] wordList = content.split(" ");
        for (int j = 0; j < wordList.length; j++) {
            String selectWord = wordList[j];
            if (MatchWordUtils.isSpecialWord(selectWord, match)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only a press is handled. Every word rectangle containing the point opens the
            // dictionary screen with the word in the "word" extra. FLAG_ACTIVITY_NEW_TASK is
            // required when the context is not an Activity.
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < list.size(); i++) {
                    WordInfo info = list.get(i);
                    if (info.rect.contains(x, y)) {
                        Intent intent = new Intent(getContext(), DictionaryActivity.class);
                        intent.putExtra("word", info.word);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 生成行数据
     *
     * @param current 当前行数据
     * @param next    下一行数据
     * @param paint   画笔
     */
    public ArrayList<LrcRow> generateNewRow(LrcRow current, LrcRow next, Paint paint) {
        // A null next row is replaced by one starting at mDuration, so the last lyric's sub-rows
        // are timed up to the track end.
        LrcRow row = (next == null) ? new LrcRow("", mDuration, "") : next;
        //当前歌词内容
        String currentLrc = current.content;
        int width = getWidth();
        //当前行的实际画笔宽度
        float len = paint.measureText(currentLrc);
        float timeSpan = row.time - current.time;
        ArrayList<LrcRow> lrcRowArrayList = new ArrayList<>();
        //如果宽度小于控件的宽度，则无需处理
        if (paint.measureText(currentLrc) < width || currentLrc.split(" ").length < 2) {
            lrcRowArrayList.add(current);
        } else {
            //存储在基础宽度修改时候
            String[] wordList = currentLrc.split(" ");
            int curPos = 0;
            float baseWidth = 0;
            int basePos = 0;
            curPos += wordList[0].length() + 1;
            // Greedy wrap: it measures the prefix through each word. Once that exceeds the width
            // already emitted plus the view width, the text from basePos up to the space before
            // this word becomes a sub-row. Its start time is the emitted width's share of the
            // row's time span, e.g. 380px of a 1000px row over 6000ms starts 2280ms in. The last
            // word flushes the remainder, and non-final sub-rows keep their trailing space.
            for (int j = 1; j < wordList.length; j++) { //从第二个单词开始取
                String temp = wordList[j];
                float tempRowWidth = paint.measureText(currentLrc.substring(0, curPos + temp.length()));
                float startPos = baseWidth / len;
                if (tempRowWidth > baseWidth + width) {
                    String prevWord = wordList[j - 1];
                    baseWidth = paint.measureText(currentLrc.substring(0, curPos));
                    float basePosRatio = baseWidth / len;
                    LrcRow tempLrcRow = new LrcRow("", current.time + (long) (startPos * timeSpan),
                            currentLrc.substring(basePos, curPos));
                    basePos = curPos;
                    lrcRowArrayList.add(tempLrcRow);
                }
                if (j == wordList.length - 1) {
                    LrcRow tempLrcRow = new LrcRow("", current.time + (long) (baseWidth / len * timeSpan),
                            currentLrc.substring(basePos, curPos + temp.length()));
                    lrcRowArrayList.add(tempLrcRow);
                }
                curPos += temp.length() + 1;
            }

        }
        return lrcRowArrayList;
    }

    /**
     * Sets the gradient stop to the elapsed fraction of the row's span. E.g. a row from 10000 to
     * 14000ms at time 11000 gives start 0.25 and end 0.26. Above 0.99 the end equals the start, so
     * no fade goes past the row. A zero-length span, or a time outside [current, next), resets the
     * stops to 0 and 0.01.
     */
    public void changeCurrent(LrcRow current, LrcRow next) {
        long time = mLastSelectTime;
        mLastSelectTime = time;
        if (next == null) {
            next = new LrcRow("", mDuration, "");
        }
        if (current.time == next.time || current.time > time || next.time <= time) {
            mGradientStart = 0;
            mGradientEnd = 0.01f;
        } else {
            int allWordSize = current.content.length();
            long selectTime = time - current.time;
            //当前内容渐变的起始值
            mGradientStart = (selectTime * 1.0f) / (next.time - current.time);
            mGradientEnd = (mGradientStart > 0.99f) ? mGradientStart : mGradientStart + 0.01f;
        }
    }

    /**
     * Uses a fresh Paint with only the text size set, so the height comes from the default
     * typeface rather than mPaint's settings.
     */
    public float getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Holds one selected word's start and end as fractions of the row width. getSelectList widens
     * them by 0.01 on each side and clamps to 0..1, e.g. a start of 0.005 gives 0 and an end of
     * 0.995 gives 1.0.
     */
    private class WordSelectTemp {
        public float startPos;
        public float endPos;

        private float[] getSelectList() {
            float[] temp = new float[4];
            if (startPos < 0.01f) {
                temp[0] = 0;
            } else {
                temp[0] = startPos - 0.01f;
            }
            temp[1] = startPos;
            temp[2] = endPos;

            if (endPos > 0.99f) {
                temp[3] = 1.0f;
            } else {
                temp[3] = endPos + 0.01f;
            }
            return temp;
        }
    }
}
