// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): a request to share text and picture.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    void toIntent(Intent intent) {
        if (multiMessage != null) {
            putObject(intent, multiMessage.textObject);
            putObject(intent, multiMessage.imageObject);
        }
    }
}
