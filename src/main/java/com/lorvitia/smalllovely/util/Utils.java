package com.lorvitia.smalllovely.util;

import android.content.Context;

public class Utils {

	/**
	 * Upper-case hex text, two characters per byte; an empty string for null or no bytes.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder builder = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (byte b : src) {
			builder.append(String.format("%02X", b & 0xFF));
		}
		return builder.toString();
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The screen density as a whole number, e.g. 3 on a 480 dpi screen.
	 */
	public static int density(Context context) {
		return Math.round(context.getResources().getDisplayMetrics().density);
	}
}
