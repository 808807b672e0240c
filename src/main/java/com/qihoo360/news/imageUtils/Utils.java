/*
 * Each check compares Build.VERSION.SDK_INT with a version code using >=, so it stays true on all
 * later releases; the four thresholds are API levels 9, 11, 14 and 16.
 */
package com.qihoo360.news.imageUtils;

import android.os.Build;

/** Checks of the platform version the device runs. */
public class Utils {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasICE_CREAM_SANDWICH() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
