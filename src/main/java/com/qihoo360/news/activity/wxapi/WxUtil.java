/*
 * Exposes one compile-time app id constant and a check that it is non-empty; callers read both
 * statically.
 */
package com.qihoo360.news.activity.wxapi;

import android.text.TextUtils;

/** 微信的 app id，配置了才提供微信和朋友圈分享 */
public class WxUtil {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static String getWxAppId() {
        return WX_APP_ID;
    }

    public static boolean hasWxAppId() {
        return !TextUtils.isEmpty(WX_APP_ID);
    }
}
