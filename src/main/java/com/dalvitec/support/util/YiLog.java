/*
 * Shared logger writing through android.util.Log under tag YiLog unless a tag is given; each level
 * checks its public static flag at call time, so flipping a flag affects later calls.
 */
package com.dalvitec.support.util;

import android.util.Log;

/**
 * 日志输出，各级别可由开关单独关闭。
 */
public class YiLog {
	public static boolean ENABLE_VERBOSE = true;
	public static boolean ENABLE_DEBUG = true;
	public static boolean ENABLE_INFO = true;
	public static boolean ENABLE_WARN = true;
	public static boolean ENABLE_ERROR = true;

	private static final String TAG = "YiLog";
	private static YiLog instance;

	public static synchronized YiLog getInstance() {
		if (instance == null) {
			instance = new YiLog();
		}
		return instance;
	}

	public void v(String msg) {
		v(TAG, msg);
	}

	public void v(String tag, String msg) {
		if (ENABLE_VERBOSE) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public void i(String msg) {
		if (ENABLE_INFO) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public void w(String msg) {
		if (ENABLE_WARN) {
			Log.w(TAG, String.valueOf(msg));
		}
	}

	public void e(String msg) {
		e(TAG, msg);
	}

	public void e(String tag, String msg) {
		if (ENABLE_ERROR) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public void e(Throwable throwable, String msg) {
		if (ENABLE_ERROR) {
			Log.e(TAG, String.valueOf(msg), throwable);
		}
	}

	/** 带参数的形式（ZQXmppLog 用）：有参数时按 String.format 格式化 */
	public void v(String msg, Object... args) {
		// Java picks fixed-arity overloads first, so v or e with exactly two String arguments goes
		// to the tag form, not here.
		v(TAG, format(msg, args));
	}

	public void d(String msg, Object... args) {
		if (ENABLE_DEBUG) {
			Log.d(TAG, format(msg, args));
		}
	}

	public void i(String msg, Object... args) {
		i(format(msg, args));
	}

	public void w(String msg, Object... args) {
		w(format(msg, args));
	}

	public void e(String msg, Object... args) {
		e(TAG, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		// With no arguments the text is logged as is, so a literal % needs no escaping; with
		// arguments String.format applies and a pattern mismatch throws.
		return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
	}
}
