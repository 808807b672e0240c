/*
 * Decodes the bytes from BytesHttpRequest.request into a string using the encoding that
 * getHttpService reports, and logs the result when debug logging is on.
 */
package com.qihoo360.accounts.api.http;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;

/**
 * 返回对象是字符串的Http请求
 * 
 */
public abstract class StringHttpRequest extends BytesHttpRequest {

    private static final String TAG = "ACCOUNT.StringHttpRequest";

    public String requestString() throws IOException, HttpRequestException {
        final byte[] contentBytes = super.request();
        String content = "";
        // Null bytes, or an OutOfMemoryError while building the string, yield an empty string
        // rather than a failure.
        if (contentBytes != null) {
            try {
                content = new String(contentBytes, getHttpService().getEncoding());
            } catch (OutOfMemoryError e) {}
        }
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, content);
        }
        return content;
    }
}
