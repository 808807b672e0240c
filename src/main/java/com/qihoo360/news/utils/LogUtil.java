package com.qihoo360.news.utils;

/** Logs how long a request took. */
public class LogUtil {

    public static void debugLog(String tag, String url, long startMs, long endMs) {
        MyLog.d(tag + " " + url + " " + (endMs - startMs) + "ms");
    }
}
