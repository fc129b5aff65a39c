/*
 * Robolectric tests of the remote camera. TakePicActivity lists stored tags and, once the clicked
 * tag connects, opens CameraActivity, whose shutter button and the tag's key both save photos
 * under DCIM/Camera on external storage. photos() counts that folder, backAndFrontCameras()
 * registers camera ids 0 and 1, and showPreview() passes a created and then resized surface to the
 * preview's holder callbacks. The second test runs under DeviceCamera, which refuses unlisted
 * flash or focus modes, takes a picture only while the preview runs, delivers it 500 ms later and
 * records the applied parameters.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.BleShadows.KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.service.BleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

/** The remote camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static int photos() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        // A missing folder counts as zero photos, because listFiles returns null for it.
        return files == null ? 0 : files.length;
    }

    /** A back and a front camera, as the phone reports them. */
    private static void backAndFrontCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing takes the loop index, so id 0 is the back camera and id 1 the front camera,
            // matching CameraInfo's constants 0 and 1.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The preview's surface comes up, as the window shows it. */
    private static void showPreview(CameraActivity activity) {
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.activity_camera_sv);
        // Every callback registered on the fake holder gets surfaceCreated and then surfaceChanged
        // at 480 by 800, the order a window reports a new surface in.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 480, 800);
        }
    }

    @Test
    public void theConnectedTagOpensTheCameraAndTheShutterAndTheTagsKeyEachSaveAPhoto() throws InterruptedException {
        BleShadows.storeTag(KEYS, "keys");
        BleService service = BleShadows.startBleService();
        BleShadows.grantPermissions();
        TakePicActivity chooser = Robolectric.buildActivity(TakePicActivity.class).setup().get();
        ListView tags = (ListView) chooser.findViewById(R.id.device_lv);
        // Idling lets the tag list fill before its first row is clicked.
        BleShadows.idle();
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        // connectTag answers the connect that the click started. After it, the chooser must have
        // started CameraActivity and be finishing.
        BluetoothGatt gatt = BleShadows.connectTag(KEYS);
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(chooser.isFinishing());

        backAndFrontCameras();
        // CameraActivity is built from the intent the chooser sent, so it gets that intent's
        // extras.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        showPreview(activity);

        activity.findViewById(R.id.bottom_bar_center_btn).performClick();
        // Under the plain camera shadow the capture completes inside the click, so the count is
        // already 1 here.
        assertEquals(1, photos());
        // a photo is named by the wall-clock second (and a random digit)
        Thread.sleep(1000);
        BleShadows.idleFor(200);
        // The tag's key must take the second photo, just as the shutter button took the first.
        BleShadows.pressKey(gatt, BleSettings.SHORT_PRESS);
        assertEquals(2, photos());
        // Every saved file, whether from the button or from the key, must be a .jpg.
        for (File photo : new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()) {
            assertTrue(photo.getName().endsWith(".jpg"));
        }

        // The right button must open a view intent whose data path points at a photo file that
        // exists.
        activity.findViewById(R.id.bottom_bar_right_btn).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new File(view.getData().getPath()).exists());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void aFrontCameraWithoutFlashTakesItsSettingsAPressDuringACaptureWaitsAndAPauseLetsTheScreenOff() {
        // applied is static, so it is cleared first and cannot hold a value from another test.
        DeviceCamera.applied = null;
        BleShadows.startBleService();
        BleShadows.grantPermissions();
        backAndFrontCameras();
        Camera front = Camera.open(1);
        // With camera 1's flash modes emptied, DeviceCamera accepts the screen's parameters only
        // when they set no flash mode.
        shadowOf(front.getParameters()).setSupportedFlashModes();
        front.release();
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        showPreview(screen.get());
        // rotation=270 in the flattened parameters shows that the front camera's settings were the
        // ones applied.
        assertTrue(DeviceCamera.applied.contains("rotation=270"));

        View shutter = screen.get().findViewById(R.id.bottom_bar_center_btn);
        shutter.performClick();
        BleShadows.idleFor(200);
        // This second click comes 200 ms into the first capture, before DeviceCamera's 500 ms
        // delay ends. After 500 ms more, only one photo may exist.
        shutter.performClick();
        BleShadows.idleFor(500);
        assertEquals(1, photos());

        // The screen-on wake lock is held while the screen is in front, released on pause and
        // taken again on resume.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        screen.pause();
        assertFalse(screenOn.isHeld());
        screen.resume();
        assertTrue(screenOn.isHeld());
        screen.pause().stop().destroy();
    }
}
