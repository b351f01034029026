/*
 * Shows a small popup above a TextView whose copy label puts text on the clipboard and then closes
 * the popup. The two overloads differ only in what they copy: the first copies the view's own
 * text, trimmed, and the second copies a string the caller passes in, unchanged. Each call
 * inflates a new dialog_copy layout into a new PopupWindow. It measures that layout unconstrained
 * to learn its size, then shows it horizontally centred over the anchor view.
 */
package com.weltavia.wheat.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.wheat.R;

public class LongClickCopyPop {
	
	public static void showCopyDialog(TextView v, final Context context) {
		// Captured as final so the click listener can copy the text that was current when the
		// popup opened.
		final String cp_string=((TextView) v).getText().toString();
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_copy,null,false);
        
        final PopupWindow mMorePopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMorePopupWindow.setFocusable(true);
		mMorePopupWindow.setTouchable(true);
		// PopupWindow only closes on outside touches when a background is set, so a transparent
		// one is supplied.
		mMorePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mMorePopupWindow.setOutsideTouchable(true);
		
		//获取需要在其上方显示的控件的位置信息
		view.measure(View.MeasureSpec.UNSPECIFIED, 
				View.MeasureSpec.UNSPECIFIED);
		
		// These sizes are valid only after the measure call above, because the popup has not been
		// laid out yet.
		int popupWindowWidth = view.getMeasuredWidth();
		int popupWindowHeight = view.getMeasuredHeight();
		int view_height=v.getHeight();
		int view_width=v.getWidth();
		
		TextView tv_cp_answer=(TextView)mMorePopupWindow.getContentView().findViewById(R.id.tv_cp_answer);
        tv_cp_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Leading and trailing whitespace is dropped before copying.
				clipboardManager.setText(cp_string.trim());
				mMorePopupWindow.dismiss();
			}
            
        });
        
        if (mMorePopupWindow.isShowing()) {
			mMorePopupWindow.dismiss();
		}else{
			// showAsDropDown anchors below the view, so shifting up by popup height plus view
			// height puts it just above. For a 300px-wide, 60px-tall anchor and a 100x40 popup,
			// the offsets are x=(300-100)/2=100 and y=-(40+60)=-100.
			mMorePopupWindow.showAsDropDown(v, (view_width - popupWindowWidth)/2, -(popupWindowHeight+view_height));
		}
	}

	public static void showCopyDialog(TextView v, final Context context,final String copyString) {
		v.getText().toString();
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_copy,null,false);
        
        final PopupWindow mMorePopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMorePopupWindow.setFocusable(true);
		mMorePopupWindow.setTouchable(true);
		mMorePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mMorePopupWindow.setOutsideTouchable(true);
		
		//获取需要在其上方显示的控件的位置信息
		view.measure(View.MeasureSpec.UNSPECIFIED, 
				View.MeasureSpec.UNSPECIFIED);
		
		int popupWindowWidth = view.getMeasuredWidth();
		int popupWindowHeight = view.getMeasuredHeight();
		int view_height=v.getHeight();
		int view_width=v.getWidth();
		
		TextView tv_cp_answer=(TextView)mMorePopupWindow.getContentView().findViewById(R.id.tv_cp_answer);
        tv_cp_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Unlike the other overload, the given string is copied as is, without trimming.
				clipboardManager.setText(copyString);
				mMorePopupWindow.dismiss();
			}
            
        });
        
        if (mMorePopupWindow.isShowing()) {
			mMorePopupWindow.dismiss();
		}else{
			mMorePopupWindow.showAsDropDown(v, (view_width - popupWindowWidth)/2, -(popupWindowHeight+view_height));
		}
	}
}
