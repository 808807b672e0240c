// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): the SDK's own log switch.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static boolean sIsLogEnable = true;

    public static void disableLog() {
        sIsLogEnable = false;
    }

    public static void d(String tag, String msg) {
        if (sIsLogEnable) {
            Log.d(tag, msg);
        }
    }
}
