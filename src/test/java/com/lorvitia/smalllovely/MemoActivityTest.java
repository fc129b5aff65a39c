/*
 * Checks the anti-lost screen in three ways. Its checkbox both saves the choice in preferences and
 * writes a command to the connected tag. A swipe Delete removes a tag from the database and from
 * the list. Connecting a tag that has no database row leaves both the screen and the link up.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The anti-lost switch. */
@RunWith(RobolectricTestRunner.class)
public class MemoActivityTest {

    @Test
    public void theCheckboxStoresTheChoiceAndTellsTheTag() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        BluetoothGatt gatt = BleShadows.connect(BleShadows.startBleService(), KEYS);
        MemoActivity activity = Robolectric.buildActivity(MemoActivity.class).setup().get();
        CheckBox antiLost = (CheckBox) activity.findViewById(R.id.cb_anitlost);
        assertTrue(antiLost.isChecked());
        assertEquals(1, ((ListView) activity.findViewById(R.id.device_lv)).getAdapter().getCount());

        antiLost.performClick();
        // The default passed is the opposite of the expected value, so the assertion fails if the
        // key was never written; the re-check below uses the same trick.
        assertFalse(PreferencesUtils.getBoolean(application, PreferencesUtils.ANITLOAT_ONOFF, true));
        // Unchecking sends AC00 to the tag and checking again sends AC01, as read back through
        // BleShadows.
        assertEquals("AC00", BleShadows.written(gatt));

        antiLost.performClick();
        assertTrue(PreferencesUtils.getBoolean(application, PreferencesUtils.ANITLOAT_ONOFF, false));
        assertEquals("AC01", BleShadows.written(gatt));
    }

    @Test
    public void deleteRemovesTheTagAndItsRow() {
        BleShadows.storeTag(KEYS, "keys");
        BleShadows.connect(BleShadows.startBleService(), KEYS);
        MemoActivity activity = Robolectric.buildActivity(MemoActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.device_lv);

        // Unlike on the register screen, no confirm dialog follows: the tap alone empties both the
        // table and the adapter.
        TestViews.findText(TestViews.swipeFirstRow(list), "Delete").performClick();

        assertEquals(0, MyApplication.getInstance().mDbFactory.selectAllDevices().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aTagWithNoStoredRowComesUpWithTheScreenStillRunning() {
        BleService service = BleShadows.startBleService();
        MemoActivity activity = Robolectric.buildActivity(MemoActivity.class).setup().get();
        // The screen is built before the tag links, and no storeTag call gives this address a row.
        BleShadows.connect(service, KEYS);

        assertTrue(service.isConnected);
        assertFalse(activity.isFinishing());
    }
}
