/*
 * Lazily created singleton that shows toasts from string resources. Each getInstance call replaces
 * the stored context with the application context, so no activity is held.
 */
package com.qihoo360.news.utils;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts (long ones when asked). */
public class ToastHelper {
    private static ToastHelper instance;
    private Context context;

    private ToastHelper() {
    }

    public static synchronized ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void toast(int resId) {
        // Defaults to the short duration.
        toast(resId, false);
    }

    public void toast(int resId, boolean isLong) {
        Toast.makeText(context, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
