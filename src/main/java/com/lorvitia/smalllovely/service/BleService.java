/*
 * Foreground service that owns the single GATT link to a tag. connect() closes any old link, opens
 * a new one and can arm a timeout. The GATT callbacks are posted to the main handler, where
 * onConnected, onDiscovered and onDisconnected update isConnected, the database and the registered
 * BleCallback. Commands are hex strings turned into bytes and written to the tag's characteristic,
 * and only while connected. A drop that was asked for is marked in mAskedDrops first, so
 * onDisconnected can tell it from a loss; only a loss records where the tag was lost.
 */
package com.lorvitia.smalllovely.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.lorvitia.smalllovely.MyApplication;
import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.db.DbFactory;
import com.lorvitia.smalllovely.recevier.PhoneReceiver;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The link to the tag. It runs in the foreground, and hands every tag event to the one
 * BleCallback that the screen in front registered, on the main thread.
 */
public class BleService extends Service {
	private static final String TAG = BleService.class.getSimpleName();
	/**
	 * Broadcast once services are found and notifications are being enabled.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED";
	private static final String CHANNEL_ID = "ble_service";
	/**
	 * Differs from BaseActivity's alarm id 100, so the two notifications never replace each other.
	 */
	private static final int NOTIFY_ID = 101;

	/**
	 * The stored name of the current tag, else the name it advertises.
	 */
	public String mCurrentDeviceName;
	/**
	 * True from onConnected of the current link until connect() or a drop clears it;
	 * characteristic() requires it, so any command sent before that is skipped.
	 */
	public boolean isConnected;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Every GATT event is posted to this main-looper handler, so the fields and the callback are
	 * touched on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds only one callback, so registering a new one replaces the old, and null silences all
	 * events.
	 */
	private BleCallback mBleCallback;
	private BluetoothDevice mCurrentDevice;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Links whose drop was asked for: they report connectState(2) and raise no alarm.
	 */
	private final Set<BluetoothGatt> mAskedDrops = new HashSet<>();
	private boolean isCallDisConnectListener;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		Notification notification = builder.build();
		// A service started with startForegroundService must call startForeground promptly, or the
		// system stops it.
		startForeground(NOTIFY_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed; the intent is not
		// read here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Removes a pending timeout so it cannot run once the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// PhoneReceiver starts the service again
		Intent intent = new Intent("android.intent.restartservice");
		intent.setClass(this, PhoneReceiver.class);
		sendBroadcast(intent);
		super.onDestroy();
	}

	public void registerBleCallback(BleCallback bleCallback) {
		mBleCallback = bleCallback;
	}

	/**
	 * Whether disConnect() is raised when the tag drops without being asked to.
	 */
	public void setCallDisConnectListener(boolean isCall) {
		isCallDisConnectListener = isCall;
	}

	public BluetoothDevice getCurrentDevice() {
		return mCurrentDevice;
	}

