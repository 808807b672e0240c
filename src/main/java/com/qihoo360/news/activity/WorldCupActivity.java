/*
 * Shows a World Cup page from the "url" extra in a MyWebView wrapped by a PullRefreshView, and
 * routes links from the page to other screens. Page script calls MyJavascriptInterface under the
 * name "news360"; its link method picks the target activity from a type code. Each finished load
 * hides the loading overlay, runs Recomment_NewsInfo_Task, ends a pull refresh and stores the
 * refresh time under WCP_CONTENT_CHANNEL. A load error swaps the overlay for a reload button.
 * Pressing back when the task holds only this screen opens MainActivity first.
 */
package com.qihoo360.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.Utils;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.Recomment_NewsInfo_Task;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.MyWebView;
import com.qihoo360.news.widget.PullRefreshView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 世界杯球赛和直播
 *
 *
 */
public class WorldCupActivity extends BaseActivity implements View.OnClickListener, PullRefreshView.OnRefreshListener {

    /**
     * 世界杯类型，默认
     */
    public static final int TYPE_WORLDCUP = 0;
    /**
     * 世界杯-赛程类型
     */
    public static final int TYPE_WORLDCUP_TRANS = 1;
    /**
     * 世界杯-直播类型
     */
    public static final int TYPE_WORLDCUP_LIVE = 2;
    /**
     * 世界杯-图片类型
     */
    public static final int TYPE_WORLDCUP_ATLAS = 3;
    /**
     * 世界杯-视频类型
     */
    public static final int TYPE_WORLDCUP_VIDEO = 4;
    /**
     * 世界杯界面下拉刷新的频道
     */
    public static final String WCP_CONTENT_CHANNEL = "worldcup_content";

    private MyWebView mWebView;

    private String url = "";
    /**
     * Source tag sent with the page report; it stays "wcp" unless the intent carries a non-empty
     * "from".
     */
    private String from = "wcp";
    private View loading_layout;
    private View reload;
    private PullRefreshView pull_refresh_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worldcup);
        Intent intent = getIntent();
        String f = intent.getStringExtra("from");
        url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(f)) {
            from = f;
        }
        initView();
        initWebView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(this);
        loading_layout = findViewById(R.id.loading_layout);
        loading_layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Consuming every touch keeps taps from reaching the views underneath while the
                // loading overlay is shown.
                return true;
            }
        });
        pull_refresh_view = (PullRefreshView) findViewById(R.id.pull_refresh_webview);
        pull_refresh_view.setRefreshListener(this);
        // This is the same channel id under which onPageFinished stores the refresh time.
        pull_refresh_view.setChannelId(WCP_CONTENT_CHANNEL);
        reload = (ImageButton) findViewById(R.id.reload);
        reload.setOnClickListener(this);
    }

    /**
     * 初始化webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initWebView() {
        // Points the static config callback at the application-context window manager; onDestroy
        // resets it to null.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        mWebView = (MyWebView) findViewById(R.id.wcp_webview);
        // Exposes MyJavascriptInterface to page scripts as the global object "news360".
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "news360");
        // The vertical scroll bar is hidden below Honeycomb; from Gingerbread on, the over-scroll
        // effect is turned off.
        if (!Utils.hasHoneycomb()) {
            mWebView.setVerticalScrollBarEnabled(false);
        }
        if (Utils.hasGingerbread()) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a navigation to this activity's own start URL is loaded. Returning true for
                // every URL means the WebView follows no other link in the page.
                if (url != null && url.equals(WorldCupActivity.this.url)) {
                    mWebView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error shows the reload button and hides the overlay; the reload click
                // in onClick reverses both.
                reload.setVisibility(View.VISIBLE);
                loading_layout.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading_layout.setVisibility(View.GONE);
                // The finished URL is passed with the source tag, which fills three of the task's
                // arguments.
                new Recomment_NewsInfo_Task(
                        getApplicationContext(), url, from, from, from, "").execute();

                // Ends a pull refresh started by onRefresh and stamps the time for
                // WCP_CONTENT_CHANNEL, the channel the pull view was given.
                pull_refresh_view.completeRefresh();
                SharePreferenceUtil.saveRefreshTime(getApplicationContext(), System.currentTimeMillis(),
                        WCP_CONTENT_CHANNEL);
            }
        });
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        // When the "url" extra is missing or empty, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.hasHoneycomb()) {
            mWebView.onResume();
        }
        mWebView.resumeTimers();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers acts on all WebViews in the process, so resumeTimers is called on every
        // resume to balance it.
        mWebView.pauseTimers();
        if (Utils.hasHoneycomb()) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.stopLoading();
            // Passing false clears only the in-memory cache and keeps the disk files.
            mWebView.clearCache(false);
            mWebView.destroyDrawingCache();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        setConfigCallback(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            onBackPressed();
        } else if (id == R.id.reload) {
            if (mWebView != null) {
                mWebView.reload();
                reload.setVisibility(View.GONE);
                loading_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The list is ordered most recent first, so entry 0 is the current task; a numRunning of 1
        // or less means this is its only running activity.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(10);
        if (runningTasks != null && runningTasks.size() > 0) {
            ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
            // 任务中只剩本界面时先打开主界面
            if (cinfo.numRunning <= 1) {
                // CLEAR_TOP opens MainActivity before this screen finishes, so back leads to the
                // main screen rather than out of the app.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
    }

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

    class MyJavascriptInterface {

        @JavascriptInterface
        public boolean checkNightMode() {
            // Always reports night mode as off to the page.
            return false;
        }

        @JavascriptInterface
        public void link(String url, int type) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = null;
                switch (type) {
                    case 1: {// 新闻
                        intent = new Intent(WorldCupActivity.this, News_Web_Activity.class);
                        News news = new News();
                        String u = url;
                        if (!TextUtils.isEmpty(u)) {
                            news.setU(u);
                        }
                        String m = BaseUtil.getMCode(url);
                        if (!TextUtils.isEmpty(m)) {
                            news.setM(m);
                        }
                        intent.putExtra("news", news);
                    }
                    break;
                    case 2: {// 世界杯新闻
                        intent = new Intent(WorldCupActivity.this, WorldCupActivity.class);
                        intent.putExtra("url", url);
                    }
                    break;
                    case 3: {// 图集 新闻
                        News news = new News();
                        String u = url;
                        if (!TextUtils.isEmpty(u)) {
                            news.setU(u);
                        }
                        String m = BaseUtil.getMCode(url);
                        if (!TextUtils.isEmpty(m)) {
                            news.setM(m);
                        }
                        intent = new Intent(WorldCupActivity.this, AtlasActivity.class);
                        intent.putExtra("news", news);
                    }
                    break;
                    case 4: {// 视频新闻
                        intent = new Intent(WorldCupActivity.this, WorldCupActivity.class);
                        intent.putExtra("url", url);
                    }
                    break;
                    default:
                        return;
                }
                // Every screen opened from here receives "from" = "wcp", whatever this activity's
                // own from value is.
                intent.putExtra("from", "wcp");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a WebView the refresh ends at once, so the pull view does not stay in the
        // refreshing state; otherwise onPageFinished ends it after the reload.
        if (mWebView != null) {
            mWebView.reload();
        } else {
            pull_refresh_view.completeRefresh();
        }
    }
}
