// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): SSO sign-in through the Weibo client's authorize screen,
// answered in the app's onActivityResult through authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;

public class SsoHandler {
    private static final String TAG = "Weibo_SSO";

    public static final String ACTION_SSO_AUTHORIZE = "com.sina.weibo.action.SSO_AUTHORIZE";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE_SSO_AUTH = 0x5EB0;

    private Activity mActivity;
    private WeiboAuth mWeiboAuth;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
        mWeiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener, String packageName) {
        mAuthListener = listener;
        Intent intent = new Intent(ACTION_SSO_AUTHORIZE);
        intent.setPackage(TextUtils.isEmpty(packageName) ? WEIBO_PACKAGE : packageName);
        intent.putExtra("appKey", mWeiboAuth.getAppKey());
        intent.putExtra("redirectUri", mWeiboAuth.getRedirectUrl());
        intent.putExtra("scope", mWeiboAuth.getScope());
        intent.putExtra("packagename", mActivity.getPackageName());
        // When no app answers the authorize intent, this stub reports a WeiboException at once,
        // whereas the real SDK's SsoHandler falls back to authorizing in a web dialog.
        if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            LogUtil.d(TAG, "no Weibo client to authorize with");
            listener.onWeiboException(new WeiboException("Weibo client is not installed"));
            return;
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) {
            return;
        }
        if (data != null && data.getStringExtra("error") != null) {
            mAuthListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle values = data.getExtras();
            mAuthListener.onComplete(values != null ? values : new Bundle());
        } else {
            mAuthListener.onCancel();
        }
    }
}
