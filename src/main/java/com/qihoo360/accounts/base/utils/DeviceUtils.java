/*
 * Returns a device identifier: it tries the telephony device id first and falls back to the
 * ANDROID_ID secure setting.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

/**
 * 设备号: IMEI, 取不到时用 ANDROID_ID
 */
public class DeviceUtils {

    private static final String TAG = "ACCOUNT.DeviceUtils";

    public static String getDeviceId(Context context) {
        String id = null;
        // Any failure here, such as a missing permission or a null TelephonyManager, is caught so
        // that the ANDROID_ID fallback still runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Returns "" rather than null when neither source gives an id.
        return id == null ? "" : id;
    }
}
