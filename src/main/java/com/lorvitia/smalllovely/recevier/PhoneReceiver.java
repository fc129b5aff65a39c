/*
 * Restarts BleService in two cases, on device boot and on the "android.intent.restartservice"
 * action, and silences VoiceManager when NOTIFICATION_ACTION arrives. Before each start it asks
 * ServiceUtils.isServiceStart whether BleService is already running, and it starts the service
 * only when that returns false. On Android O and later it uses startForegroundService and also
 * schedules a MyJobService job built with 10L. Below O it calls startService alone. The two start
 * branches are identical.
 */
package com.lorvitia.smalllovely.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.MyJobService;
import com.lorvitia.smalllovely.util.ServiceUtils;
import com.lorvitia.smalllovely.voice.VoiceManager;

public class PhoneReceiver extends BroadcastReceiver {

    private static String TAG = "PhoneReceiver";
    private Context mContext;
    /**
     * The receiver compares incoming actions with this exact string, so a sender must use the same
     * value to stop the voice.
     */
    public static final String NOTIFICATION_ACTION = "com.lorvitia.com.xiwi.inumen.recevier.PhoneReceiver";
    NotificationCompat.Builder mBuilder;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent serviceIntent = new Intent(context, BleService.class);
            // From Android O, an app in the background must start a service with
            // startForegroundService instead of startService, so the start call depends on the
            // platform version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!ServiceUtils.isServiceStart(context, BleService.class.getName())) {
                    context.startForegroundService(serviceIntent);
                    MyJobService.scheduleJob(context, MyJobService.getJobInfo(context, 10L));
                }
            } else {
                if (!ServiceUtils.isServiceStart(context, BleService.class.getName())) {
                    context.startService(serviceIntent);
                }
            }
            Log.i(TAG, "开机监听启动服务！!");
        } else if (intent.getAction().equals("android.intent.relodingservice")) {
            Log.i(TAG, "ondestroy重新启动服务！!");
        } else if (intent.getAction().equals("android.intent.restartservice")) {
            Intent serviceIntent = new Intent(context, BleService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!ServiceUtils.isServiceStart(context, BleService.class.getName())) {
                    context.startForegroundService(serviceIntent);
                    MyJobService.scheduleJob(context, MyJobService.getJobInfo(context, 10L));
                }
            } else {
                if (!ServiceUtils.isServiceStart(context, BleService.class.getName())) {
                    context.startService(serviceIntent);
                }
            }
            Log.i(TAG, "stopservice重新启动服务");
        } else if (intent.getAction().equals("android.intent.delegete")) {
            // nothing to do for this action
        } else if (intent.getAction().equals(NOTIFICATION_ACTION)) {
            VoiceManager.getInstance(context);
            VoiceManager.stopVoice();
        }
    }
}
