/*
 * Checks when ScrimInsetsFrameLayout turns drawing on. A layout given an insetForeground colour
 * starts with willNotDraw set and clears it once fitSystemWindows delivers insets, while one built
 * without attributes keeps it set.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrimInsetsLayoutTest {

    @Test
    public void drawsOnlyOnceInsetsArriveAndAScrimIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet withScrim = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.insetForeground, "#80000000").build();
        ScrimInsetsFrameLayout layout = new ScrimInsetsFrameLayout(activity, withScrim);
        assertTrue(layout.willNotDraw());
        // The insets are 24 at the top and 48 at the bottom, with none at the sides.
        layout.fitSystemWindows(new Rect(0, 24, 0, 48));
        assertFalse(layout.willNotDraw());

        // No attribute set is given, so there is no scrim colour.
        ScrimInsetsFrameLayout plain = new ScrimInsetsFrameLayout(activity, null);
        plain.fitSystemWindows(new Rect(0, 24, 0, 48));
        assertTrue(plain.willNotDraw());
    }
}
