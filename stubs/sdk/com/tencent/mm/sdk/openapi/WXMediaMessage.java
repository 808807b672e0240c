// Stand-in for the WeChat SDK (not the real SDK): a message with title, description, thumbnail and one object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /**
     * Empty here, unlike the WeChat SDK's IMediaObject, which declares methods.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }
}
