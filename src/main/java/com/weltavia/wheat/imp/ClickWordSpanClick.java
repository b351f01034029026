/*
 * A clickable text span that, on tap, calls search with its word on the hosting
 * DictionaryActivity. It draws the word in the host TextView's default text color with no
 * underline.
 */
package com.weltavia.wheat.imp;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.weltavia.wheat.activity.DictionaryActivity;

public class ClickWordSpanClick extends ClickableSpan {
	private String mWord;
	Context context;
	TextView view;
	public ClickWordSpanClick(Context context,TextView view,String word){
		this.context = context;
		mWord = word;
		this.view = view;
	}

	@Override
	public void onClick(View widget) {

		// Any other Context makes the tap do nothing, and a finishing activity is skipped so no
		// search starts while it closes.
		if(context instanceof DictionaryActivity){

			if (!((DictionaryActivity) context).isFinishing()){

				((DictionaryActivity) context).search(mWord);


			}
		}
	
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(view.getTextColors().getDefaultColor());
		ds.setUnderlineText(false);
		
	}

}
