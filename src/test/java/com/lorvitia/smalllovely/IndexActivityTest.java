package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;

import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void theHomeScreenStartsTheServiceReconnectsTheLastTagAndBackTwiceQuits() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        DatabaseManager.getInstance().save(new LastMac(KEYS));
        BleService service = BleShadows.hostBleService();

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        BleShadows.idle();
        assertEquals(BleService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        assertSame(service, application.getmBleService());
        BleShadows.idleFor(1900);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KEYS)).getBluetoothGatts().isEmpty());
        BleShadows.idleFor(200);
        BleShadows.connectTag(KEYS);
        assertTrue(service.isConnected);
        assertTrue(application.isConnected);

        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(index.isFinishing());
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }
}
