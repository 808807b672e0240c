/*
 * Offers level-named logging methods whose bodies are empty, so each call does nothing and TAG is
 * not read here.
 */
package com.qihoo360.news.utils;

public class MyLog {
    public static final String TAG = "TAG_360NEWS";

    public static void v(String text) {
    }

    public static void d(String text) {
    }

    public static void i(String text) {
    }

    public static void w(String text) {
    }

    public static void e(String text) {
    }
}
