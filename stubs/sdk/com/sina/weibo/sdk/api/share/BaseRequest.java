// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): a request handed to the Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

public abstract class BaseRequest {
    public String transaction;

    abstract void toIntent(Intent intent);

    static void putObject(Intent intent, BaseMediaObject object) {
        if (object == null) {
            return;
        }
        intent.putExtra("title", object.title);
        intent.putExtra("description", object.description);
        intent.putExtra("url", object.actionUrl);
        intent.putExtra("thumbData", object.thumbData);
        if (object instanceof TextObject) {
            intent.putExtra("text", ((TextObject) object).text);
        } else if (object instanceof WebpageObject) {
            intent.putExtra("text", ((WebpageObject) object).defaultText);
        } else if (object instanceof ImageObject) {
            intent.putExtra("image", ((ImageObject) object).imageData);
        }
    }
}
