/*
 * Thin wrappers over android.util.Log at info and error level, using either the fixed "zyb" tag or
 * one the caller passes.
 */
package com.evlerio.zyb.util;

/**
 * 日志输出，统一使用应用的标签
 */
public class Log {
	private static final String TAG = "zyb";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
