// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): sharing through the Weibo client.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean sendRequest(BaseRequest request);
}
