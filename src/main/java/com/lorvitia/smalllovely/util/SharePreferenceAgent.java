package com.lorvitia.smalllovely.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings in the app's default SharedPreferences.
 */
public class SharePreferenceAgent {

	public static String getValueFromSP(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void putValueToSP(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
