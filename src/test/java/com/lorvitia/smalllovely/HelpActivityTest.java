/*
 * Checks that the help guide's ViewPager has six pages with one dot each in the ll layout. The
 * current page's dot is disabled, and clicking another dot moves the pager there and swaps which
 * dot is disabled.
 */
package com.lorvitia.smalllovely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help guide. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void sixPagesWithDotsAndADotTurnsThePage() {
        BleShadows.startBleService();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        assertFalse(dots.getChildAt(0).isEnabled());

        // Clicking dot 3 must move the pager to index 3, disable that dot and enable dot 0 again.
        dots.getChildAt(3).performClick();

        assertEquals(3, pager.getCurrentItem());
        assertFalse(dots.getChildAt(3).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
    }
}
