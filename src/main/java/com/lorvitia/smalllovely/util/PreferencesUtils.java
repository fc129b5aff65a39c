package com.lorvitia.smalllovely.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Booleans in the app's default SharedPreferences.
 */
public class PreferencesUtils {

	/**
	 * Whether the anti-lost alarm is on; the screens read it with true as the default.
	 */
	public static final String ANITLOAT_ONOFF = "anitloat_onoff";

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
}
