/*
 * Checks the register help screen's English guide text. With the locale set to Spanish through the
 * qualifier, the screen still shows the English title, so a language without its own strings falls
 * back to the default resources.
 */
package com.lorvitia.smalllovely;

import static com.lorvitia.smalllovely.TestViews.findText;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The register help. */
@RunWith(RobolectricTestRunner.class)
public class RegisterHelpActivityTest {

    @Test
    public void theGuidesEnglishLabelsAreOnTheScreen() {
        RegisterHelpActivity activity = Robolectric.buildActivity(RegisterHelpActivity.class).setup().get();
        View screen = activity.findViewById(R.id.help);

        // findText only matches shown views, so these checks pass only if the labels are visible,
        // not merely present.
        assertNotNull(findText(screen, "Register a tag"));
        assertNotNull(findText(screen, "Press the tag's key, then tap Find on the register screen. The first tag found is stored and you can name it."));
    }

    @Test
    @Config(qualifiers = "es")
    public void aLanguageTheGuideDoesNotHoldGetsItsEnglishLabels() {
        RegisterHelpActivity activity = Robolectric.buildActivity(RegisterHelpActivity.class).setup().get();

        assertNotNull(findText(activity.findViewById(R.id.help), "Register a tag"));
    }
}
