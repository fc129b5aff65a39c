/*
 * Tests FirstEditInfoActivity, where a newly inserted tag gets a name and an icon. Tapping the
 * icon offers "Choose from album". The pick result makes the screen start a crop, and the bitmap
 * in the crop result is saved as a PNG named after the address without its colons. Saving stores
 * the name and icon path and finishes the screen. The tag receives the name only once
 * SearchActivity is built while the tag is connected.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static com.lorvitia.smalllovely.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.lorvitia.smalllovely.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Naming a new tag, with its icon; the tag gets the name when it is next found. */
@RunWith(RobolectricTestRunner.class)
public class FirstEditInfoActivityTest {

    @Test
    public void theNameAndACroppedIconAreStoredAndTheFindScreenWritesTheNameToTheTag() {
        MyApplication application = MyApplication.getInstance();
        // Only insert is called here, unlike BleShadows.storeTag, which also calls update.
        application.mDbFactory.insert(KEYS, "keys", "");
        BleService service = BleShadows.startBleService();
        BleShadows.grantPermissions();
        Intent intent = new Intent(application, FirstEditInfoActivity.class)
                .putExtra("activity", "RegisterActivity").putExtra("address", KEYS);
        FirstEditInfoActivity activity = Robolectric.buildActivity(FirstEditInfoActivity.class, intent).setup().get();

        activity.findViewById(R.id.activity_edit_info_device_iv).performClick();
        // Idling lets the choice dialog show before its "Choose from album" entry is looked up by
        // text.
        BleShadows.idle();
        findText(activity.getWindow().getDecorView(), "Choose from album").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image's content URI comes back with RESULT_OK, and the screen must answer
        // with a crop request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop result carries a 240 by 240 blue bitmap in its "data" extra. decodeFile later
        // confirms that a readable image was written from it.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        ((EditText) activity.findViewById(R.id.activity_edit_info_name_et)).setText("wallet");
        activity.findViewById(R.id.title_bar_right_btn).performClick();

        assertTrue(activity.isFinishing());
        String iconPath = application.mDbFactory.selectDevice(KEYS).getIcon_path();
        // The file name comes from the address AA:BB:CC:DD:EE:01 with its colons dropped.
        assertEquals("AABBCCDDEE01.png", new File(iconPath).getName());
        assertNotNull(BitmapFactory.decodeFile(iconPath));
        assertEquals("wallet", application.mDbFactory.selectDevice(KEYS).getName());

        // The service connects the way BleShadows.connect does, and connectTag then answers for
        // the tag.
        service.setCallDisConnectListener(true);
        service.connect(KEYS, true, false);
        BluetoothGatt gatt = BleShadows.connectTag(KEYS);
        Robolectric.buildActivity(SearchActivity.class).setup();
        // This hex is what the tag must receive for the new name "wallet".
        assertEquals("BB77616C6C6574", BleShadows.written(gatt));
    }

    @Test
    public void anAlbumPickWhoseCropIsCancelledStoresNoIconPath() {
        MyApplication application = MyApplication.getInstance();
        application.mDbFactory.insert(KEYS, "keys", "");
        BleShadows.startBleService();
        Intent intent = new Intent(application, FirstEditInfoActivity.class).putExtra("address", KEYS);
        FirstEditInfoActivity activity = Robolectric.buildActivity(FirstEditInfoActivity.class, intent).setup().get();
        // doGetPhoto is called directly instead of through the icon's dialog. The first started
        // activity is the pick, and the one after its OK result is the crop.
        activity.doGetPhoto();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        // The cancelled crop leaves the icon path as it was inserted, an empty string.
        assertEquals("", application.mDbFactory.selectDevice(KEYS).getIcon_path());
    }
}
