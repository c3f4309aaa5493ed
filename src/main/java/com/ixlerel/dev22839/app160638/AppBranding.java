package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Arrays;

/**
 * The app's name and colour, and the screens of R.array.activity_000_classes by index.
 */
public final class AppBranding {

    private AppBranding() {
    }

    /**
     * The theme's primary colour, or -1 when the theme has none.
     */
    public static int getThemeColor(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.colorPrimary });
        final int color = a.getColor(0, -1);
        a.recycle();
        return color;
    }

    /**
     * The application's name; every brand colour shares it.
     */
    public static String getAppName(Context context, int themeColor) {
        return context.getString(R.string.app_name);
    }

    /**
     * Index of the class name in R.array.activity_000_classes, or -1.
     */
    public static int getActivityId(Context context, String className) {
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes)).indexOf(className);
    }

    /**
     * Title of entry id: its "&lt;Class&gt;_activity_title" string, else the class's simple name.
     */
    public static String getActivityName(Context context, int id) {
        final String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (id < 0 || id >= classes.length)
            return "";
        final String name = classes[id].substring(classes[id].lastIndexOf('.') + 1);
        final int resId = context.getResources().getIdentifier(name + "_activity_title", "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : name;
    }
}
