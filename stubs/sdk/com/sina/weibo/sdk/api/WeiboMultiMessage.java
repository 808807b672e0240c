// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): a share of text and picture.
package com.sina.weibo.sdk.api;

/**
 * Unlike the Weibo SDK's class, this one has no mediaObject field.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
