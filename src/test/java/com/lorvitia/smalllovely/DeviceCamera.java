package com.lorvitia.smalllovely;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

/**
 * Robolectric's camera with a device's rules: setParameters refuses a flash or focus mode that the
 * camera does not list, and a photo is taken only while the preview runs, stops it, and arrives
 * half a second later.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /** The parameters that setParameters last took, flattened. */
    public static String applied;

    /**
     * A null mode means none was requested and is accepted. A null list refuses every mode.
     */
    private static boolean supports(List<String> modes, String mode) {
        return mode == null || (modes != null && modes.contains(mode));
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        if (!supports(parameters.getSupportedFlashModes(), parameters.getFlashMode())
                || !supports(parameters.getSupportedFocusModes(), parameters.getFocusMode())) {
            throw new RuntimeException("setParameters failed");
        }
        // The parameters are recorded only after the check passes, so a refused call keeps the
        // previous value.
        applied = parameters.flatten();
        super.setParameters(parameters);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            throw new RuntimeException("takePicture failed");
        }
        // The preview stops at once, so a second takePicture before the delayed one throws, as it
        // does on a device.
        stopPreview();
        // The picture arrives 500 ms later on the main looper. Tests must advance it with idleFor.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceCamera.super.takePicture(shutter, raw, jpeg);
            }
        }, 500);
    }
}
