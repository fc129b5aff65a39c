/*
 * Robolectric tests of the alarms raised when the stored tag named keys drops its link or presses
 * its key, on SearchActivity and on the tag-info, camera-list and memo screens. Each test starts
 * from the @Before state: the tag stored, SearchActivity set up, BleService started and bound, a
 * GATT link opened with its services discovered, and VoiceManager.isVoice cleared. Tests act
 * through the shadow GATT and then run the main looper so the app's posted work happens before
 * anything is checked. showing() looks for a text in the latest dialog, and VoiceManager.isVoice
 * is read as whether the alarm sound plays.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static com.lorvitia.smalllovely.TestViews.findText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;

import com.lorvitia.smalllovely.service.BleSettings;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.voice.VoiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The lost alarm and the tag's call for the phone, on the find screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private ActivityController<SearchActivity> screen;
    private BluetoothGatt gatt;

    /**
     * The stored tag and the bound service are both in place before setup() runs the find screen's
     * lifecycle.
     */
    @Before
    public void connectWithTheFindScreenInFront() {
        BleShadows.storeTag(KEYS, "keys");
        screen = Robolectric.buildActivity(SearchActivity.class);
        BleShadows.startBleService();
        screen.setup();
        gatt = BleShadows.connect(MyApplication.getInstance().getmBleService(), KEYS);
        // isVoice is static, so it is cleared here to keep a value left by the connect or by an
        // earlier test from reaching the assertions.
        VoiceManager.isVoice = false;
    }

    /**
     * Gives false for a missing or dismissed dialog instead of failing on null, and true only when
     * a view in the dialog's window carries the text.
     */
    private static boolean showing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void anUnexpectedDropRaisesTheLostAlarmOnlyWithAntiLostOn() {
        // A disconnection the app did not ask for, with the anti-lost preference left as stored,
        // must bring up the "Lost keys" dialog and the sound.
        shadowOf(gatt).notifyDisconnection(KEYS);
        BleShadows.idle();
        assertTrue(showing("Lost keys"));
        assertTrue(VoiceManager.isVoice);

        // Pressing add_sure_btn in the lost dialog must stop the sound.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_sure_btn).performClick();
        assertFalse(VoiceManager.isVoice);
        // With anti-lost switched off, the link is restored and dropped again. The latest dialog
        // is then still the dismissed one, so isShowing being false means no new lost dialog
        // opened.
        PreferencesUtils.putBoolean(MyApplication.getInstance(), PreferencesUtils.ANITLOAT_ONOFF, false);
        shadowOf(gatt).notifyConnection(KEYS);
        BleShadows.idle();
        shadowOf(gatt).notifyDisconnection(KEYS);
        BleShadows.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(VoiceManager.isVoice);
    }

    @Test
    public void theTagsKeyRingsThePhoneUntilItsLongPressAndAPausedScreenAlsoNotifies() {
        // SHORT_PRESS arrives as a notification on the find-phone characteristic and opens the
        // calling dialog with the sound. LONG_PRESS must close both.
        BleShadows.pressKey(gatt, BleSettings.SHORT_PRESS);
        assertTrue(showing("keys is calling the phone"));
        assertTrue(VoiceManager.isVoice);
        BleShadows.pressKey(gatt, BleSettings.LONG_PRESS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(VoiceManager.isVoice);

        // Once the screen is paused, the call must also post a notification. The loop keeps the
        // notification whose content text matches, and that notification must carry a
        // deleteIntent.
        screen.pause();
        BleShadows.pressKey(gatt, BleSettings.SHORT_PRESS);
        NotificationManager notifications = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alarm = null;
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if ("keys is calling the phone".equals(String.valueOf(shadowOf(notification).getContentText()))) {
                alarm = notification;
            }
        }
        assertNotNull(alarm.deleteIntent);
    }

    @Test
    public void theCallAlarmOfAClosedTagInfoScreenTimesOutAndStopsWithoutItsDialog() {
        // Both info screens get the tag's address as the "address" extra. Copying the intent keeps
        // that extra while setClass points each copy at its own activity.
        Intent tag = new Intent().putExtra("address", KEYS);
        for (ActivityController<?> info : Arrays.asList(
                Robolectric.buildActivity(EditInfoActivity.class, new Intent(tag).setClass(MyApplication.getInstance(), EditInfoActivity.class)),
                Robolectric.buildActivity(FirstEditInfoActivity.class, new Intent(tag).setClass(MyApplication.getInstance(), FirstEditInfoActivity.class)))) {
            info.setup();
            BleShadows.pressKey(gatt, BleSettings.SHORT_PRESS);
            assertTrue(showing("keys is calling the phone"));
            // The screen is destroyed while its call dialog still shows. After 28000 ms of looper
            // time, a long press must still leave the sound off.
            info.pause().stop().destroy();
            BleShadows.idleFor(28000);
            BleShadows.pressKey(gatt, BleSettings.LONG_PRESS);
            assertFalse(VoiceManager.isVoice);
        }
    }

    @Test
    public void theLostAlarmOfAClosedCameraListOrAntiLostScreenTimesOutWithoutItsDialog() {
        // This loop variable hides the field, so the find screen from @Before stays set up behind
        // each screen.
        for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(TakePicActivity.class),
                Robolectric.buildActivity(MemoActivity.class))) {
            screen.setup();
            // notifyConnection comes before each drop so that every pass, including the second,
            // starts from a connected link.
            shadowOf(gatt).notifyConnection(KEYS);
            BleShadows.idle();
            shadowOf(gatt).notifyDisconnection(KEYS);
            BleShadows.idle();
            assertTrue(showing("Lost keys"));
            screen.pause().stop().destroy();
            // The pass has no assertion after teardown. Running 27000 ms of looper time only has
            // to get through the work the alarm posted without failing.
            BleShadows.idleFor(27000);
        }
    }
}
