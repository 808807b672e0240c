// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): a share of one object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
