// Stand-in for the WeChat SDK (not the real SDK): sharing through the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    void unregisterApp();

    /**
     * The WeChat SDK's sendReq takes any BaseReq; this stub accepts only SendMessageToWX.Req.
     */
    boolean sendReq(SendMessageToWX.Req req);
}
