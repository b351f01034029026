/*
 * Builds directory paths under the external storage root for this app, keyed by the package name
 * taken from the supplied Context. Each getter builds its path on first use and caches it in a
 * field, so later calls return the same string. Most paths hang off getBasePath, while the head,
 * album and patch paths hang off getRootPath. Nothing here creates the directories on disk.
 */
package com.weltavia.wheat.Smileyutils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

/**
 * 管理存储空间常量，文件目录等
 */
public class StorageConstant {

	/**
	 * Filled lazily by getPackageName, so the Context is first used when a path is first
	 * requested, not in the constructor.
	 */
	private String packageName = null;

	/** 外部存储根目录 */
	public final String ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private Context context;
	private String rootPath = null, basePath = null, filePath = null,
			smileyPath = null, thumbRootPath = null, debugLogcatPath = null,
			releaseLogcatPath = null, crashPath = null, heapPath = null,
			monitorPath = null, headPath = null, tcmsLogPath = null,
			patchPath = null;

	/**
	 * @param context
	 *            用于获取包名
	 */
	public StorageConstant(Context context) {
		this.context = context;
	}

	/**
	 * @return 应用存储根目录，即外部存储根目录/包名
	 */
	public String getRootPath() {
		// A null or empty field counts as not yet built, so the path is rebuilt on each call until
		// it is non-empty; with root "/sdcard" and package "a.b" this gives "/sdcard/a.b".
		if (TextUtils.isEmpty(rootPath))
			rootPath = ROOT + "/" + getPackageName();
		return rootPath;
	}

	public String getFilePath() {
		if (TextUtils.isEmpty(filePath))
			filePath = getBasePath() + "/file";
		return filePath;
	}

	/** 表情所在目录 */
	public String getSmileyPath() {
		if (TextUtils.isEmpty(smileyPath))
			smileyPath = getBasePath() + "/smiley";
		return smileyPath;
	}

	/** 头像目录 */
	public String getHeadPath() {
		if (TextUtils.isEmpty(headPath))
			headPath = getRootPath() + "/head";
		return headPath;
	}

	/** logcat 目录 */
	public String getDebugLogcatPath() {
		// This path and the tcms log path end with a trailing slash, unlike the others here, so
		// callers can append file names to them directly.
		if (TextUtils.isEmpty(debugLogcatPath))
			debugLogcatPath = getBasePath() + "/openim/";
		return debugLogcatPath;
	}

	/** tcms log存放目录 */
	public String getTcmsLogPath() {
		if (TextUtils.isEmpty(tcmsLogPath))
			tcmsLogPath = getBasePath() + "/tcmslog/";
		return tcmsLogPath;
	}

	/** crash dir path */
	public String getCrashPath() {
		if (TextUtils.isEmpty(crashPath))
			crashPath = getBasePath() + "/crash";
		return crashPath;
	}


	/** memory disk dump */
	public String getHeapPath() {
		if (TextUtils.isEmpty(heapPath))
			heapPath = getBasePath() + "/heap";
		return heapPath;
	}

	/** 性能监控日志dump目录 */
	public String getMonitorPath() {
		if (TextUtils.isEmpty(monitorPath))
			monitorPath = getBasePath() + "/monitor";
		return monitorPath;
	}

	/** 相册 */
	public String getThumbRootPath() {
		if (TextUtils.isEmpty(thumbRootPath))
			thumbRootPath = getRootPath() + "/相册";
		return thumbRootPath;
	}

	private String getPackageName() {
		if (TextUtils.isEmpty(packageName))
			packageName = context.getPackageName();
		return packageName;
	}

	/**
	 * 绝对路径
	 * 
	 * @return 绝对路径
	 */
	public String getBasePath() {
		// Built straight from ROOT and the package name rather than through getRootPath, so it
		// does not depend on the rootPath cache.
		if (TextUtils.isEmpty(basePath))
			basePath = ROOT + "/" + getPackageName() + "/WXOPENIM";
		return basePath;
	}

	/**
	 * Replaces the cached file path; a null or empty value makes the next getFilePath call fall
	 * back to the default under the base path.
	 */
	public void setFilePath(String path) {
		filePath = path;
	}

	/** 补丁包存放目录*/
	public String getPatchPath() {
		if (TextUtils.isEmpty(patchPath))
			patchPath = getRootPath() + "/patch";
		return patchPath;
	}
}
