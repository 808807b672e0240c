package com.qihoo360.news.activity;

import java.util.ArrayList;
import java.util.List;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView (it runs no JavaScript) keeping every URL and javascript: call handed to the page. */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    public final List<String> loaded = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Recorded before delegating, so the list keeps every call in order while the shadow
        // itself keeps only the last loaded URL.
        loaded.add(url);
        super.loadUrl(url);
    }
}
