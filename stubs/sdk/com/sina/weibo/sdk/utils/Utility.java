// Stand-in for the Sina Weibo SDK 2.x (not the real SDK): helpers for share messages.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
