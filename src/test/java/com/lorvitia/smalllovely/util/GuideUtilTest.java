/*
 * Builds the help pages from the guide JSON under Robolectric and checks the page count and the
 * titles of the first and last pages. It checks English and also "de", which is treated as an
 * unknown language and must give the same English pages. A second test reads GuideUtil's private
 * static views list by reflection to check that building pages leaves nothing kept there.
 */
package com.lorvitia.smalllovely.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvitia.smalllovely.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The help pages built from the shipped assets/guidejson.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideUtilTest {
    /**
     * Six pictures in page order; both tests expect six pages back.
     */
    private static final int[] PICS = {R.drawable.help_1, R.drawable.help_2, R.drawable.help_3,
            R.drawable.help_4, R.drawable.help_5, R.drawable.help_6};

    @Test
    public void englishPagesAndTheFallbackForAnUnknownLanguage() {
        for (String language : new String[]{"en", "de"}) {
            ArrayList<View> pages = GuideUtil.getGuideUtilViews(RuntimeEnvironment.getApplication(), PICS, "help", language);
            assertEquals(6, pages.size());
            ViewGroup first = (ViewGroup) pages.get(0);
            // Each page is a ViewGroup whose first child is its title TextView, so the casts fail
            // if the page layout changes.
            assertEquals("Register a tag", ((TextView) first.getChildAt(0)).getText().toString());
            assertEquals("Find the phone", ((TextView) ((ViewGroup) pages.get(5)).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void thePagesAreLeftToTheirCallerAlone() {
        ArrayList<View> pages = GuideUtil.getGuideUtilViews(RuntimeEnvironment.getApplication(), PICS, "help", "en");
        // Reads the private static field by its name, so renaming that field breaks this test.
        ArrayList<View> kept = ReflectionHelpers.getStaticField(GuideUtil.class, "views");

        assertEquals(6, pages.size());
        // An empty list after a call means the pages went only to the caller and no reference to
        // them stays in GuideUtil.
        assertTrue(kept.isEmpty());
    }
}
