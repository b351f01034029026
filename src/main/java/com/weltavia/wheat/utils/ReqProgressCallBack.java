package com.weltavia.wheat.utils;

/**
 * 公共组件使用请求的回调
 * */
public   interface ReqProgressCallBack {
	
	/**
	 * 响应进度更新
	 */
	void onProgress(long total, long current);
}
