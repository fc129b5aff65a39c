/*
 * Robolectric tests of IndexActivity. Building it starts and binds BleService, and when a LastMac
 * is saved it reconnects that tag after a delay, waits while the service is unbound, and makes no
 * further attempt once the screen is destroyed. hostBleService turns Bluetooth on and gives the
 * binding a service built by Robolectric. The tests count GATT links opened to the tag's address
 * to see when a connect happens.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ServiceConnection;
import android.view.KeyEvent;

import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.service.BleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void theHomeScreenStartsTheServiceReconnectsTheLastTagAndBackTwiceQuits() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        DatabaseManager.getInstance().save(new LastMac(KEYS));
        // hostBleService is used, not startBleService, so the screen itself must start and bind
        // the service.
        BleService service = BleShadows.hostBleService();

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        BleShadows.idle();
        assertEquals(BleService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        // The application must hold the very service instance whose binder the shadow handed over.
        assertSame(service, application.getmBleService());
        // At 1900 ms no GATT link exists yet. At 2100 ms one must, because connectTag takes the
        // latest link and would fail on an empty list.
        BleShadows.idleFor(1900);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KEYS)).getBluetoothGatts().isEmpty());
        BleShadows.idleFor(200);
        BleShadows.connectTag(KEYS);
        assertTrue(service.isConnected);
        assertTrue(application.isConnected);

        // The first back press leaves the screen open, and the second one finishes it.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(index.isFinishing());
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }

    @Test
    public void theReconnectWaitsForTheServiceAndEndsWithTheHomeScreen() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        DatabaseManager.getInstance().save(new LastMac(KEYS));
        BleService service = BleShadows.hostBleService();
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        BleShadows.idle();
        ServiceConnection connection = shadowOf(application).getBoundServiceConnections().get(0);
        // Calling onServiceDisconnected on the app's own binding takes the service away. For the
        // next 2000 ms no connect may be attempted.
        connection.onServiceDisconnected(null);

        BleShadows.idleFor(2000);
        List<BluetoothGatt> tries = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KEYS)).getBluetoothGatts();
        assertTrue(tries.isEmpty());
        // Rebinding with the service's binder lets the waiting reconnect go ahead, so within 5000
        // ms exactly one link is opened.
        connection.onServiceConnected(null, service.onBind(null));
        BleShadows.idleFor(5000);
        assertEquals(1, tries.size());

        index.pause().stop().destroy();
        BleShadows.idleFor(10000);
        // tries is the shadow's live list, so a size still at 1 after 10000 ms shows that the
        // destroyed screen made no new attempt.
        assertEquals(1, tries.size());
    }

    @Test
    public void aBatteryAnswerAfterAStartWithBluetoothOffIsStored() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        BleService service = BleShadows.hostBleService();
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        // Bluetooth goes off right after the screen starts and stays off through the start delay
        // and a pause and resume. It is then turned on, and the tag is connected by hand.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleShadows.idleFor(2000);
        index.pause().resume();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        BluetoothGatt gatt = BleShadows.connect(service, KEYS);
        BluetoothGattCharacteristic battery = gatt.getService(BleSettings.BATTERY_SERVICE).getCharacteristic(BleSettings.BATTERY_CHAR);
        // The battery characteristic is given the single byte 85 and delivered as a read answer,
        // so the stored device's battery must become 85.
        battery.setValue(new byte[]{85});
        shadowOf(gatt).readIncomingCharacteristic(battery);
        BleShadows.idle();
        assertEquals(85, application.mDbFactory.selectDevice(KEYS).getBattery());
    }
}
