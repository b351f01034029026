/*
 * A vertical index strip: a string resource entry, then letters, then "#", each stacked in rows of
 * equal height. A touch or drag maps the finger's y to a row, highlights it with the larger text
 * paint and reports it to the SelectListener. resetSelected moves the highlight from code without
 * calling the listener.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.weltavia.wheat.R;
import com.weltavia.wheat.view.wheelview.DensityUtil;

public class SliddingView extends View {
	
	/**
	 * A field initializer runs after the View super constructor, so getContext() is available
	 * here. The array holds 26 entries.
	 */
	String [] texts = new String[]{getContext().getString(R.string.music_slidding_type_hot) , "A","B","C","D","E","F","G","H","J","K","L","M","N","O","P","Q","R","S","T","V","W","X","Y","Z","#"};
	Paint normalPaint,currentPaint;
	int padding,heigh;
	int maxText,normalText;
	int currentPosition;
	
	public SliddingView(Context context) {
		super(context);
		init();
	}
	public SliddingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SliddingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		normalPaint = new Paint();
		currentPaint = new Paint();
		maxText = DensityUtil.dip2px(getContext(), 13);
		normalText = DensityUtil.dip2px(getContext(), 11);
		padding = DensityUtil.dip2px(getContext(), 5);
		normalPaint.setTextSize(DensityUtil.dip2px(getContext(), 11));
		currentPaint.setTextSize(maxText);
		normalPaint.setColor(getResources().getColor(R.color.hint_text));
		currentPaint.setColor(getResources().getColor(R.color.toast_bg));
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is both paddings plus the larger text size. Each row is 1.2 times the normal text
		// size, plus 10 px overall: with normalText at 22 px, heigh is 26 and the height is 26 *
		// 26 + 10 = 686.
		int widht = MeasureSpec.makeMeasureSpec(2*padding+maxText, MeasureSpec.EXACTLY);
		heigh = (int) (1.2*normalText);
		int hei = MeasureSpec.makeMeasureSpec(heigh * texts.length + 10, MeasureSpec.EXACTLY);
		super.onMeasure(widht, hei);
	}
	@Override
	public void draw(Canvas canvas) {
		Log.i("luoxiao", "current: "+currentPosition);
		super.draw(canvas);
		float textWi;
		for(int i=0 ; i<texts.length ; i++){
			if(currentPosition==i){
				textWi = currentPaint.measureText(texts[i]);
			// The baseline is the row top plus half a row plus half the text size, which roughly
			// centres the text in its row.
			canvas.drawText(texts[i], (getWidth()-textWi)/2, heigh*i+heigh/2+currentPaint.getTextSize()/2, currentPaint);
			}else{
				textWi = currentPaint.measureText(texts[i]);
				canvas.drawText(texts[i], (getWidth()-textWi)/2, heigh*i+heigh/2+currentPaint.getTextSize()/2, normalPaint);
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x,y,mX,mY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = (int)event.getX();
			y = (int)event.getY();
			dealTouch(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mX = (int)event.getX();
			mY = (int)event.getY();
			dealTouch(mX, mY);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}
	
	private void dealTouch(int x , int y){
		int d;
		String text;
		// Integer division picks the row. With heigh 26, y 80 gives row 3, which is "C".
		d = y/heigh;
		// 手指滑到视图上方时停在第一项
		if(d<0){
			d = 0;
		}
		// Any row at or past the last one clamps to "#".
		if(d<texts.length-1){
			text = texts[d];
		}else{
			text = texts[texts.length-1];
			d = texts.length-1;
		}
		// Dragging within one row fires the listener and redraws only once.
		if(d!=currentPosition){
			currentPosition = d;
			if(listener!=null){
				listener.selected(text, d);
			}
			Log.i("luoxiao", "text: "+text+"   "+d);
			invalidate();
		}
	}
	
	/**
	 * Matches ignoring case and takes the first hit; text that matches no entry leaves the
	 * highlight where it was.
	 */
	public void resetSelected(String text){
		for(int i =0 ; i < texts.length ; i++){
			if(texts[i].equalsIgnoreCase(text)){
				currentPosition = i;
				invalidate();
				break;
			}
		}
	}
	
	public interface SelectListener{
		void selected(String text,int positon);
	}
	
	private SelectListener listener;
	public void setListener(SelectListener listener){
		this.listener = listener;
	}
}
