/*
 * Starts BleService again whenever this service is destroyed, and refuses binding, so it only runs
 * as a started service.
 */
package com.lorvitia.smalllovely.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class Protectservice extends Service{
	private static final String TAG="Protectservice";
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null tells Android that clients cannot bind to this service.
		return null;
	}
	@Override
	public void onDestroy() {
		// Restart the BLE service when this guard service is destroyed
		Intent intent = new Intent(Protectservice.this,BleService.class);
		Protectservice.this.startService(intent);
		Log.i(TAG, "保护服务启动服务！!");
		super.onDestroy();
	}

}
