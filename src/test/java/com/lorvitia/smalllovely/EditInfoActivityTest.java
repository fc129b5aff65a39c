/*
 * Tests that EditInfoActivity renames a stored tag. The title bar's right button saves the edited
 * name into mDbFactory and, when the link is up, writes it to the tag over GATT. Otherwise
 * SearchActivity sends it once the tag is connected. BleShadows.written reads the last bytes
 * written as hex.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.widget.EditText;

import com.lorvitia.smalllovely.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Renaming a connected tag. */
@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    @Test
    public void aBlankNameIsRefusedAndANewNameIsStoredWithTheIconAndWrittenToTheTag() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        // An icon path is stored first so that the test can check a rename keeps it.
        application.mDbFactory.update(KEYS, "keys", "/icons/AABBCCDDEE01.png");
        BleService service = BleShadows.startBleService();
        BluetoothGatt gatt = BleShadows.connect(service, KEYS);
        Intent intent = new Intent(application, EditInfoActivity.class).putExtra("address", KEYS);
        EditInfoActivity activity = Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.activity_edit_info_name_et);
        assertEquals("keys", name.getText().toString());

        // A name of only spaces counts as blank: the name_null toast shows and the screen stays
        // open.
        name.setText("  ");
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals(application.getString(R.string.name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        name.setText("bag");
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals("bag", application.mDbFactory.selectDevice(KEYS).getName());
        assertEquals("/icons/AABBCCDDEE01.png", application.mDbFactory.selectDevice(KEYS).getIcon_path());
        // This hex is what the connected tag must receive for the new name "bag".
        assertEquals("BB626167", BleShadows.written(gatt));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRenameWhileTheTagIsAwayIsWrittenWhenTheFindScreenNextHasItConnected() {
        MyApplication application = MyApplication.getInstance();
        BleShadows.storeTag(KEYS, "keys");
        BleService service = BleShadows.startBleService();
        Intent intent = new Intent(application, EditInfoActivity.class).putExtra("address", KEYS);
        EditInfoActivity activity = Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.activity_edit_info_name_et)).setText("bag");
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        assertEquals("bag", application.mDbFactory.selectDevice(KEYS).getName());

        // The rename was saved with no GATT link. The tag connects only afterwards, and building
        // SearchActivity must then send the same bytes the direct write would have.
        BluetoothGatt gatt = BleShadows.connect(service, KEYS);
        Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals("BB626167", BleShadows.written(gatt));
    }
}
