/*
 * Checks for an app update, then downloads the new package while showing progress in a
 * notification. getNewVersion runs the subclass's getNewVersionInfo on a worker thread and posts
 * the result to a handler on the constructing thread. That handler either offers the update in an
 * overlay window or reports "up to date" or a network error. Confirming the offer posts an ongoing
 * notification, and then getNewApk streams the file to savePath on another thread. It posts
 * progress, completion or failure messages that update or replace that notification under the one
 * NOTIFY_ID.
 */
package com.weltavia.wheat.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHSystemUtils;
import com.albetia.utils.tools.DecodeUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.model.VersionModel;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A subclass supplies getNewVersionInfo, which runs off the main thread and signals failure by
 * returning null.
 */
public abstract class VersionUtils {
	private Context context;
	private NotificationManager manager;
	public static final String tag = VersionUtils.class.getName();
	/**
	 * The progress and finished notifications share this id, so each posting replaces the previous
	 * one.
	 */
	public static final int NOTIFY_ID = 10000;
	public static final int GET_NEW_VERSION = 2000;
	public static final int APP_DOWNLOAD_COMPLETE = 2001;
	public static final int APP_DOWNLOAD_ING = 2002;
	private static final int APP_DOWNLOAD_FAILED = 2003;
	private int processTextID;
	private int processBarID;
	/**
	 * The download loop runs only while this is true; it is set at the start of every download.
	 */
	private boolean flag = false;
	private VersionModel versionModel;
	private Notification notification;
	private String savePath;
	private boolean isShow;

