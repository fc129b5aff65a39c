/*
 * Tests of PhoneReceiver and of the broadcasts the app sends itself to start and stop the alarm
 * sound, with VoiceManager.isVoice read as whether the sound plays.
 */
package com.lorvitia.smalllovely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvitia.smalllovely.recevier.PhoneReceiver;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.voice.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The receivers that keep the service and the sound going in the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void theBootBroadcastStartsTheServiceAndTheNotificationActionStopsTheSound() {
        MyApplication application = MyApplication.getInstance();
        // onReceive is called directly with the boot action, and the shadow's next started service
        // must be BleService.
        new PhoneReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BleService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());

        // VoiceManager is set up with the application before its static startVoice is called.
        VoiceManager.getInstance(application);
        VoiceManager.startVoice();
        assertTrue(VoiceManager.isVoice);
        new PhoneReceiver().onReceive(application, new Intent(PhoneReceiver.NOTIFICATION_ACTION));
        assertFalse(VoiceManager.isVoice);
    }

    @Test
    public void theCallForThePhoneRingsOutsideTheCameraOnly() {
        MyApplication application = MyApplication.getInstance();
        // These broadcasts reach the registered receivers through the main looper, so it is idled
        // before the flag is read.
        application.sendBroadcast(new Intent("com.com.xiwi.inumen.start_alarm_voice"));
        BleShadows.idle();
        assertTrue(VoiceManager.isVoice);
        application.sendBroadcast(new Intent("com.com.xiwi.inumen.stop_alarm_voice"));
        BleShadows.idle();
        assertFalse(VoiceManager.isVoice);

        // After activity_camera_in is broadcast, the same start action must leave the sound off.
        application.sendBroadcast(new Intent("activity_camera_in"));
        application.sendBroadcast(new Intent("com.com.xiwi.inumen.start_alarm_voice"));
        BleShadows.idle();
        assertFalse(VoiceManager.isVoice);
    }
}
