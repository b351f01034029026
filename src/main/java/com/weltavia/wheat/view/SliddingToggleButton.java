/*
 * Draws an on/off switch from three bitmaps: an off background, an on background, and a sliding
 * block drawn over them at horizontal offset currentX and vertical offset padding. The view is
 * measured to the off background's size. onDraw picks the background by whether the block's centre
 * has passed the background's centre, so the look follows currentX rather than state. A touch
 * either drags the block or, when the finger's net movement stays within 5 pixels, flips the state
 * on release; setState sets the state from code. On release the listener is told only when the new
 * state differs from preState.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.weltavia.wheat.R;

/**
 * 滑动开关
 * 
 */
public class SliddingToggleButton extends View
{
    /**
     * Starts open, so onLayout first places the block at the right end.
     */
    private ToggleState state = ToggleState.Open; // 默认打开
    private Bitmap offBackgroundImage; // 默认背景为关闭背景
    private Bitmap onBackgroundImage; // 打开背景
    private Bitmap blockImage; // 滑块图片
    /**
     * Left edge of the block in pixels; onTouchEvent clamps it to between 2 and background width
     * minus block width minus 2.
     */
    private int currentX; // 滑块当前X轴位移
    /**
     * Last state reported to the listener or set by setState. It starts null, so the first release
     * after construction notifies unless setState ran first.
     */
    private ToggleState preState; // 保存上一个状态
    private boolean isMove = false; // 手指是否滑动
    /**
     * Cleared on ACTION_DOWN so the down event alone skips invalidate(); the end of onTouchEvent
     * sets it back to true.
     */
    private boolean isInvalidate = true; // 是否刷新view
    /**
     * Vertical offset that centres the block: half of off-background height minus block height,
     * truncated, so a difference of 11 gives 5.
     */
    int padding;
	/**
	 * Last x seen in the gesture; each move adds the change since it to both currentX and moveX.
	 */
	float downX = 0;
    /**
     * Signed sum of moves in the gesture; a net value beyond 5 either way makes the release count
     * as a drag rather than a tap.
     */
    float moveX = 0;
    // 状态变化监听器
    ToggleChangeListener changeListener;

    public interface ToggleChangeListener
    {
        /**
         * 状态改变
         * @param toggleView 当前开关
         * @param state 改变值
         */
        public void statuChanged(View toggleView, ToggleState state);
    }

    /**
     * 设置监听器
     * @param changeListener 状态变化监听器
     */
    public void setToggleChangeListener(ToggleChangeListener changeListener)
    {
        this.changeListener = changeListener;
    }

    /**
     * 开关状态
     * 
     */
    public enum ToggleState
    {
        Open, Close
    }

    public SliddingToggleButton(Context context)
    {
        super(context);
        initResource();
    }

