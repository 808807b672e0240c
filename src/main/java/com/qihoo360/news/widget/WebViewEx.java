/*
 * Installs its own WebChromeClient and WebViewClient once, at construction. Each callback reads
 * the listener fields at the moment it fires, so listeners can be set, replaced or cleared later
 * without touching the clients. Progress goes to the ProgressListener. URL loading, request
 * interception, errors and page-finished all go to one WebViewClientListener, which must implement
 * all four methods.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView whose own clients hand progress and page events to listeners. */
public class WebViewEx extends WebView {

    private ProgressListener progressListener;
    private WebViewClientListener webViewClientListener;

    public interface ProgressListener {
        void onProgressChanged(WebView view, int newProgress);
    }

    public interface WebViewClientListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageFinished(WebView view, String url);
    }

    public WebViewEx(Context context) {
        super(context);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressListener != null) {
                    progressListener.onProgressChanged(view, newProgress);
                }
            }
        });
        // Calling setWebViewClient or setWebChromeClient again from outside would replace these
        // forwarders, and the listeners would then receive nothing.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (webViewClientListener != null) {
                    // With a listener set, its answer alone decides whether the app handles the
                    // URL; without one, the default WebViewClient answer is used.
                    return webViewClientListener.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (webViewClientListener != null) {
                    // WebView calls this off the UI thread, so the listener also runs there.
                    // Returning null lets WebView load the request itself.
                    return webViewClientListener.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The default handling runs before the listener is told.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (webViewClientListener != null) {
                    webViewClientListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webViewClientListener != null) {
                    webViewClientListener.onPageFinished(view, url);
                }
            }
        });
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        this.webViewClientListener = webViewClientListener;
    }
}
