/*
 * Drives BleService through its main link branches, with the Bluetooth shadows playing the tag and
 * each callback recorded as a string in call order. Setup stores the keys row, starts the service,
 * and asks it to connect. It then grants fine location with a last known fix. A full connect with
 * discovery sends the connected broadcast and keeps the last tag, while a connection without
 * discovery reports failure. An unexpected drop stores the lost place, an asked-for drop stores
 * none, and silence ends in a timeout.
 */
package com.lorvitia.smalllovely.service;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static com.lorvitia.smalllovely.BleShadows.connectTag;
import static com.lorvitia.smalllovely.BleShadows.gatt;
import static com.lorvitia.smalllovely.BleShadows.idle;
import static com.lorvitia.smalllovely.BleShadows.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lorvitia.smalllovely.BleShadows;
import com.lorvitia.smalllovely.MyApplication;
import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.bean.LostLoactionBean;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The link's branches that the screens rest on, with the tag played by the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * Each callback appends one entry, so the list's text is the exact call sequence.
     */
    private final List<String> events = new ArrayList<>();
    private MyApplication application;
    private BleService service;

    @Before
    public void bind() {
        application = MyApplication.getInstance();
        application.mDbFactory.insert(KEYS, "keys", "");
        service = BleShadows.startBleService();
        service.registerBleCallback(new BleCallback() {
            public void connectState(int state) { events.add("connectState " + state); }
            public void onServicesDiscoverFail() { events.add("discoverFail"); }
            public void serviceState(int state) { events.add("serviceState " + state); }
            public void batteryInfo(int battery) { events.add("battery " + battery); }
            public void rssiInfo(int rssi) { events.add("rssi " + rssi); }
            public void takePhoto(int status) { events.add("takePhoto " + status); }
            public void disConnect() { events.add("disConnect"); }
            public void callPhone() { events.add("callPhone"); }
            public void connectTimeOut() { events.add("timeOut"); }
            public void stopCallPhone() { events.add("stopCallPhone"); }
        });
        service.setCallDisConnectListener(true);
        // The timeout test counts from this connect, since it makes no other.
        service.connect(KEYS, true, false);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // This fix at 52.5, 13.4 is what the drop test expects stored as the lost place.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Scans every broadcast the application has sent for the connected action and returns true on
     * the first match.
     */
    private boolean connectedBroadcastSent() {
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if (BleService.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectAndDiscoveryReachTheScreensAndKeepTheLastTag() {
        connectTag(KEYS);

        // Both the connection and the found service are reported, each with state 1.
        assertEquals("[connectState 1, serviceState 1]", events.toString());
        assertTrue(connectedBroadcastSent());
        assertEquals("keys", service.mCurrentDeviceName);
        List<LastMac> last = DatabaseManager.getInstance().getQueryAll(LastMac.class);
        // Exactly one last-tag row is kept, and it holds this address.
        assertEquals(1, last.size());
        assertEquals(KEYS, last.get(0).getAddress());
    }

    @Test
    public void discoveryWithoutTheTagsServiceFails() {
        // The link comes up without the tag's service, so discovery fails; the connected broadcast
        // follows a successful discovery, not the connection alone.
        shadowOf(gatt(KEYS)).notifyConnection(KEYS);
        idle();

        assertEquals("[connectState 1, discoverFail]", events.toString());
        assertFalse(connectedBroadcastSent());
    }

    @Test
    public void anUnexpectedDropRaisesTheAlarmAndKeepsWhereTheTagWasLost() {
        BluetoothGatt gatt = connectTag(KEYS);
        events.clear();

        shadowOf(gatt).notifyDisconnection(KEYS);
        idle();

        // A drop the service did not ask for reports state 0 and the alarm callback, and the lost
        // place is taken from the last known fix.
        assertEquals("[connectState 0, disConnect]", events.toString());
        LostLoactionBean lost = application.mDbFactory.selectLostLocationInfo(KEYS);
        assertEquals(52.5, lost.getLatitude(), 0);
        assertEquals(13.4, lost.getLongitude(), 0);
        assertEquals("keys", lost.getName());
    }

    @Test
    public void anAskedForDropReportsTwoAndRaisesNothing() {
        connectTag(KEYS);
        events.clear();

        service.toDisConnect(false);
        idle();

        // An asked-for drop reports state 2 instead of 0 and stores no lost place.
        assertEquals("[connectState 2]", events.toString());
        assertNull(application.mDbFactory.selectLostLocationInfo(KEYS));
    }

    @Test
    public void aTagThatNeverAnswersTimesOut() {
        // Nothing fires 100 ms before the limit; 200 ms later the timeout has fired once and the
        // GATT is closed.
        idleFor(BleConfig.CONNECT_TIME_OUT - 100);
        assertEquals("[]", events.toString());

        idleFor(200);
        assertEquals("[timeOut]", events.toString());
        assertTrue(shadowOf(gatt(KEYS)).isClosed());
    }
}
