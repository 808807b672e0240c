// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
