/*
 * Checks that VoiceManager.release drops the shared instance, so the next getInstance call builds
 * a new one rather than handing back the released player.
 */
package com.lorvitia.smalllovely.voice;

import static org.junit.Assert.assertNotSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The alarm sound's player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceManagerTest {

    @Test
    public void aReleasedPlayerIsBuiltAgainForTheNextAlarm() {
        VoiceManager released = VoiceManager.getInstance(RuntimeEnvironment.getApplication());
        VoiceManager.release();

        // assertNotSame compares references, so the test fails only if the very same released
        // instance comes back.
        assertNotSame(released, VoiceManager.getInstance(RuntimeEnvironment.getApplication()));
    }
}
