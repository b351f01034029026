/*
 * Measures and deletes a cache directory through one shared instance. getCacheSize sums file sizes
 * on an AsyncTask and stores the result in size. clear refuses to delete while size is 0, so the
 * size must be measured first. clear deletes on a worker thread, then posts a message to handler,
 * which updates the TextView, shows a toast, resets size and rebuilds the image cache directory.
 */
package com.weltavia.wheat.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.constant.ConstantParam;

import java.io.File;

public class ClearUtils {
	private final int CLEAR = 0;
	private float size = 0.0f;
	private Dialog dialog;
	private static ClearUtils clearUtils;
	private AsyncTask<Void, Void, Long> clearTask;
	public static ClearUtils getInstance() {
		if (clearUtils == null) {
			clearUtils = new ClearUtils();
		}
		return clearUtils;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance,
	 * which is where the UI updates after clearing take place.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case CLEAR:
				TextView tvClear = (TextView) msg.obj;
                // The context travels in the TextView's tag, set by the worker thread before
                // sending, because the message carries only the view.
                Context context= (Context) tvClear.getTag();
				tvClear.setText(R.string.size_zero);
               showToast(R.string.clear_success, context);
				size=0.0f;

                // Recreates the image cache directory after the wipe and lets LoaddingActivity set
                // up its dictionary image cache again.
                File file= new File(ConstantParam.IMAGE_SAVE_CACHE);
                if (!file.exists()){
                    file.mkdirs();
                }
                LoaddingActivity.initialDictionaryImageCacheFile(context);

				break;

			default:
				break;
			}
		}

	};

	public void getCacheSize(final String path, final TextView tvCache, final Context context) {
		Log.i("rkb","缓存getCacheSize==");

		clearTask = new AsyncTask<Void, Void, Long>() {

			@Override
			protected Long doInBackground(Void... params) {
				// Bytes are integer-divided to kilobytes before display, so 1500 bytes gives 1.
				long result = getSize(path) / 1024;

				return result;
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				if (!isCancelled()) {

					size = result;
					String showSize;
					// Example: 3145728 bytes give 3072 KB, which is at least 1024, so 3072 / 1024
					// shows "3.00" plus the Mb string; 512 KB shows "512.00" plus the kb string.
					if (size >= 1024) {
						size = size / 1024f;
						showSize = String.format("%.2f", size)
								+ context.getString(R.string.Mb);
					} else {
						showSize = String.format("%.2f", size)
								+ context.getString(R.string.kb);
					}
					Log.i("rkb","缓存大小 showSize=="+showSize);
					tvCache.setText(showSize);
				}

			}

		};
		clearTask.execute();
	}
	
	public void clearTask(){
		// Only unfinished tasks are cancelled; onPostExecute also checks isCancelled before
		// writing to the view.
		if (clearTask!=null&& clearTask.getStatus()!= AsyncTask.Status.FINISHED){
			clearTask.cancel(true);
		}
	}
	
	public void clear(final String path, final TextView tvClear,
                      final Context context) {
		// size is 0 both before any measurement and after a completed clear, so in either case
		// only the no_clear toast is shown.
		if (size == 0.0f) {
			showToast(R.string.no_clear, context);
		} else {
			showLoadDialog(R.string.clearing, context);
			new Thread(new Runnable() {

				@Override
				public void run() {

					deleteFile(path);
                    tvClear.setTag(context);
					Message msg = handler.obtainMessage();

					msg.what = CLEAR;

					msg.obj = tvClear;

					handler.sendMessage(msg);
				}
			}).start();
		}

	}

	private long getSize(String path) {
		long size = 0;

		File file = new File(path);

		// A missing path counts as 0, and directories are summed recursively over their children.
		if (file.exists()) {

			if (file.isDirectory()) {
				File[] files = file.listFiles();

				for (int i = 0; i < files.length; i++) {

					size = size + getSize(files[i].getAbsolutePath());
				}
			} else {

				size = size + file.length();
			}
		}
		return size;
	}

	/**
	 *
	 *
	 * 方法摘要：删除SD卡或者手机的缓存图片和目录
	 *
	 * @param filePath
	 */

	private void deleteFile(String filePath) {
		// Children are deleted before their directory because File.delete removes only an empty
		// directory; a missing path does nothing.
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (File f : files) {
					deleteFile(f.getAbsolutePath());
				}

				file.delete();

			}

		}

	}

	private void showLoadDialog(int id,Context context) {
		if (context != null) {
			dialog = new Dialog(context,
					R.style.albetia_dialog);
			View view = View.inflate(context,
					R.layout.dialog_albetia_custom, null);
			// Create and show the dialog.
			TextView tvContent = (TextView) view
					.findViewById(R.id.tv_dialog_content);
			tvContent.setText(id);
			dialog.setContentView(view);
			dialog.show();
		}
	}



    private void showToast(int text,Context context) {
        if (context != null) {
            Toast toast = new Toast(context);
            View view = View.inflate(context, R.layout.toast_albetia_custom, null);
            TextView tvToast = (TextView) view.findViewById(R.id.tv_toast_content);
            tvToast.setText(context.getResources().getString(text));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        }
    }
}
