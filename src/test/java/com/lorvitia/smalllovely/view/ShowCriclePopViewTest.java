/*
 * Shows a ShowCriclePopView, dismisses it with a result of true and shows it again. After 300 ms
 * it checks that the popup is still open, that spin_kit is visible and duigou is gone, and that no
 * animation is set on rl_pop.
 */
package com.lorvitia.smalllovely.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lorvitia.smalllovely.BleShadows;
import com.lorvitia.smalllovely.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The progress popup shows its spinner each time it is shown, whatever the last result was. */
@RunWith(RobolectricTestRunner.class)
public class ShowCriclePopViewTest {

    @Test
    public void aPopupShownAgainAfterAResultShowsTheSpinnerAndStaysOpen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShowCriclePopView popup = new ShowCriclePopView(activity.getWindow().getDecorView());
        popup.show();
        popup.disMiss(true);
        popup.show();
        // Lets 300 ms of queued work run, so anything the earlier disMiss(true) scheduled has had
        // its chance to close or change the popup shown again.
        BleShadows.idleFor(300);

        assertTrue(popup.isShowing());
        // The latest popup window Robolectric recorded for the application is this popup's window,
        // whose content holds the views checked below.
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.duigou).getVisibility());
        // A null animation means nothing left from the dismissal is still set on rl_pop.
        assertNull(content.findViewById(R.id.rl_pop).getAnimation());
    }
}
