// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
