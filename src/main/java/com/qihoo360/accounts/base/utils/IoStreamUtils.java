package com.qihoo360.accounts.base.utils;

import java.io.Closeable;

/**
 * 流工具类
 */
public class IoStreamUtils {

    /**
     * Closes any Closeable and discards every Throwable, so it can run in finally blocks; null is
     * ignored.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable e) {
            }
        }
    }
}
