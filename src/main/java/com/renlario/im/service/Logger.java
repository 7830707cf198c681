/*
 * Wraps android.util.Log and logs only while the compile-time DEBUG flag is true. Prefixing ""
 * turns a null message into the text "null", so Log never receives null.
 */
package com.renlario.im.service;

import android.util.Log;

public class Logger {
	static final boolean DEBUG = true;

	public static void v(String TAG, String msg) {
		if (DEBUG)
			Log.v(TAG, "" + msg);
	}

	public static void i(String TAG, String msg) {
		if (DEBUG)
			Log.i(TAG, "" + msg);
	}

	public static void d(String TAG, String msg) {
		if (DEBUG)
			Log.d(TAG, "" + msg);
	}

	public static void d(String TAG, String msg, Throwable tr) {
		if (DEBUG)
			Log.d(TAG, "" + msg, tr);
	}

	public static void w(String TAG, String msg) {
		if (DEBUG)
			Log.w(TAG, "" + msg);
	}

	public static void e(String TAG, String msg) {
		if (DEBUG)
			Log.e(TAG, "" + msg);
	}

	public static void e(String TAG, String msg, Throwable tr) {
		if (DEBUG)
			Log.e(TAG, "" + msg, tr);
	}
}
