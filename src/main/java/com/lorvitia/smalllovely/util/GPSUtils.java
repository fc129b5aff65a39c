package com.lorvitia.smalllovely.util;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {

	/**
	 * Whether GPS or network location is on.
	 */
	public static boolean isOPen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
