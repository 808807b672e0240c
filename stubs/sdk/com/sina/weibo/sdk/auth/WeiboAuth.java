// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): the app's key, redirect address and scope for sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Holds the sign-in settings only; the Weibo SDK's WeiboAuth also runs the authorization.
 */
public class WeiboAuth {
    private Context mContext;
    private String mAppKey;
    private String mRedirectUrl;
    private String mScope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        mContext = context;
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getScope() {
        return mScope;
    }
}
