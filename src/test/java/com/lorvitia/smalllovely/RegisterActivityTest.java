/*
 * Exercises the register screen. A started scan stores the first advertised tag whose scan record
 * matches and hands it to the first-edit screen. A scan that finds nothing ends in a failure
 * dialog. Tapping a stored row connects to it and opens either the edit screen or the find screen,
 * and a swipe Delete asks before removing. Each test starts the link service and grants
 * permissions before its screen is built.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.BAG;
import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static com.lorvitia.smalllovely.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorvitia.smalllovely.service.BleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Registering tags, connecting to them and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private MyApplication application;
    private BleService service;

    @Before
    public void setUp() {
        application = MyApplication.getInstance();
        service = BleShadows.startBleService();
        BleShadows.grantPermissions();
    }

    /**
     * Drains every activity start queued since the last call and returns the newest one, or null
     * if there is none; because it empties the queue, a later call only sees starts made after
     * this one.
     */
    private static Intent lastStarted(RegisterActivity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void theFirstTagWithTheMarkerIsStoredWithoutItsPrefixAndNamedNext() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Building the screen starts the help screen at once.
        assertEquals(RegisterHelpActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
        // The title bar's right button starts the LE scan whose callback is taken below.
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice(BAG);
        BluetoothDevice tag = adapter.getRemoteDevice(KEYS);
        shadowOf(tag).setName("AMIkeys");
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();

        // This record differs from the accepted one below only in bytes 5 to 7, and it is ignored,
        // so the table stays empty.
        scan.onLeScan(other, -50, new byte[]{2, 1, 6, 3, 9, 0x11, 0x22, 0x33, 0});
        assertEquals(0, application.mDbFactory.selectAllDevices().size());
        scan.onLeScan(tag, -50, new byte[]{2, 1, 6, 3, 9, 0x58, 0x48, (byte) 0xFF, 0});

        // The advertised name AMIkeys is stored as keys, so three leading characters are dropped.
        assertEquals("keys", application.mDbFactory.selectDevice(KEYS).getName());
        Intent next = lastStarted(activity);
        assertEquals(FirstEditInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(KEYS, next.getStringExtra("address"));
        // A match also stops the scan, leaving no LE callback registered.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void noTagWithinFiveSecondsShowsTheSearchFailDialog() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        // After 4.9 s the searching dialog is still up, and 0.2 s later the failure dialog has
        // replaced it, so the limit falls between 4900 and 5100 ms.
        BleShadows.idleFor(4900);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Searching for a tag…"));

        BleShadows.idleFor(200);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No tag found"));
    }

    @Test
    public void aTapConnectsAndTheConnectedTagOpensItsEditOrFindScreen() {
        // The plain insert leaves the first-register flag at 0, as DbFactoryTest shows; this tag
        // opens the edit screen when it links, while the one stored through storeTag opens the
        // find screen.
        application.mDbFactory.insert(KEYS, "keys", "");
        BleShadows.storeTag(BAG, "bag");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.device_lv);
        BleShadows.idle();

        // Child 0 is the keys row and child 1 the bag row, as the device asserted after the second
        // tap confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BleShadows.connectTag(KEYS);
        assertEquals(EditInfoActivity.class.getName(), lastStarted(activity).getComponent().getClassName());

        list.performItemClick(list.getChildAt(1), 1, 1);
        // The second tap moves the link from keys to bag, and the clock advances 500 ms before bag
        // answers.
        BleShadows.idleFor(500);
        BleShadows.connectTag(BAG);
        assertEquals(BAG, service.getCurrentDevice().getAddress());
        assertEquals(SearchActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
        // Opening the find screen also finishes the register screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeDeleteAndConfirmRemoveTheTag() {
        BleShadows.storeTag(KEYS, "keys");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.device_lv);
        BleShadows.idle();
        View row = TestViews.swipeFirstRow(list);

        findText(row, "Delete").performClick();
        // The dialog names the tag, and the view with id textView4 is the one that confirms, as
        // the empty table afterwards shows.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "Delete keys?"));
        dialog.findViewById(R.id.textView4).performClick();

        assertEquals(0, application.mDbFactory.selectAllDevices().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aTagWhoseNameIsShorterThanThePrefixIsStoredAsItIs() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice tag = adapter.getRemoteDevice(KEYS);
        // A two-character name, shorter than the three characters stripped from AMIkeys, is kept
        // whole.
        shadowOf(tag).setName("K1");

        shadowOf(adapter).getSingleLeScanCallback().onLeScan(tag, -50, new byte[]{2, 1, 6, 3, 9, 0x58, 0x48, (byte) 0xFF, 0});
        assertEquals("K1", application.mDbFactory.selectDevice(KEYS).getName());
    }
}
