// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): what every shared object carries.
package com.sina.weibo.sdk.api;

/**
 * Declares no abstract methods, unlike the Weibo SDK's BaseMediaObject.
 */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
