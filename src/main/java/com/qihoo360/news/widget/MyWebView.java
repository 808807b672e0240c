package com.qihoo360.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView of the article and event pages. */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
