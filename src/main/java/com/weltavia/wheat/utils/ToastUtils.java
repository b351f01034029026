/*
 * A lazily created singleton that shows toasts through TipUtils. It can first pass a numeric value
 * to an AnswerDataManager callback.
 */
package com.weltavia.wheat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.data.AnswerDataManager;

public class ToastUtils {
	
	private static ToastUtils mHHTipUtils;
	private Dialog mProgressDialog;
	private Toast mToast;
	private TextView mDialogContentTextView;
	private TextView mToastContentTextView;
	View view;
	private ToastUtils(){}
	public static ToastUtils getInstance(){
		// Creation is guarded by the class lock, so concurrent first calls still share one
		// instance.
		synchronized (ToastUtils.class) {
			if (mHHTipUtils==null) {
				mHHTipUtils = new ToastUtils();
			}
		}
		return mHHTipUtils;
	}

	/**
	 * 显示Toast
	 */
	public  void showToast(Context context,String msg){
		showToast( context,msg,false,null,"0");
	}
	public void showToast(Context context,String msg,boolean show, AnswerDataManager.ActivityCallBack back,String rice){
		try{
			// The callback runs only when back is non-null and rice is not "0". For example, "5"
			// calls callBack(5). Any exception, such as from a non-numeric rice, is swallowed so
			// the toast still shows.
			if(back!=null&&!"0".equals(rice)){
				back.callBack(Integer.valueOf(rice));
			}
		}catch (Exception e){

		}
		TipUtils.showToast(context,msg);
	}

	/**
	 * 显示Toast
	 */
	public  void showToast(Context context,int resID){
		// Resolves the string resource and delegates, so no callback runs.
		showToast( context, context.getString(resID) );
	}

}
