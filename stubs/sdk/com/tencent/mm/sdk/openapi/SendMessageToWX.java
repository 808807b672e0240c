// Stand-in for the WeChat SDK (not the real SDK): the request to send a message to a chat or the moments.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    /**
     * Unlike the WeChat SDK's Req, this one extends no BaseReq.
     */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
