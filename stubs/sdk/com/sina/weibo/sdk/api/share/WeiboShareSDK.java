// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): gives the share API for an app key.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean isDownloadWeibo) {
        return new WeiboShareAPIImpl(context, appKey);
    }
}
