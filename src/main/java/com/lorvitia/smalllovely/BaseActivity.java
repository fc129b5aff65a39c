/*
 * Base screen that the app's activities extend. onCreate caches the application object and the
 * notification service for subclasses. The permission checks either report that everything is
 * already granted or start a system request and return false. The answer comes back through
 * onRequestPermissionsResult, which folds all grant results into one flag and calls
 * permissionSuccess or permissionFail with the request code, so subclasses override those empty
 * hooks to continue the work that needed the check. The alarm notification built here sends a tap
 * to SearchActivity and a dismissal to PhoneReceiver.
 */
package com.lorvitia.smalllovely;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lorvitia.smalllovely.recevier.PhoneReceiver;

/**
 * What every screen shares: the Bluetooth, camera and storage permission checks, their result
 * hooks, and the alarm notification.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Request codes tell the answers apart: 1 comes back to onActivityResult from the enable
     * dialog, while 3 (camera) and 4 (location) reach permissionSuccess and permissionFail.
     */
    protected static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CAMERA = 3;
    protected static final int REQUEST_LOCATION = 4;
    /**
     * One fixed id, so each new alarm replaces the one already shown instead of stacking.
     */
    private static final int NOTIFY_ID = 100;
    /**
     * Each array is requested as one group, so a single dialog round answers every permission in
     * it.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set in onCreate, so subclasses must call super.onCreate before they use these.
     */
    protected MyApplication mApplication;
    protected NotificationManager mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while MyApplication is the application class; otherwise it throws
        // ClassCastException.
        mApplication = (MyApplication) getApplication();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * True when Bluetooth is on and scanning is allowed; otherwise asks for what is missing
     * (Bluetooth with request code 1, the location permission with code 4) and returns false.
     */
    public boolean isBleOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The enable dialog's answer goes to onActivityResult, not to permissionSuccess, and the
        // location check runs only when the caller asks again.
        if (adapter == null || !adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return false;
        }
        return hasOrRequest(LOCATION_PERMISSIONS, REQUEST_LOCATION);
    }

    /**
     * True when camera and storage are allowed; otherwise asks for them with code 3.
     */
    public boolean isCameraOpened() {
        return hasOrRequest(CAMERA_PERMISSIONS, REQUEST_CAMERA);
    }

    /**
     * Requests the whole array as soon as one permission is missing, so the dialog covers every
     * one not yet granted, and returns true only when all are already granted. Example: camera
     * granted and storage denied requests both with code 3 and returns false.
     */
    private boolean hasOrRequest(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as a failure, and any single denied entry fails the whole
        // request. Example: [GRANTED, DENIED] gives false, so permissionFail(3) runs.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionSuccess(requestCode);
        } else {
            permissionFail(requestCode);
        }
    }

    /**
     * Called with the request code after each permission answer; left empty so a screen overrides
     * only the hooks it needs.
     */
    public void permissionSuccess(int requestCode) {
    }

    public void permissionFail(int requestCode) {
    }

    public void requestSdcardSuccess() {
    }

    public void requestSdcardFailed() {
    }

    public PendingIntent getDefalutIntent(int flags) {
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    /**
     * The alarm notification: tapping it opens SearchActivity, dismissing it stops the sound.
     */
    public void showIntentActivityNotify(String info) {
        // SINGLE_TOP reuses a SearchActivity already on top instead of stacking a second one.
        Intent resultIntent = new Intent(this, SearchActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The explicit class sends the broadcast straight to PhoneReceiver, whatever filters are
        // registered.
        Intent stopIntent = new Intent(PhoneReceiver.NOTIFICATION_ACTION);
        stopIntent.setClass(this, PhoneReceiver.class);
        // Auto-cancel removes the notification on tap, and FLAG_UPDATE_CURRENT with request code 0
        // reuses the same PendingIntents and refreshes them on each call.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(info)
                .setTicker(getString(R.string.click_jump))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(NOTIFY_ID, builder.build());
    }
}
