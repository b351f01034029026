/*
 * Checks for a newer app version and, when the server asks for an update, shows an overlay prompt,
 * downloads the APK into a notification with a progress bar and then opens the installer.
 * getNewVersion runs the subclass's getNewVersionInfo on a background thread and posts the result
 * to handler. The confirm button calls showNotification, which builds the notification and starts
 * getNewApk on another thread. getNewApk reports progress, completion or failure only through
 * handler messages, so notification and UI updates happen on the handler's thread. versionModel,
 * notification and flag are shared between these threads, and the APP_DOWNLOAD_* cases rely on
 * showNotification having built notification first.
 */
package com.albetia.utils.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.albetia.utils.model.VersionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>Description: 版本更新管理类</p>
 */
public abstract class VersionUtils {
	/** 版本更新-获取新版本	public	*/
	public static final int GET_NEW_VERSION = 2000;
	/** 版本更新-APP下载完成	public	*/
	public static final int APP_DOWNLOAD_COMPLETE = 2001;
	/** 版本更新-APP下载失败*/
	private static final int APP_DOWNLOAD_FAILED = APP_DOWNLOAD_COMPLETE + 2;
	/** 版本更新-APP下载中	public	*/
	public static final int APP_DOWNLOAD_ING = 2002;
	/** 通知栏id*/
	public static final int NOTIFY_ID = 10000;
	/**
	 * Used for resource lookups, system services and starting the installer activity.
	 */
	private Context context;
	/**
	 * Built by showNotification; the download cases in handler update its RemoteViews, so it is
	 * null until a download starts.
	 */
	private Notification notification;
	private NotificationManager manager;
	public static final String tag = VersionUtils.class.getName();
	/**
	 * Set when a GET_NEW_VERSION result arrives; downLoadApk and getNewApk read the download
	 * address from it.
	 */
	private VersionModel versionModel;
	/**
	 * Set true when a download starts; getNewApk's read loop stops, and skips the completion
	 * message, as soon as it is false.
	 */
	private boolean flag = false;
	/**
	 * Path of the APK file; getNewApk writes to it and the install URI is built from it.
	 */
	private String savePath;
	/**
	 * When false, the checking dialog and the toasts for network failure, empty reply or no update
	 * are suppressed, so a silent check only ever shows the update prompt.
	 */
	private boolean isShow;
	/**
	 * Ids of the progress text and bar inside the notification layout, shared by showNotification
	 * and the handler cases.
	 */
	private int processTextID;
	private int processBarID;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that constructs this object; that thread must have one, and every case below runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEW_VERSION:// 获取最新版本
				TipUtils.dismissProgressDialog();
				// A null result from getNewVersionInfo is treated as a network failure.
				if (null == msg.obj) {// 网络异常
					if (isShow) {
						int errorID = SystemUtils.getResourceID(context, "net_error", "string");
						TipUtils.showToast(context, errorID);
					}
				} else {// 服务器数据返回
					versionModel = (VersionModel) msg.obj;
					if (null == versionModel.getMethod() || versionModel.getMethod().isEmpty()) {
						if (isShow) {
							int versionNullID = SystemUtils.getResourceID(context, "version_null", "string");
							TipUtils.showToast(context, versionNullID);
						}
					} else {
						// Only the method values "optional" and "must" open the update prompt; any
						// other non-empty value means the app is already current.
						if (versionModel.getMethod().equals("optional") || versionModel.getMethod().equals("must")) {// 可以选择更新
							getVersionUpdateDialog(versionModel);
						} else {
							if (isShow) {
								int newVersionID = SystemUtils.getResourceID(context, "new_last_version", "string");
								TipUtils.showToast(context, newVersionID);
							}
						}
					}
				}
				break;
			case APP_DOWNLOAD_COMPLETE:
				int downFinishID = SystemUtils.getResourceID(context, "down_finish", "string");
				int clickInstallID = SystemUtils.getResourceID(context, "click_install", "string");
				// Assumes showNotification has already set notification and its contentView.
				final RemoteViews contentView = notification.contentView;
				// 通知栏显示所用到的布局文件
				contentView.setTextViewText(processTextID, context.getString(downFinishID));
				contentView.setProgressBar(processBarID, 100, 100, false);
				// Replaces the ongoing and no-clear flags set in showNotification, so the finished
				// notification is dismissed when tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT >= 24) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(context, "com.weltavia.wheat.fileprovider",
							new File(savePath));
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
				}
				// Tapping the notification opens the installer again; FLAG_UPDATE_CURRENT replaces
				// any earlier pending intent with request code 0.
				PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				manager.notify(NOTIFY_ID, notification);
				// The installer is also opened immediately, without waiting for a tap.
				context.startActivity(intent);
				break;
			case APP_DOWNLOAD_ING:
				final RemoteViews contentViewing = notification.contentView;
				// 通知栏显示所用到的布局文件
				contentViewing.setTextViewText(processTextID, getProgressString((Integer) msg.obj));
				contentViewing.setProgressBar(processBarID, 100, (Integer) msg.obj, false);
				manager.notify(NOTIFY_ID, notification);
				break;
			case APP_DOWNLOAD_FAILED:
				manager.cancel(NOTIFY_ID);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * <p>Title: VersionUtils</p>
	 * <p>Description: 构造函数</p>
	 * @param context 上下文
	 * @param savePath 保存的地址
	 * @param isShow 是否显示提示
	 */
	public VersionUtils(Context context, String savePath, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
		this.manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		// Looked up by name at construction so the same ids serve every later notification update.
		this.processTextID = SystemUtils.getResourceID(context, "tv_progress", "id");
		this.processBarID = SystemUtils.getResourceID(context, "pb_version_count", "id");
		this.savePath = savePath;
	}

	/**
	 * Shows the prompt as a view added directly to the WindowManager, not as a Dialog, so it stays
	 * until one of its buttons removes it.
	 */
	private void getVersionUpdateDialog(VersionModel versionModel) {
		int viewID = SystemUtils.getResourceID(context, "dialog_version_update", "layout");
		int cancelID = SystemUtils.getResourceID(context, "tv_update_cancel", "id");
		int contentID = SystemUtils.getResourceID(context, "tv_update_content", "id");
		int sureID = SystemUtils.getResourceID(context, "tv_update_sure", "id");

		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Log.i(tag, "开始显示VersionUpdateDialog==========");
		final View view = View.inflate(context, viewID, null);

		TextView cancelTextView = (TextView) view.findViewById(cancelID);
		TextView sureTextView = (TextView) view.findViewById(sureID);
		TextView contentTextView = (TextView) view.findViewById(contentID);

		contentTextView.setText(DecodeUtils.decode(versionModel.getUpdateContent()));

		// For "must" the cancel button is hidden, leaving starting the download as the only way to
		// close the overlay.
		if (null != versionModel && null != versionModel.getMethod()) {
			if (versionModel.getMethod().equals("must")) {// 强制升级
				cancelTextView.setVisibility(View.GONE);
			} else {// 可以选择
				cancelTextView.setVisibility(View.VISIBLE);
			}
		}

		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				windowManager.removeView(view);
			}
		});
		sureTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the overlay before building the notification and starting the download.
				windowManager.removeView(view);
				showNotification();
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The overlay is the screen size less 60dp in width and 240dp in height; if 60dp converts
		// to 180 pixels, a 1080-pixel-wide screen gives 900.
		params.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 60);
		params.height = ScreenUtils.getScreenHeight(context) - DensityUtils.dip2px(context, 240);
		// FLAG_DIM_BEHIND with dimAmount 0.5 darkens what lies behind the overlay by half.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		params.format = PixelFormat.RGBA_8888;
		windowManager.addView(view, params);

	}

	/**
	 * <p>Title: showNotification</p>
	 * <p>Description:通知栏    </p>
	 */
	protected void showNotification() {
		// downLoadApk reads versionModel, so this must run only after a GET_NEW_VERSION result has
		// been handled.
		int downID = SystemUtils.getResourceID(context, "downloading", "string");
		int notifyLayoutID = SystemUtils.getResourceID(context, "dialog_version_notify", "layout");
		int imageID = SystemUtils.getResourceID(context, "img_app_icon", "id");

		ApplicationInfo applicationInfo = context.getApplicationInfo();

		notification = new Notification(applicationInfo.icon, context.getString(downID), System.currentTimeMillis());
		// Keeps the notification in place until the handler finishes or cancels it.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;// 常驻通知栏，不可清除
		// 通知栏显示所用到的布局文件
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), notifyLayoutID);
		remoteViews.setTextViewText(processTextID, getProgressString(0));
		remoteViews.setProgressBar(processBarID, 100, 0, false);
		remoteViews.setImageViewResource(imageID, applicationInfo.icon);

		// A tap during the download sends a broadcast with this action instead of opening any
		// screen.
		Intent intent = new Intent("xxx");
		PendingIntent contentIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = remoteViews;
		notification.contentIntent = contentIntent;
		manager.notify(NOTIFY_ID, notification);
		// 开始下载
		downLoadApk();
	}

	/**
	 * <p>Title: downLoadApk</p>
	 * <p>Description: 下载APK    </p>
	 */
	private void downLoadApk() {
		// With no download address, the notification just shown is cancelled and nothing is
		// fetched.
		if (TextUtils.isEmpty(versionModel.getAddress())) {
			manager.cancel(NOTIFY_ID);// 取消通知栏
		} else {
			// The network read runs on its own thread; its results come back only through handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					getNewApk();
				}
			}).start();
		}
	}

	/**
	 * <p>Title: getNewApk</p>
	 * <p>Description: 下载APK文件并发送下载进度</p>
	 */
	private void getNewApk() {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection conn = null;
		try {
			flag = true;

			URL url = new URL(versionModel.getAddress());
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(6000);
			conn.setRequestMethod("GET");
			// getContentLength gives -1 when the server sends no length; progress is then never
			// reported, but completion still is.
			int filecount = conn.getContentLength();
			Log.i(tag, "启动下载----------file：" + filecount);
			inputStream = conn.getInputStream();
			File file = new File(savePath);
			// Creates any missing parent directories so the FileOutputStream can open the path.
			file.getParentFile().mkdirs();
			outputStream = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int progressCount = 0;
			int download = 0;
			while (true) {
				int len = inputStream.read(buf);
				// Stops at end of stream or as soon as flag has been cleared.
				if (len == -1 || !flag) {
					break;
				}
				download = download + len;
				// Progress is sent only while below the total and only when the whole percentage
				// rises, so at most one message per percent; for example 1024 of 2048 bytes gives
				// now = 50. The 100% state comes from the completion message instead.
				if (download < filecount) {
					int now = (int) ((((float) download / (float) filecount)) * 100);
					if (progressCount < now && now <= 100) {
						progressCount = now;
						Message msg = handler.obtainMessage();
						msg.what = APP_DOWNLOAD_ING;
						msg.obj = now;
						handler.sendMessage(msg);
					}
				}
				outputStream.write(buf, 0, len);
			}
			// Completion is sent only after a full read, when the length was unknown or the byte
			// count matches it; otherwise neither completion nor failure is sent.
			if (flag && (filecount < 0 || download == filecount)) {
				handler.sendEmptyMessage(APP_DOWNLOAD_COMPLETE);
			}
			inputStream.close();
			outputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.i(tag, "下载文件异常===" + e.getMessage() + "==" + e.getClass());
			// Any exception, such as a malformed URL or an I/O error, removes the notification
			// through APP_DOWNLOAD_FAILED.
			handler.sendEmptyMessage(APP_DOWNLOAD_FAILED);
			e.printStackTrace();
		} finally {
			// Each close is guarded separately so a failure closing one stream does not skip the
			// others.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * <p>Title: getProgressString</p>
	 * <p>Description: 获取下载进度的字符串</p>
	 * @param progress 下载的百分比
	 * @return String
	 */
	private String getProgressString(int progress) {
		int downCountID = SystemUtils.getResourceID(context, "version_down_count", "string");
		int appName = SystemUtils.getResourceID(context, "app_name", "string");
		// The format string takes the percentage; the app name is then prefixed and a percent sign
		// appended.
		String now = String.format(context.getString(downCountID), progress);
		return context.getString(appName) + now + "%";
	}

	/**
	 * <p>Title: getNewVersion</p>
	 * <p>Description: 获取最新版本</p>
	 */
	public void getNewVersion() {
		// With isShow false no checking dialog is shown; the GET_NEW_VERSION case still calls
		// dismiss unconditionally.
		if (isShow) {
			int tipID = SystemUtils.getResourceID(context, "check_version_update", "string");
			TipUtils.showProgressDialog(context, tipID);
		}

		// getNewVersionInfo runs off the handler's thread so it may block on the network; its
		// result, null included, is posted as GET_NEW_VERSION.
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

	/**
	 * <p>Title: getNewVersionInfo</p>
	 * <p>Description: 获取最新版本信息</p>
	 * @return VersionModel
	 */
	public abstract VersionModel getNewVersionInfo();

}
