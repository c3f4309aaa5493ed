package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours from the theme a theme attribute (such as R.attr.toolbar_theme) points to.
 */
public final class ThemeUtils {
    /** The default accent of the Episode screens: white at 87% opacity. */
    private static final int LIGHT = 0xDFFFFFFF;
    private static final int DARK = 0xDF000000;

    private ThemeUtils() {
    }

    /**
     * The resource id the theme attribute points to, or 0.
     */
    public static int resolveAttribute(Context context, int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * The primary colour seen under the theme themeRes (laid over the context's theme).
     */
    public static int getThemeColor(Context context, int themeRes) {
        return readColor(createThemedContext(context, themeRes), R.attr.colorPrimary, LIGHT);
    }

    /**
     * A text colour that contrasts with the given background colour.
     */
    public static int resolveColor(int color) {
        return ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5 ? DARK : LIGHT;
    }

    public static Context createThemedContext(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /**
     * The themed context's primary text colour.
     */
    public static int getTextColor(Context themed) {
        return readColor(themed, android.R.attr.textColorPrimary, LIGHT);
    }

    private static int readColor(Context context, int attr, int fallback) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        final int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }
}
