// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): a request to share one object.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    void toIntent(Intent intent) {
        if (message != null) {
            putObject(intent, message.mediaObject);
        }
    }
}
