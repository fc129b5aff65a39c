/*
 * Runs the find screen against a live link to the keys tag, with a second tag stored for the
 * switch test. A battery read updates the title bar, and an RSSI answer updates the signal
 * percentage. The find button writes the ring command, and picking the other tag in the popup
 * moves both the link and the stored states over.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.BAG;
import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.service.BleSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding a tag. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private BleService service;
    private SearchActivity activity;
    private BluetoothGatt gatt;

    /**
     * The screen is built before connecting, so it is already in front when the link events
     * arrive.
     */
    @Before
    public void connectWithTheFindScreenInFront() {
        BleShadows.storeTag(KEYS, "keys");
        BleShadows.storeTag(BAG, "bag");
        service = BleShadows.startBleService();
        BleShadows.grantPermissions();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        gatt = BleShadows.connect(service, KEYS);
    }

    @Test
    public void theBatteryAnswerShowsItsPercentAndIcon() {
        BleShadows.idleFor(1000);
        BluetoothGattCharacteristic battery = gatt.getService(BleSettings.BATTERY_SERVICE).getCharacteristic(BleSettings.BATTERY_CHAR);
        battery.setValue(new byte[]{85});
        // The shadow delivers the characteristic as if the tag had answered a read: 85 shows as
        // 85% with the findtag_battery4 icon, and the title shows the tag's stored name.
        shadowOf(gatt).readIncomingCharacteristic(battery);
        BleShadows.idle();

        assertEquals("85%", ((TextView) activity.findViewById(R.id.titlebar_center_tv)).getText().toString());
        ImageView icon = (ImageView) activity.findViewById(R.id.titlebar_center_iv);
        assertEquals(R.drawable.findtag_battery4, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("keys", ((TextView) activity.findViewById(R.id.title_device_name_tv)).getText().toString());
    }

    @Test
    public void anRssiAnswerMovesTheSignalPercentageToItsMappedValue() throws InterruptedException {
        TextView percentage = (TextView) activity.findViewById(R.id.center_ll_text);
        shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -90, BluetoothGatt.GATT_SUCCESS);
        // The expected text comes from the screen's own mapping, so this checks the wiring and not
        // the mapping's numbers.
        String mapped = SearchActivity.int2FloatRssi(-90) + "%";
        // The update can come only after real time passes, so the loop sleeps 100 ms and drains
        // the main looper up to 60 times, about six seconds, until the text matches.
        for (int i = 0; i < 60 && !mapped.equals(percentage.getText().toString()); i++) {
            Thread.sleep(100);
            BleShadows.idle();
        }

        assertEquals(mapped, percentage.getText().toString());
    }

    @Test
    public void theFindButtonRingsTheTag() {
        activity.findViewById(R.id.activity_search_find_tag_btn).performClick();

        assertEquals(BleSettings.FIND_TAG, BleShadows.written(gatt));
    }

    @Test
    public void pickingAnotherTagInThePopupSwitchesTheLink() {
        activity.findViewById(R.id.activity_search_show_list_btn).performClick();
        ListView tags = (ListView) shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.search_list_dialog_lv);
        // Row 1 of the popup list is the bag tag; the idles let the switch run, including 500 ms
        // on the clock, before the checks.
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        BleShadows.idle();
        BleShadows.idleFor(500);

        assertEquals(BAG, service.getCurrentDevice().getAddress());
        BleShadows.connectTag(BAG);
        assertTrue(service.isConnected);
        // Switching closes the old link's GATT and leaves state 0 for keys and state 1 for bag in
        // the table.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, MyApplication.getInstance().mDbFactory.selectDevice(KEYS).getState());
        assertEquals(1, MyApplication.getInstance().mDbFactory.selectDevice(BAG).getState());
    }
}