	/**
	 * Connects to the tag at this address, which becomes the current device.
	 *
	 * @param isSetTimeOut whether the link is given up, with connectTimeOut(), when it is not up
	 *                     within BleConfig.CONNECT_TIME_OUT
	 * @param autoConnect  GATT's autoConnect: wait for the tag to come into range
	 */
	public void connect(String address, boolean isSetTimeOut, boolean autoConnect) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null) {
			return;
		}
		// Cancels a timeout armed by an earlier connect, which would otherwise close this new
		// link.
		mHandler.removeCallbacks(mConnectTimeOutRunnable);
		// Any later event from the old link fails the gatt == mBluetoothGatt checks and is
		// ignored.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		isConnected = false;
		mCurrentDevice = adapter.getRemoteDevice(address);
		DeviceBean deviceBean = MyApplication.getInstance().mDbFactory.selectDevice(address);
		mCurrentDeviceName = deviceBean != null ? deviceBean.getName() : mCurrentDevice.getName();
		LogUtil.i(TAG, "connect " + address);
		mBluetoothGatt = mCurrentDevice.connectGatt(this, autoConnect, mGattCallback);
		// The timeout acts only if isConnected is still false, so a link that came up first is
		// kept.
		if (isSetTimeOut) {
			mHandler.postDelayed(mConnectTimeOutRunnable, BleConfig.CONNECT_TIME_OUT);
		}
	}

	/**
	 * Drops the link to the current tag.
	 *
	 * @param isLost false: the drop was asked for (a switch or a delete) and reports
	 *               connectState(2); true: it counts as losing the tag
	 */
	public void toDisConnect(boolean isLost) {
		mHandler.removeCallbacks(mConnectTimeOutRunnable);
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return;
		}
		// An asked-for drop detaches the link at once, so a connect() right after starts clean and
		// the drop's callback is matched through mAskedDrops. A loss keeps mBluetoothGatt, so
		// onDisconnected treats it as the current link.
		if (!isLost) {
			mAskedDrops.add(gatt);
			mBluetoothGatt = null;
		}
		gatt.disconnect();
	}

	/**
	 * Drops the link to the current tag as asked.
	 */
	public void disconnect() {
		toDisConnect(false);
	}

	public void disconnectTag() {
		write(BleSettings.DISCONNECT_TAG);
	}

	public void findTag() {
		write(BleSettings.FIND_TAG);
	}

	public void editTagName(String name) {
		// The name goes as its UTF-8 bytes in hex after the command prefix, e.g. "AB" adds 4142.
		write(BleSettings.EDIT_TAG_NAME + Utils.bytesToHexString(name.getBytes(Charset.forName("UTF-8"))));
	}

	public void openMeno(boolean isOpen) {
		write(isOpen ? BleSettings.MEMO_OPEN : BleSettings.MEMO_CLOSE);
	}

	/**
	 * Asks the tag for its battery level; batteryInfo() answers.
	 */
	public void readBattery() {
		// characteristic() returns null without a live link, so mBluetoothGatt is set whenever
		// this line is reached.
		BluetoothGattCharacteristic characteristic = characteristic(BleSettings.BATTERY_SERVICE, BleSettings.BATTERY_CHAR);
		if (characteristic != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	/**
	 * Asks for the link's signal strength; rssiInfo() answers.
	 */
	public void readRssi() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readRemoteRssi();
		}
	}

	/**
	 * Writes a command, hex text as in BleSettings, to the tag; with no link nothing is written.
	 */
	private void write(String hexCommand) {
		BluetoothGattCharacteristic characteristic = characteristic(BleSettings.TAG_SERVICE, BleSettings.FIND_TAG_CHAR);
		if (characteristic == null) {
			return;
		}
		// Two hex digits make one byte, e.g. "0102" gives {0x01, 0x02}. With an odd length the
		// last digit is not sent, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hexCommand.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexCommand.substring(2 * i, 2 * i + 2), 16);
		}
		characteristic.setValue(bytes);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Null when there is no link, the link is not yet connected, or the tag lacks the service or
	 * characteristic; callers treat null as nothing to do.
	 */
	private BluetoothGattCharacteristic characteristic(UUID serviceUuid, UUID charUuid) {
		if (mBluetoothGatt == null || !isConnected) {
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
		return service == null ? null : service.getCharacteristic(charUuid);
	}

	private final Runnable mConnectTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			// Closes instead of disconnecting, so no onDisconnected follows and no lost location
			// is saved for a link that never came up.
			if (!isConnected) {
				LogUtil.e(TAG, "connect time out");
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
				if (mBleCallback != null) {
					mBleCallback.connectTimeOut();
				}
			}
		}
	};

	/**
	 * Runs on the main thread, like the screens that receive the events.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			// Only the connected and disconnected states are handled; connecting and disconnecting
			// are ignored.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						onConnected(gatt);
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						onDisconnected(gatt);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onDiscovered(gatt, status);
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only battery reads are handled. The first byte is copied out before posting, because
			// a later read can overwrite the characteristic's value.
			if (BleSettings.BATTERY_CHAR.equals(characteristic.getUuid()) && characteristic.getValue() != null
					&& characteristic.getValue().length > 0) {
				final int battery = characteristic.getValue()[0];
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mBleCallback != null) {
							mBleCallback.batteryInfo(battery);
						}
					}
				});
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mBleCallback != null) {
						mBleCallback.rssiInfo(rssi);
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (BleSettings.FIND_PHONE_CHAR.equals(characteristic.getUuid())) {
				// The key is copied as hex at once, for the same reason, and matched against the
				// press codes on the main thread.
				final String key = Utils.bytesToHexString(characteristic.getValue());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onKey(key);
					}
				});
			}
		}
	};

	private void onConnected(BluetoothGatt gatt) {
		// Ignores events from a link that connect() has already replaced.
		if (gatt != mBluetoothGatt) {
			return;
		}
		mHandler.removeCallbacks(mConnectTimeOutRunnable);
		isConnected = true;
		// Saves this tag as the last one; save() deletes every row first, so only this address
		// stays.
		DatabaseManager.getInstance().save(new LastMac(gatt.getDevice().getAddress()));
		if (mBleCallback != null) {
			mBleCallback.connectState(1);
		}
		// A false return means discovery never started, so it is reported as a discovery failure;
		// otherwise onServicesDiscovered answers.
		if (!gatt.discoverServices() && mBleCallback != null) {
			mBleCallback.onServicesDiscoverFail();
		}
	}

	private void onDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService service = gatt.getService(BleSettings.TAG_SERVICE);
		// Fails when discovery failed or the tag lacks its main service.
		if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
			if (mBleCallback != null) {
				mBleCallback.onServicesDiscoverFail();
			}
			return;
		}
		// the tag's key comes as notifications on FIND_PHONE_CHAR
		BluetoothGattCharacteristic findPhone = service.getCharacteristic(BleSettings.FIND_PHONE_CHAR);
		if (findPhone != null) {
			// Turning notifications on needs both the local flag and the descriptor write to the
			// tag; without the descriptor only the local side is set.
			gatt.setCharacteristicNotification(findPhone, true);
			BluetoothGattDescriptor descriptor = findPhone.getDescriptor(BleSettings.UUID_CONFIG_DESCRIPTOR);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
		if (mBleCallback != null) {
			mBleCallback.serviceState(1);
		}
		// Sent even when no callback is registered.
		sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
	}

	private void onDisconnected(BluetoothGatt gatt) {
		// An asked-for drop is closed here and its device's state updated to 0. isConnected is
		// cleared only when no newer link has replaced it, since a connect() made since then owns
		// that state.
		if (mAskedDrops.remove(gatt)) {
			gatt.close();
			MyApplication.getInstance().mDbFactory.update(gatt.getDevice().getAddress(), 0);
			if (mBluetoothGatt == null) {
				isConnected = false;
			}
			if (mBleCallback != null) {
				mBleCallback.connectState(2);
			}
			return;
		}
		// A drop from a link that is no longer current and was not asked for is ignored.
		if (gatt != mBluetoothGatt) {
			return;
		}
		isConnected = false;
		MyApplication.getInstance().mDbFactory.update(gatt.getDevice().getAddress(), 0);
		if (mBleCallback != null) {
			mBleCallback.connectState(0);
			if (isCallDisConnectListener) {
				mBleCallback.disConnect();
			}
		}
		// Only a real loss saves a location, because asked-for drops returned above.
		saveLostLocation();
	}

	private void onKey(String key) {
		// A short press calls the photo and call hooks and broadcasts the start action that
		// MyApplication's receiver listens for, even with no screen registered. A long press stops
		// both, and other codes are ignored.
		if (BleSettings.SHORT_PRESS.equals(key)) {
			if (mBleCallback != null) {
				mBleCallback.takePhoto(1);
				mBleCallback.callPhone();
			}
			sendBroadcast(new Intent("com.com.xiwi.inumen.start_alarm_voice"));
		} else if (BleSettings.LONG_PRESS.equals(key)) {
			if (mBleCallback != null) {
				mBleCallback.stopCallPhone();
			}
			sendBroadcast(new Intent("com.com.xiwi.inumen.stop_alarm_voice"));
		}
	}

	/**
	 * Keeps where the current tag was lost: the last known location (GPS, else network), its
	 * place from Geocoder when that answers, and the time.
	 */
	private void saveLostLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// Tries a GPS fix first, then a network fix; without the location permission both stay
			// null and nothing is saved.
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			LogUtil.e(TAG, "no location permission");
		}
		if (location == null || mCurrentDevice == null) {
			return;
		}
		String place = "";
		try {
			// Geocoder can throw IOException; the place then stays empty and the record is still
			// saved.
			List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
				place = addresses.get(0).getAddressLine(0);
			}
		} catch (IOException | IllegalArgumentException e) {
			LogUtil.e(TAG, "no place for the location");
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		DbFactory dbFactory = MyApplication.getInstance().mDbFactory;
		String address = mCurrentDevice.getAddress();
		// updateLocation reports 0 when the tag has no row yet
		if (dbFactory.updateLocation(address, mCurrentDeviceName, location.getLatitude(), location.getLongitude(), time, place) == 0) {
			dbFactory.insertLocation(address, mCurrentDeviceName, location.getLatitude(), location.getLongitude(), time, place);
		}
	}
}
