/*
 * Hosts a WebViewEx created in code inside the layout's container and opens the "url" extra,
 * showing an optional "title" in the header. Page-load callbacks drive a progress bar and an error
 * view. isLoadError records a failure of the main page, so the error view is only hidden after a
 * load that finished without one; link clicks, refresh and back navigation reset that flag. Night
 * mode is applied through an overlay on each resume, and the lifecycle methods pause, resume and
 * tear down the WebView.
 */
package com.qihoo360.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.Utils;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.widget.WebViewEx;

import java.lang.reflect.Field;

/**
 * 打开链接的Activity
 *
 *
 */
public class Web_Activity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;
    private WebViewEx webView;
    private ProgressBar progressBar;
    /**
     * Set when the current main page failed to load; cleared whenever a new load starts, so a
     * later onPageFinished may hide the error view again.
     */
    private boolean isLoadError;
    private View web_net_error;
    private ViewGroup viewGroup;
    private View mengceng_night;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webpage);
        initView();
        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        // initView has already run, so every view the load callbacks touch, including progressBar,
        // is assigned before loading starts.
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
    private void initView() {
        // Points the static config callback at the application-context window manager; onDestroy
        // passes null to undo this.
        setConfigCallback((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE));
        web_net_error = findViewById(R.id.web_net_error);
        mTvTitle = (TextView) findViewById(R.id.webview_title);
        viewGroup = (ViewGroup) findViewById(R.id.container);
        webView = new WebViewEx(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        viewGroup.addView(webView, lp);

        webView.setProgressListener(new WebViewEx.ProgressListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar stays full for half a second before it is hidden; any lower value
                // makes it visible again, so a new load shows it once more.
                if (newProgress >= 100) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClientListener(new WebViewEx.WebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // about: URLs are ignored; every other link loads in this same WebView with the
                // bar reset to zero. Returning true keeps the WebView from handling the link
                // itself.
                if (!url.startsWith("about:")) {
                    view.loadUrl(url);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    isLoadError = false;
                }
                return true;
            }

            @TargetApi(11)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // Only a failure of the page's own URL shows the error view; failures of other
                // resources, whose URL differs from view.getUrl(), are ignored.
                final String url = view.getUrl();
                if (url != null && url.equals(failingUrl)) {
                    web_net_error.setVisibility(View.VISIBLE);
                    isLoadError = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                final String cUrl = view.getUrl();
                // Hides the error view 500 ms after a finished load of the current URL, unless
                // that load reported an error.
                if (cUrl != null && cUrl.equals(url) && !isLoadError) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            web_net_error.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });

        // Repeats the handling of the WebViewEx listener above, registered as a plain
        // WebViewClient.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("about:")) {
                    view.loadUrl(url);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    isLoadError = false;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                final String url = view.getUrl();
                if (url != null && url.equals(failingUrl)) {
                    web_net_error.setVisibility(View.VISIBLE);
                    isLoadError = true;
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                final String cUrl = view.getUrl();
                if (cUrl != null && cUrl.equals(url) && !isLoadError) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            web_net_error.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        // Built-in zoom stays on for pinch gestures; from Honeycomb on, the on-screen zoom buttons
        // are hidden.
        if(Utils.hasHoneycomb()){
            setting.setDisplayZoomControls(false);
        }
        setting.setSupportZoom(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.shuaxin).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.webpage_progressbar);
        progressBar.setMax(100);
        mengceng_night = findViewById(R.id.mengceng_night);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.shuaxin) {
            // A reload is treated like a fresh navigation: the error flag is cleared and the bar
            // restarts from zero.
            webView.reload();
            isLoadError = false;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    @TargetApi(11)
    protected void onResume() {
        super.onResume();
        if (Utils.hasHoneycomb()){
            webView.onResume();
        }
        webView.resumeTimers();
        // The preference is read on every resume, so a night-mode change made elsewhere applies on
        // returning here.
        switchNightMode(SharePreferenceUtil.isNightmMode(getApplicationContext()));
    }

    private void switchNightMode(boolean nightModeOpen){
        if(nightModeOpen){
            mengceng_night.setVisibility(View.VISIBLE);
        }else{
            mengceng_night.setVisibility(View.GONE);
        }
    }

    @Override
    @TargetApi(11)
    protected void onPause() {
        // pauseTimers acts on all WebViews in the process, which is why resumeTimers is called on
        // every resume.
        webView.pauseTimers();
        if (Utils.hasHoneycomb()){
            webView.onPause();
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown stops loading, drops the clients, detaches the view from its container and then
        // destroys it; the field is nulled so it is not used after destroy.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            viewGroup.removeView(webView);
            webView.destroy();
            webView = null;
        }
        setConfigCallback(null);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // Steps one entry back in the WebView history; only when no history remains does back
            // finish the activity.
            webView.goBackOrForward(-1);
            isLoadError = false;
        } else
            super.onBackPressed();
    }

    /**
     * Follows a chain of declared fields by reflection to a static config callback object and sets
     * its mWindowManager. If the static value is null it returns early, and any missing field or
     * access error is printed and swallowed, so on platforms without these fields the call has no
     * effect.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
