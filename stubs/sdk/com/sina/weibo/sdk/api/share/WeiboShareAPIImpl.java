// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): hands registrations and share requests to the Weibo client
// (package com.sina.weibo) by Intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.utils.LogUtil;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    private static final String TAG = "Weibo_Share";
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_REGISTER_APP = "com.sina.weibo.action.REGISTER_APP";
    static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";

    private Context mContext;
    private String mAppKey;

    WeiboShareAPIImpl(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
    }

    private PackageInfo getWeiboPackage() {
        try {
            return mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return getWeiboPackage() != null;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        PackageInfo info = getWeiboPackage();
        return info == null ? -1 : info.versionCode;
    }

    @Override
    public boolean registerApp() {
        if (!isWeiboAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_REGISTER_APP);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", mAppKey);
        intent.putExtra("packagename", mContext.getPackageName());
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean sendRequest(BaseRequest request) {
        if (request == null || !isWeiboAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", mAppKey);
        intent.putExtra("packagename", mContext.getPackageName());
        intent.putExtra("transaction", request.transaction);
        request.toIntent(intent);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.d(TAG, "the Weibo client does not take shares");
            return false;
        }
        return true;
    }
}
