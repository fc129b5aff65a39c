/*
 * Before each test, shows an ActionSheet in a real FragmentActivity with a cancel button and two
 * other buttons. Each listener callback is recorded as a string. A test then clicks a button by
 * its text and checks the order of the callbacks and that the sheet's views are gone from the
 * window. A click on an other button must report that button's zero-based index and then a dismiss
 * that is not a cancel. Cancel must report only a cancelling dismiss.
 */
package com.lorvitia.smalllovely.view;

import static com.lorvitia.smalllovely.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The camera-or-album sheet of the edit screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionSheetTest {
    /**
     * Callbacks in arrival order, for example "button 1" then "dismiss false"; toString gives the
     * bracketed text the tests compare.
     */
    private final List<String> events = new ArrayList<>();
    private View decor;

    @Before
    public void showSheet() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Searching from the decor view reaches the sheet's buttons once the sheet is shown in
        // this window.
        decor = activity.getWindow().getDecorView();
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take a photo", "Choose from album")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        events.add("dismiss " + isCancel);
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        events.add("button " + index);
                    }
                })
                .show();
        // Lets pending main-looper work, such as the showing of the sheet, finish before any test
        // looks for its buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSecondButtonReportsIndexOneAndDismisses() {
        findText(decor, "Choose from album").performClick();
        // Idled again so that work queued by the click, such as the dismissal, completes before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 is the second of the other buttons, since the cancel button is not counted, and
        // the button callback must come before the dismiss.
        assertEquals("[button 1, dismiss false]", events.toString());
        // findText gives null once no view with that text is left, so this shows the whole sheet
        // is gone, not only the clicked button.
        assertNull(findText(decor, "Take a photo"));
    }

    @Test
    public void cancelDismissesAsACancel() {
        findText(decor, "Cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel calls no onOtherButtonClick, only onDismiss with isCancel true.
        assertEquals("[dismiss true]", events.toString());
        assertNull(findText(decor, "Cancel"));
    }
}