	/**
	 * Must be constructed on a thread with a Looper, normally the main thread, because the handler
	 * field binds to the constructing thread. Resource ids are looked up by name.
	 */
	public VersionUtils(Context context, String savePath, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		processTextID = SystemUtils.getResourceID(context, "tv_progress", "id");
		processBarID = SystemUtils.getResourceID(context, "pb_version_count", "id");
		this.savePath = savePath;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Every UI and notification update from the worker threads arrives here, on the handler's
		// thread.
		@Override
		public void handleMessage(Message msg) {
			int content;
			switch (msg.what) {
			case GET_NEW_VERSION:
				TipUtils.dismissProgressDialog();
				// A null result means the version fetch failed.
				if (msg.obj == null) {
					if (isShow) {
						content = SystemUtils.getResourceID(context, "net_error", "string");
						TipUtils.showToast(context, content);
					}
				} else {
					versionModel = (VersionModel) msg.obj;

					// Only "optional" or "must" offers an update; any other method, including
					// null, counts as already up to date.
					if (versionModel.getMethod() != null && (versionModel.getMethod().equals("optional") || versionModel.getMethod().equals("must"))) {
						getVersionUpdateDialog(versionModel);
					} else {
						if (isShow) {
							content = SystemUtils.getResourceID(context, "new_last_version", "string");
							TipUtils.showToast(context, content);
						}
					}
				}
				break;
			case APP_DOWNLOAD_COMPLETE:
				int downFinishID = SystemUtils.getResourceID(context, "down_finish", "string");
				int clickID = SystemUtils.getResourceID(context, "click_install", "string");
				// showNotification must already have set notification. Its view is filled to 100%,
				// and then a new auto-cancel notification replaces it under the same id.
				RemoteViews contentView = notification.contentView;
				contentView.setTextViewText(processTextID, context.getString(downFinishID));
				contentView.setProgressBar(processBarID, 100, 100, false);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Tapping the finished notification opens the saved file as an APK to install.
				intent.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notify = new Notification.Builder(context).setAutoCancel(true).setContentTitle(context.getString(downFinishID))
						.setContentText(context.getString(clickID)).setContentIntent(pendingIntent)
						.setSmallIcon(R.mipmap.logo).setWhen(System.currentTimeMillis()).getNotification();
				manager.notify(NOTIFY_ID, notify);
				break;
			case APP_DOWNLOAD_ING:
				RemoteViews contentViewing = notification.contentView;
				// For progress messages, msg.obj is an Integer percentage.
				contentViewing.setTextViewText(processTextID, getProgressString((Integer) msg.obj));
				contentViewing.setProgressBar(processBarID, 100, (Integer) msg.obj, false);
				manager.notify(NOTIFY_ID, notification);
				break;
			case APP_DOWNLOAD_FAILED:
				// On failure the progress notification is removed.
				manager.cancel(NOTIFY_ID);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows the offer as a window added through WindowManager, dimmed 50% behind. Each button
	 * removes that window. For "must" the cancel button is hidden, so confirming is the only way
	 * to close it.
	 */
	private void getVersionUpdateDialog(VersionModel versionInfo) {
		int layoutID = SystemUtils.getResourceID(context, "dialog_version_update", "layout");
		int cancelTextID = SystemUtils.getResourceID(context, "tv_update_cancel", "id");
		int contentTextID = SystemUtils.getResourceID(context, "tv_update_content", "id");
		int sureTextID = SystemUtils.getResourceID(context, "tv_update_sure", "id");
		
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final View view = View.inflate(context, layoutID, null);
		TextView cancelTextView = (TextView) view.findViewById(cancelTextID);
		TextView sureTextView = (TextView) view.findViewById(sureTextID);
		TextView contentTextView = (TextView) view.findViewById(contentTextID);
		if (versionModel.getMethod().equals("must")) {
			cancelTextView.setVisibility(View.GONE);
		}else {
			cancelTextView.setVisibility(View.VISIBLE);
		}
		contentTextView.setText(DecodeUtils.decode(versionInfo.getUpdateContent()));
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				windowManager.removeView(view);
			}
		});
		
		sureTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				windowManager.removeView(view);
				showNotification();
			}
		});
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context,60);
		layoutParams.height = ScreenUtils.getScreenHeight(context) - DensityUtils.dip2px(context,260);
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		layoutParams.format = PixelFormat.RGBA_8888;
		
		windowManager.addView(view, layoutParams);
	}

	/**
	 * versionModel must already hold a fetched version, because downLoadApk reads its address.
	 * Posts an ongoing, non-clearable notification at 0% and then starts the download.
	 */
	protected void showNotification() {
		int downID = HHSystemUtils.getResourceID(context, "downloading", "string");
		// 设置自定义的通知栏布局
		int removeViewID = HHSystemUtils.getResourceID(context, "dialog_version_notify", "layout");
		int imageID = HHSystemUtils.getResourceID(context, "img_app_icon", "id"); 
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		notification = new Notification(applicationInfo.icon, context.getString(downID), System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), removeViewID);
		remoteViews.setTextViewText(processTextID, getProgressString(0));
		remoteViews.setProgressBar(processBarID, 100, 0, false);
		remoteViews.setImageViewResource(imageID, applicationInfo.icon);
		Intent intent = new Intent("xxx");
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		manager.notify(NOTIFY_ID, notification);
		downLoadApk();
	}
	
	private void downLoadApk() {
		// An empty address cancels the notification and starts no download.
		if (TextUtils.isEmpty(versionModel.getAddress())) {
			manager.cancel(NOTIFY_ID);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					getNewApk();
				}
			}).start();
		}
	}

	private void getNewApk() {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			int pass = 0;
			flag = true;
			URL url = new URL(versionModel.getAddress());
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(6000);
			conn.setRequestMethod("GET");
			int filecount = conn.getContentLength();
			inputStream = conn.getInputStream();
			File file = new File(savePath);
			outputStream = new FileOutputStream(file);
			int down = 0;
			byte[] buf = new byte[1024];
			while (true) {
				int len1 = inputStream.read(buf);
				if (len1 == -1 || !flag) {
					break;
				}
				// Percentages before and after each read are compared, and a message is sent only
				// when the new percentage is even and has changed. For example, with 1000 bytes:
				// reading 30 gives 3 and no message, and the next 30 gives 6, which posts 6.
				pass = (int) (down * 100L / filecount);
				down += len1; // 写入的大小
				int now = (int) (down * 100L / filecount);
				Log.i(tag, "下载进度==" + now);
				if (now % 2 == 0 && pass != now) {
					Message msg = handler.obtainMessage();
					msg.what = APP_DOWNLOAD_ING;
					msg.obj = now;
					handler.sendMessage(msg);
				}
				outputStream.write(buf, 0, len1);
			}
			// Completion requires an uncleared flag and either an unknown length (-1) or exactly
			// the advertised number of bytes.
			if (flag && (filecount < 0 || down == filecount)) {
				handler.sendEmptyMessage(APP_DOWNLOAD_COMPLETE);
			}
			inputStream.close();
			outputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			// Any exception, from connecting through writing, cancels the notification through
			// APP_DOWNLOAD_FAILED.
			handler.sendEmptyMessage(APP_DOWNLOAD_FAILED);
			e.printStackTrace();
		} finally {
			// The finally block closes on every path; closeQuietly accepts nulls and prints
			// IOExceptions instead of throwing them.
			closeQuietly(inputStream);
			closeQuietly(outputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Fills the progress into the named format string and appends "%"; for example, 42 is
	 * formatted in and then followed by "%".
	 */
	private String getProgressString(int progress) {
		int downCountID = SystemUtils.getResourceID(context, "version_down_count", "string");
		String str = String.format(context.getString(downCountID), progress);
		return str + "%";
	}

	/**
	 * isShow controls only the progress dialog and the error or up-to-date toasts. An available
	 * update is offered either way.
	 */
	public void getNewVersion() {
		if (isShow) {
			int content = SystemUtils.getResourceID(context, "check_version_update", "string");
			TipUtils.showProgressDialog(context, content);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = GET_NEW_VERSION;
				msg.obj = getNewVersionInfo();
				handler.sendMessage(msg);
			}
		}).start();
	}

	public abstract VersionModel getNewVersionInfo();
}