    public SliddingToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initResource();
    }
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // Each layout pass re-anchors the block to the end that matches state. A 100-px-wide on
        // background with a 40-px block puts it at 100 - 40 - 2 = 58.
        if (state == ToggleState.Close)
        {
        	currentX = 2 ;
        }
        else
        {
		    if (blockImage != null && onBackgroundImage != null && offBackgroundImage != null)
        
				currentX = onBackgroundImage.getWidth() -blockImage.getWidth()-2;
        }
	}

    private void initResource()
    {
    	offBackgroundImage = BitmapFactory.decodeResource(getResources(), R.mipmap.slidding_gray);
        onBackgroundImage = BitmapFactory.decodeResource(getResources(), R.mipmap.slidding_blue);
        blockImage = BitmapFactory.decodeResource(getResources(), R.mipmap.slidding_bt);
        // Padding depends only on the off background and block heights; the setters below
        // recompute it the same way.
        padding = (offBackgroundImage.getHeight() - blockImage.getHeight()) / 2;
    }

    public void setOffBackgroundResource(int id)
    {
    	offBackgroundImage = BitmapFactory.decodeResource(getResources(), id);
        padding = (offBackgroundImage.getHeight() - blockImage.getHeight()) / 2;
    }
    
    public void setOnBackgroundResource(int id )
    {
        onBackgroundImage = BitmapFactory.decodeResource(getResources(), id);
        padding = (offBackgroundImage.getHeight() - blockImage.getHeight()) / 2;
    }
    
    public void setBlockImgResource(int id )
    {
        blockImage = BitmapFactory.decodeResource(getResources(), id);
        padding = (offBackgroundImage.getHeight() - blockImage.getHeight()) / 2;
    }

    /**
     * Also sets preState, so a state set here never reaches the listener, even on the next
     * release.
     */
    public void setState(ToggleState state)
    {
        this.state = state;
        preState = state;
        if (this.state == ToggleState.Close)
            currentX = 2 ;
        else if (blockImage != null && onBackgroundImage != null)
				currentX = onBackgroundImage.getWidth() -blockImage.getWidth()-2;
        invalidate();
    }

    public ToggleState getState() {
        return state;
    }
    
    /**
     * Unlike setBlockImgResource, this leaves padding as computed for the previous block image.
     */
    public void setBlockResource(int id)
    {
        blockImage = BitmapFactory.decodeResource(getResources(), id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measure specs' constraints are overridden; the size is always the off background's.
        int width = offBackgroundImage.getWidth();
        int height = offBackgroundImage.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (blockImage == null || onBackgroundImage == null || offBackgroundImage == null)
            return;

        // With a 100-px background and a 40-px block, the on background shows once currentX + 20 >
        // 50, that is from currentX 31.
        if (currentX + blockImage.getWidth() / 2 > offBackgroundImage.getWidth() / 2)
            canvas.drawBitmap(onBackgroundImage, 0, 0, null);
        else
            canvas.drawBitmap(offBackgroundImage, 0, 0, null);

        canvas.drawBitmap(blockImage, currentX, padding, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            	// Snaps the block to the end for the current state, discarding any offset left
            	// from an earlier gesture.
            	if(state== ToggleState.Open)
                    currentX = onBackgroundImage.getWidth() -blockImage.getWidth()-2;
            	else
            		currentX = 2 ;
				isInvalidate = false;
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            	float tempX = event.getX();
            	float tempD = tempX-downX;
            	moveX += tempD;
            	downX = tempX;
            	currentX += tempD;
                
            	// Whether the gesture is a drag is decided from the net distance, not from the
            	// largest single move.
            	if(Math.abs(moveX)>5)
            		isMove = true;
                break;
            case MotionEvent.ACTION_UP:
                Log.i("aaa", isMove+"    "+moveX);
            	moveX = 0 ;
                if (isMove)
                {
                    // A drag's outcome uses the same centre test as onDraw, so the state matches
                    // the background shown just before release.
                    if (currentX + blockImage.getWidth() / 2 > offBackgroundImage.getWidth() / 2)
                    {
                        // This lands at the clamp boundary, so the check after the switch moves it
                        // to width - block - 2, for example 58 rather than 60.
                        currentX = offBackgroundImage.getWidth() - blockImage.getWidth();
                        state = ToggleState.Open;
                    }
                    else
                    {
                        currentX = 2;
                        state = ToggleState.Close;
                    }
                }
                else
                {
                    // A tap without a drag simply toggles the state.
                    if (state == ToggleState.Close)
                    {
                        state = ToggleState.Open;
                        currentX = offBackgroundImage.getWidth() - blockImage.getWidth() -2;
                    }
                    else
                    {
                        state = ToggleState.Close;
                        currentX = 2 ;
                    }
                }
                isMove = false;
                // Notify only on a real change, then record it so a repeat release to the same
                // state stays silent.
                if ((preState != state) && (changeListener != null))
                {
                    changeListener.statuChanged(this, state);
                    preState = state;
                }
                break;
            // A cancelled gesture keeps the state and returns the block to its end.
            case MotionEvent.ACTION_CANCEL:
                moveX = 0 ;
                isMove = false;
                if (state == ToggleState.Open)
                    currentX = onBackgroundImage.getWidth() -blockImage.getWidth()-2;
                else
                    currentX = 2 ;
                break;
            default:
                break;
        }

        // Example with a 100-px background and a 40-px block: a drag to 70 gives 70 + 40 >= 100,
        // so the block is set to 58.
        if (currentX < 2)
            currentX = 2;

        if (currentX + blockImage.getWidth() >= offBackgroundImage.getWidth())
            currentX = offBackgroundImage.getWidth() - blockImage.getWidth()-2;
        if (isInvalidate)
            invalidate();
        else
            isInvalidate = true;

        // Returning true consumes the down event, so the moves and the release of the same gesture
        // reach this view.
        return true;
    }
}
