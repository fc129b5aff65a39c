/*
 * Debounces taps: isFastClick returns true within the given interval of the last accepted call,
 * and only accepted calls move the shared timestamp.
 */
package com.lorvitia.smalllovely.util;

public class ClickUtils {
	private static long lastClickTime;
	
	public static boolean isFastClick(long ClickIntervalTime) {
		long ClickingTime = System.currentTimeMillis();
		boolean isFast;
		if (ClickingTime - lastClickTime < ClickIntervalTime) {
			isFast = true;
		} else {
			lastClickTime = ClickingTime;
			isFast = false;
		}
		return isFast;
	} 
}
