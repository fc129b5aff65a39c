/*
 * Checks that RegisterActivity's title-bar right button asks for permissions under request code 4,
 * and that an LE scan starts only when the result handed back grants them.
 */
package com.lorvitia.smalllovely;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** BaseActivity routes permission results to the screens' hooks. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void onRegisterAGrantOfTheLocationRequestStartsTheScanAndARefusalDoesNot() {
        BleShadows.startBleService();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results below are fed back under the same code and the same permission array the
        // screen asked for.
        assertEquals(4, request.requestCode);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        activity.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The number of LE scan callbacks on the default adapter tells whether a scan started:
        // zero after the two denials, one after the two grants.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());

        activity.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
