package com.lorvitia.smalllovely;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a user sees on screen. */
public final class TestViews {
    private TestViews() {
    }

    /** The first shown TextView (or Button) under root whose text is the given one, else null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
