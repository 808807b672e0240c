/*
 * Exposes one compile-time key string and a check that it is non-empty; since the constant is
 * fixed, hasWbAppKey gives the same answer throughout a build.
 */
package com.qihoo360.news.activity.wxapi;

import android.text.TextUtils;

/** 新浪微博的 app key，配置了才提供微博登录和分享 */
public class WbUtil {
    private static final String WB_APP_KEY = "YOUR_WB_APP_KEY";

    public static String getWbAppKey() {
        return WB_APP_KEY;
    }

    public static boolean hasWbAppKey() {
        return !TextUtils.isEmpty(WB_APP_KEY);
    }
}
