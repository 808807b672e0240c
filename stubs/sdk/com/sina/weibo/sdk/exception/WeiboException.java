// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): an error of the Weibo SDK.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
