/*
 * Starts or stops the alarm voice through the VoiceManager singleton in response to broadcast
 * actions. It also tracks camera-activity in and out broadcasts, so start requests are ignored
 * while the flag says the camera screen is shown.
 */
package com.lorvitia.smalllovely;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.voice.VoiceManager;

public class CallPhoneBroadcast extends BroadcastReceiver {
    VoiceManager mVoiceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is fetched on every broadcast, so the stop and play helpers have one even on
        // this instance's first call.
        mVoiceManager = VoiceManager.getInstance(context);
        if (intent.getAction().equals("com.com.xiwi.inumen.start_alarm_voice")) {
            if (!isCameraActivity)
                playVoice();
        } else if (intent.getAction().equals("com.com.xiwi.inumen.stop_alarm_voice")) {
            stopVoice();
        }else if (intent.getAction().equals("activity_camera_out")){
            isCameraActivity = false;
        }else if (intent.getAction().equals("activity_camera_in")){
            isCameraActivity = true;
        }
    }
    /**
     * The flag is held only by this receiver instance and starts false. Start requests play unless
     * this same instance has already received activity_camera_in.
     */
    boolean isCameraActivity;

    public void stopVoice() {
        LogUtil.d("CallPhoneBroadcast","stopVoice");
        mVoiceManager.stopVoice();
    }
    public void playVoice() {
        LogUtil.d("CallPhoneBroadcast","playVoice");
        mVoiceManager.startVoice();
    }
}
