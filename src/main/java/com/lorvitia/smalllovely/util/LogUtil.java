/*
 * Thin wrappers over android.util.Log that forward each call only while the static DEBUG flag is
 * true; the flag is fixed at true here, so every message is logged.
 */
package com.lorvitia.smalllovely.util;

import android.util.Log;

public class LogUtil {

	private static boolean DEBUG = true;

	public static void d(String Tag, String message) {//调试

		if (DEBUG) {
			Log.d(Tag, message);
		}
	}

	public static void e(String Tag, String message) {//错误

		if (DEBUG) {
			Log.e(Tag, message);
		}
	}

	public static void i(String Tag, String message) {//信息

		if (DEBUG) {
			Log.i(Tag, message);
		}
	}

	public static void v(String Tag, String message) {//详细

		if (DEBUG) {
			Log.v(Tag, message);
		}
	}

	public static void w(String Tag, String message) {//警告

		if (DEBUG) {
			Log.w(Tag, message);
		}
	}
}
