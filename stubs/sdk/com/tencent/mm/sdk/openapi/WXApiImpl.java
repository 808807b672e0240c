// Stand-in for the WeChat SDK (not the real SDK): hands registrations and messages to the WeChat client
// (package com.tencent.mm) by Intent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class WXApiImpl implements IWXAPI {
    static final String WX_PACKAGE = "com.tencent.mm";
    static final String ACTION_REGISTER_APP = "com.tencent.mm.action.REGISTER_APP";
    static final String ACTION_UNREGISTER_APP = "com.tencent.mm.action.UNREGISTER_APP";
    static final String ACTION_SEND_MESSAGE = "com.tencent.mm.action.SEND_MESSAGE";

    private Context mContext;
    private String mAppId;
    private boolean mRegistered;

    WXApiImpl(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        if (!isWXAppInstalled()) {
            return false;
        }
        mAppId = appId;
        mContext.sendBroadcast(appIntent(ACTION_REGISTER_APP));
        mRegistered = true;
        return true;
    }

    @Override
    public void unregisterApp() {
        if (mRegistered) {
            mContext.sendBroadcast(appIntent(ACTION_UNREGISTER_APP));
            mRegistered = false;
        }
    }

    @Override
    public boolean sendReq(SendMessageToWX.Req req) {
        if (req == null || req.message == null || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = appIntent(ACTION_SEND_MESSAGE);
        intent.putExtra("transaction", req.transaction);
        intent.putExtra("scene", req.scene);
        intent.putExtra("title", req.message.title);
        intent.putExtra("description", req.message.description);
        intent.putExtra("thumbData", req.message.thumbData);
        if (req.message.mediaObject instanceof WXWebpageObject) {
            intent.putExtra("url", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    private Intent appIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(WX_PACKAGE);
        intent.putExtra("appId", mAppId);
        intent.putExtra("packagename", mContext.getPackageName());
        return intent;
    }
}
