/*
 * Checks that GraphicsUtil.clipBitmapFromTop, given a 54 by 81 ARGB_8888 bitmap and a 320 by 480
 * view, returns a bitmap of exactly the view's size.
 */
package com.lorvitia.smalllovely.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The picture cut to a view's size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GraphicsUtilTest {

    @Test
    public void aPictureOfTheViewsShapeIsCutToTheViewsWholeSize() {
        // Both sizes reduce to 2:3 (54/81 and 320/480), so the picture already has the view's
        // shape and must come back filling the view whole.
        Bitmap clipped = GraphicsUtil.clipBitmapFromTop(Bitmap.createBitmap(54, 81, Bitmap.Config.ARGB_8888), 320, 480);

        assertEquals(320, clipped.getWidth());
        assertEquals(480, clipped.getHeight());
    }
}
