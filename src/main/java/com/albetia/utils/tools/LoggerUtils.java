/*
 * Wraps android.util.Log and System.out behind a single level switch. Each method prints only when
 * LEVEL is greater than its own constant, so lowering LEVEL silences the higher constants first.
 * At 4, verbose, debug and info print while warn, error and out stay silent; the default of 7
 * exceeds every constant, so everything prints. The exception variants print the exception's class
 * and message, not its stack trace.
 */
package com.albetia.utils.tools;

import android.text.TextUtils;
import android.util.Log;

public class LoggerUtils {
	/**
	 * 全部日志
	 */
	public static final int VERBOSE = 1;

	/**
	 * debug 日志
	 */
	public static final int DEBUG = 2;

	/**
	 * info 日志
	 */
	public static final int INFO = 3;

	/**
	 * 警告
	 */
	public static final int WARN = 4;

	/**
	 * 错误
	 */
	public static final int ERROR = 5;

	/**
	 * 输出到标准流
	 */
	public static final int OUT = 6;

	/**
	 * 当前日志级别，大于某级别时输出该级别的日志
	 */
	public static int LEVEL=7;

	/**
	 * Formats only the class and message; a null message prints as "null".
	 */
	public static String getExceptionInfo(Exception exception) {
		return "异常类型==" + exception.getClass() + "=====" + exception.getMessage();
	}

	public static String getExceptionInfo(String head, Exception exception) {
		return head + "====异常类型==" + exception.getClass() + "=====" + exception.getMessage();
	}

	public static void i(String tag, String msg) {
		if (LEVEL > INFO) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (LEVEL > VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LEVEL > DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LEVEL > WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LEVEL > ERROR) {
			Log.e(tag, msg);
		}
	}

	/**
	 * LEVEL is checked here and again inside i, both times against INFO.
	 */
	public static void iE(String tag, Exception exception) {
		if (LEVEL > INFO) {
			i(tag, getExceptionInfo(exception));
		}
	}

	/**
	 * An empty or null head falls back to the form without a head.
	 */
	public static void iE(String tag, String head, Exception exception) {
		if (LEVEL > INFO) {
			if (TextUtils.isEmpty(head)) {
				iE(tag, exception);
			} else {
				i(tag, getExceptionInfo(head, exception));
			}
		}
	}

	/**
	 * The forms without a head call Log directly instead of v, d, w or e, using the same
	 * threshold.
	 */
	public static void vE(String tag, Exception exception) {
		if (LEVEL > VERBOSE) {
			Log.v(tag, getExceptionInfo(exception));
		}
	}

	public static void vE(String tag, String head, Exception exception) {
		if (LEVEL > VERBOSE) {
			if (TextUtils.isEmpty(head)) {
				vE(tag, exception);
			} else {
				v(tag, getExceptionInfo(head, exception));
			}
		}
	}

	public static void dE(String tag, Exception exception) {
		if (LEVEL > DEBUG) {
			Log.d(tag, getExceptionInfo(exception));
		}
	}

	public static void dE(String tag, String head, Exception exception) {
		if (LEVEL > DEBUG) {
			if (TextUtils.isEmpty(head)) {
				dE(tag, exception);
			} else {
				d(tag, getExceptionInfo(head, exception));
			}
		}
	}

	public static void wE(String tag, Exception exception) {
		if (LEVEL > WARN) {
			Log.w(tag, getExceptionInfo(exception));
		}
	}

	public static void wE(String tag, String head, Exception exception) {
		if (LEVEL > WARN) {
			if (TextUtils.isEmpty(head)) {
				wE(tag, exception);
			} else {
				w(tag, getExceptionInfo(head, exception));
			}
		}
	}

	public static void eE(String tag, Exception exception) {
		if (LEVEL > ERROR) {
			Log.e(tag, getExceptionInfo(exception));
		}
	}

	public static void eE(String tag, String head, Exception exception) {
		if (LEVEL > ERROR) {
			if (TextUtils.isEmpty(head)) {
				eE(tag, exception);
			} else {
				e(tag, getExceptionInfo(head, exception));
			}
		}
	}

	/**
	 * Prints only when LEVEL exceeds OUT (6), so it needs a LEVEL of 7 or more.
	 */
	public static void out(String msg) {
		if (LEVEL > OUT) {
			System.out.println(msg);
		}
	}

	public static void outE(Exception exception) {
		if (LEVEL > OUT) {
			System.out.println(getExceptionInfo(exception));
		}
	}
}
