package com.lorvitia.smalllovely;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.db.DbFactory;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.service.Protectservice;
import com.lorvitia.smalllovely.view.ShowCriclePopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what every screen shares: the database, the Bluetooth adapter, the bound BleService and
 * the connection flags.
 */
public class MyApplication extends Application {
    /**
     * This is set first in onCreate, and getInstance() returns null before that.
     */
    private static MyApplication mInstance;

    public DbFactory mDbFactory;
    public BleService mBleService;
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;

    /**
     * True while a lost alarm is showing or must not be raised (connecting, just handled).
     */
    public boolean isAraming;
    /**
     * True while switching from one tag to another, so the old tag's drop is no loss.
     */
    public boolean isChangeConnect;
    public boolean isConnected;
    /**
     * True after a failed switch turned Bluetooth off; the next connect then waits 2 seconds.
     */
    public boolean isChangedFail;

    private Handler mMainThreadHandler;
    private final List<Activity> mActivities = new ArrayList<>();
    private ShowCriclePopView mShowCriclePopView;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBleService = ((BleService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBleService = null;
        }
    };

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mDbFactory = new DbFactory(this);
        // no link exists yet
        mDbFactory.update();
        // This must run before BleService connects, because onConnected saves through
        // DatabaseManager.getInstance().
        DatabaseManager.init(this);
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // one receiver for all four actions, so its camera flag lasts
        IntentFilter filter = new IntentFilter();
        // These two strings must match what BleService.onKey broadcasts.
        filter.addAction("com.com.xiwi.inumen.start_alarm_voice");
        filter.addAction("com.com.xiwi.inumen.stop_alarm_voice");
        filter.addAction("activity_camera_out");
        filter.addAction("activity_camera_in");
        // The receiver is registered on the application context, so it lasts as long as the
        // process.
        registerReceiver(new CallPhoneBroadcast(), filter);
    }

    /**
     * Starts BleService (in the foreground from Android O) and its guard, and binds BleService.
     */
    public void startService() {
        Intent intent = new Intent(this, BleService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started background service must go foreground. BleService.onCreate
            // calls startForeground.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        startService(new Intent(this, Protectservice.class));
        // The service is started as well as bound, so unbinding alone does not stop it.
        // mBleService is filled in later, when onServiceConnected runs.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This returns null until the bind completes, and again after the service disconnects.
     */
    public BleService getmBleService() {
        return mBleService;
    }

    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    public void addActivity(Activity activity) {
        // A screen stays in the list until exit(), even after it finishes on its own.
        mActivities.add(activity);
    }

    /**
     * Finishes every screen added.
     */
    public void exit() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        // The list is cleared so the finished screens are no longer held.
        mActivities.clear();
    }

    public boolean isChinese() {
        // Only the language is compared, so every Chinese region counts.
        return "zh".equals(getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Ends the progress popup the application keeps, when one is showing, with that result.
     */
    public void disMissCirclePop(boolean result) {
        if (mShowCriclePopView != null && mShowCriclePopView.isShowing()) {
            mShowCriclePopView.disMiss(result);
        }
    }
}
