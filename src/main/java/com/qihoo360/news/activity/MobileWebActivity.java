/*
 * Shows search results for a keyword in an embedded WebViewEx, with three tabs that switch between
 * result sites and buttons for back, forward, reload, share and close. onCreate and onNewIntent
 * read the keywords and source from the intent, build a search URL carrying uid, token and from
 * parameters, and load it; the tab listeners rebuild that URL from the text shown in
 * search_content. The WebViewEx callbacks set up in initWebView keep the progress bar, error view,
 * tab bar and navigation buttons in step with the page, sharing the fields backUrl and
 * isLoadError. initViews must run before initWebView and setChecked, because both use views and
 * the tabViews list that it looks up.
 */
package com.qihoo360.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.Utils;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.MyLog;
import com.qihoo360.news.widget.SharePopupWindow;
import com.qihoo360.news.widget.WebViewEx;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MobileWebActivity extends BaseActivity implements View.OnClickListener {
	private WebViewEx mWebView;
	private ProgressBar progressBar;
	private View web_net_error;
	private ImageButton go_back, go_forward, reload;
	/**
	 * backUrl holds the URL being left by a back step for one second; during that time any
	 * navigation to, or finish of, the same URL triggers another back step.
	 */
	private String keywords, backUrl;
	/**
	 * Set when the main page fails to load and cleared on every new navigation, so a late
	 * onPageFinished does not hide the error view.
	 */
	private boolean isLoadError;
	/**
	 * Appended as the from parameter of every search URL; replaced only by a non-empty intent
	 * extra.
	 */
	private String from = "newsapp_search";
	private View search_tab;

	private TextView search_content;
	private View mengban;
	private ViewGroup viewGroup;

	private TextView search_web, search_news, search_wenda;

	/**
	 * The search URL is built by plain concatenation, so keywords are not encoded, and a missing
	 * extra puts the text null into the q parameter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_web_activity);

		Intent paramOutIntent = getIntent();
		keywords = paramOutIntent.getStringExtra("keywords");
		String from1 = paramOutIntent.getStringExtra("from");
		if (!TextUtils.isEmpty(from1))
			from = from1;
		// 1: web, 2: news, 3: wenda
		int flag = paramOutIntent.getIntExtra("flag", 1);
		SharePreferenceUtil.addSearchKey(this, keywords);

		initViews();
		initWebView();
		search_content.setText(keywords);
		String keywordsurl = "https://m.so.com/s?src=newsapp&mso_app=1&offset=0&q="
				+ keywords;

		// Maps flag 1, 2 and 3 to tab indexes 0, 1 and 2; any other flag keeps the web URL and
		// leaves every tab unselected.
		switch (flag) {
		case 1:
			keywordsurl = "https://m.so.com/s?src=newsapp&mso_app=1&offset=0&q="
					+ keywords;
			setChecked(TAB_WEB);
			break;
		case 2:
			keywordsurl = "https://m.news.so.com/ns?src=newsapp&pn=1&app=1&offset=0&q="
					+ keywords;
			setChecked(TAB_NEWS);
			break;
		case 3:
			keywordsurl = "https://m.wenda.so.com/search/?src=newsapp&offset=0&q="
					+ keywords;
			setChecked(TAB_WENDA);
			break;
		}
		keywordsurl += "&uid=" + UriUtil.getGuid(getApplicationContext())
				+ "&token=" + UriUtil.getTokenID(getApplicationContext());
		keywordsurl += "&from=" + from;
		mWebView.loadUrl(keywordsurl);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clearing history first stops the back button from returning to results of the previous
		// search.
		mWebView.clearHistory();

		keywords = intent.getStringExtra("keywords");
		String from1 = intent.getStringExtra("from");
		if (!TextUtils.isEmpty(from1))
			from = from1;
		SharePreferenceUtil.addSearchKey(this, keywords);
		search_content.setText(keywords);
		String keywordsurl = "https://m.so.com/s?src=newsapp&mso_app=1&offset=0&q="
				+ keywords;
		// The site is chosen from whichever tab view is currently selected, so a new search stays
		// on the active tab.
		if (search_news.isSelected()) {
			keywordsurl = "https://m.news.so.com/ns?src=newsapp&pn=1&app=1&offset=0&q="
					+ keywords;
		} else if (search_wenda.isSelected()) {
			keywordsurl = "https://m.wenda.so.com/search/?src=newsapp&offset=0&q="
					+ keywords;
		}
		keywordsurl += "&uid=" + UriUtil.getGuid(getApplicationContext())
				+ "&token=" + UriUtil.getTokenID(getApplicationContext());
		keywordsurl += "&from=" + from;
		mWebView.loadUrl(keywordsurl);
	}

	private void initViews() {
		mengban = findViewById(R.id.mengban);

		search_content = (TextView) findViewById(R.id.search_content);

		findViewById(R.id.title).setOnClickListener(this);

		go_back = (ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		go_forward = (ImageButton) findViewById(R.id.go_forward);
		go_forward.setOnClickListener(this);
		findViewById(R.id.fenxiang).setOnClickListener(this);
		reload = (ImageButton) findViewById(R.id.reload);
		reload.setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);

		search_tab = findViewById(R.id.search_tab);
		search_web = (TextView) findViewById(R.id.search_web);
		search_news = (TextView) findViewById(R.id.search_news);
		search_wenda = (TextView) findViewById(R.id.search_wenda);

		// Each listener's index must match the position of its view in tabViews, which is web 0,
		// news 1, wenda 2.
		search_web.setOnClickListener(new TabTextViewOnClickListener(0));
		search_wenda.setOnClickListener(new TabTextViewOnClickListener(2));
		search_news.setOnClickListener(new TabTextViewOnClickListener(1));

		tabViews = new ArrayList<TextView>();
		tabViews.add(search_web);
		tabViews.add(search_news);
		tabViews.add(search_wenda);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {
		// Hands the application's window manager to an internal WebView object through reflection;
		// onDestroy passes null to clear it again.
		setConfigCallback((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));

		web_net_error = findViewById(R.id.web_net_error);

		progressBar = (ProgressBar) findViewById(R.id.webpage_progressbar);
		progressBar.setMax(100);

		viewGroup = (ViewGroup) findViewById(R.id.container);

		mWebView = new WebViewEx(this);
		if (!Utils.hasHoneycomb()) {
			mWebView.setVerticalScrollBarEnabled(false);
		}
		WebSettings localWebSettings = mWebView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setBuiltInZoomControls(true);
		if (Utils.hasHoneycomb()) {
			localWebSettings.setDisplayZoomControls(false);
		}
		localWebSettings.setSupportZoom(true);
		localWebSettings.setLoadWithOverviewMode(true);
		localWebSettings.setUseWideViewPort(true);
		localWebSettings
				.setUserAgentString(localWebSettings.getUserAgentString()
						+ ";360newsapp");

		// Both -1 values are MATCH_PARENT, so the WebView fills the container.
		ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
				-1, -1);
		viewGroup.addView(mWebView, localLayoutParams);

		mWebView.setProgressListener(new WebViewEx.ProgressListener() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);

				// The reload button's selected state marks a load in progress; it is cleared half
				// a second after progress reaches 100, and onClick uses it to choose between
				// stopping and reloading.
				if (newProgress >= 100) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							reload.setSelected(false);
							progressBar.setVisibility(View.GONE);
						}
					}, 500);

				} else {
					reload.setSelected(true);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		mWebView.setWebViewClientListener(new WebViewEx.WebViewClientListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If a link points back to the URL just left by a back step, it takes another step
				// back instead of loading it. For example, when page A redirects to B, going back
				// from B lands on A, which would load B again; matching backUrl sends the view
				// back past A.
				if (backUrl != null && backUrl.equals(url)) {
					view.goBackOrForward(-1);
				} else {
					if (!TextUtils.isEmpty(url)) {
						MyLog.i(url);
					}
					if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
						// Any URL beginning with tel opens the dialer; every other non-empty URL
						// except about:blank loads inside this WebView, and returning true keeps
						// the default handling out.
						if (url.startsWith("tel")) {
							try {
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri.parse(url));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							view.loadUrl(url);
							reload.setSelected(true);
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(0);
							isLoadError = false;

						}
					}
				}
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return null;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String rightUrl;
				rightUrl = view.getUrl();
				// The error view is shown only when the failing URL is the page the view is
				// currently on.
				if (rightUrl != null && rightUrl.equals(failingUrl)) {
					web_net_error.setVisibility(View.VISIBLE);
					isLoadError = true;
				}
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				if (backUrl != null && backUrl.equals(url)) {
					view.goBackOrForward(-1);
				} else {
					String rightUrl = view.getUrl();
					if (rightUrl != null && rightUrl.equals(url)
							&& !isLoadError) {
						// The error view is hidden after 500 ms only if no error has been flagged
						// in the meantime.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!isLoadError)
									web_net_error.setVisibility(View.GONE);
							}
						}, 500);

						// search result pages show the tabs, other pages hide them
						if (url.startsWith("https://m.so.com/s?src=newsapp&mso_app=1&offset=0&q=")
								|| url.startsWith("https://m.news.so.com/ns?src=newsapp&pn=1&app=1&offset=0&q=")
								|| url.startsWith("https://m.wenda.so.com/search/?src=newsapp&offset=0&q=")) {
							// Reaching a search result page clears the history, so the back button
							// cannot step into pages visited before it.
							view.clearHistory();
							search_tab.setVisibility(View.VISIBLE);
							search_content.setText(keywords);
						}else{
							search_tab.setVisibility(View.GONE);
							search_content.setText(null);
						}

					}
					// Runs after every finished load except one that repeats the back step,
					// keeping back and forward enabled only when the view can move that way.
					checkButtons();
				}

			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are only queued on Honeycomb and later; on older versions this does
				// nothing.
				if (Utils.hasHoneycomb()) {
					try {
						DownloadManager downloadManager = (DownloadManager) MobileWebActivity.this
								.getSystemService(Context.DOWNLOAD_SERVICE);
						// 获取下载管理器
						try {
							url = URLDecoder
									.decode(url, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						Uri uri = Uri.parse(url);
						DownloadManager.Request request = new DownloadManager.Request(uri);

						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setMimeType(mimetype);
						request.allowScanningByMediaScanner();
						String lastName = "";
						try {
							lastName = url.substring(url.lastIndexOf("."));
							if (lastName.indexOf('/') >= 0) {
								lastName = "";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 获取我们存放下在内容的地址。
						String fileStr = Constants.SD_APP_DIR;
						File f1 = new File(fileStr);
						f1.mkdirs();
						// The file is named by the MD5 of the decoded URL plus the extension and
						// is joined to the directory by plain concatenation, so the directory
						// string must end with a separator.
						String filename = BaseUtil.getMD5code(url);
						filename += lastName;
						String filePath = fileStr + filename;
						File f = new File(filePath);
						request.setDestinationUri(Uri.fromFile(f));
						downloadManager.enqueue(request);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onResume() {
		super.onResume();
		if (Utils.hasHoneycomb()) {
			mWebView.onResume();
		}
		// pauseTimers and resumeTimers act on all WebViews in the process, so they are paired here
		// with onPause.
		mWebView.resumeTimers();
		switchNightMode(SharePreferenceUtil.isNightmMode(getApplicationContext()));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onPause() {
		mWebView.pauseTimers();
		if (Utils.hasHoneycomb()) {
			mWebView.onPause();
		}
		super.onPause();

	}

	private void switchNightMode(boolean isNightMode) {
		if (isNightMode) {
			mengban.setVisibility(View.VISIBLE);
		} else {
			mengban.setVisibility(View.GONE);
		}
	}

	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			// The current URL is remembered for one second so the WebViewEx callbacks can skip a
			// page that navigates straight back to it.
			backUrl = mWebView.getUrl();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					backUrl = null;
				}
			}, 1000);

			mWebView.goBackOrForward(-1);
			isLoadError = false;
		} else {
			super.onBackPressed();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Detaches the clients and removes the view from its container before destroy; mWebView is
		// then null, so nothing may use it after this point.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearCache(false);
			mWebView.destroyDrawingCache();
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.removeAllViews();
			viewGroup.removeView(mWebView);

			mWebView.destroy();
			mWebView = null;
		}
		setConfigCallback(null);
	}

	private void checkButtons() {
		go_back.setEnabled(mWebView.canGoBack());
		go_forward.setEnabled(mWebView.canGoForward());
	}

	private static final int TAB_NUM = 3;
	private static final int TAB_WEB = 0;
	private static final int TAB_NEWS = 1;
	private static final int TAB_WENDA = 2;

	private static final String web_url = "https://m.so.com/s?src=newsapp&mso_app=1&offset=0&q=";
	private static final String news_url = "https://m.news.so.com/ns?src=newsapp&pn=1&app=1&offset=0&q=";
	private static final String wenda_url = "https://m.wenda.so.com/search/?src=newsapp&offset=0&q=";

	private ArrayList<TextView> tabViews;

	public void onClick(View v) {
		int id = v.getId();
		// Opens the search screen with the text currently shown, which is empty on non-result
		// pages because onPageFinished clears it there.
		if (id == R.id.title) {
			String keywords = search_content.getText().toString();
			startActivity(new Intent(this, MobileSearchActivity.class)
					.putExtra("isFromWeb", true)
					.putExtra("keywords", keywords));
			overridePendingTransition(0, 0);

		} else if (id == R.id.go_back) {
			if (mWebView.canGoBack()) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						backUrl = null;
					}
				}, 1000);
				// The runnable is posted first, but backUrl is set before it can run, so the
				// one-second window matches onBackPressed.
				backUrl = mWebView.getUrl();
				mWebView.goBackOrForward(-1);
				isLoadError = false;
			}

		} else if (id == R.id.go_forward) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
				isLoadError = false;
			}

		} else if (id == R.id.reload) {
			boolean isSelected = v.isSelected();
			if (isSelected) {
				mWebView.stopLoading();
			} else {
				v.setSelected(true);
				mWebView.reload();
				isLoadError = false;
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}

		} else if (id == R.id.fenxiang) {
			// Destroying the old cache first makes the shared bitmap show the current page rather
			// than an earlier capture.
			mWebView.destroyDrawingCache();
			mWebView.buildDrawingCache();
			Bitmap bm = mWebView.getDrawingCache();
			String title = mWebView.getTitle();
			String url = mWebView.getUrl();
			SharePopupWindow share = new SharePopupWindow(this,
					1, title, url, bm);
			share.show(v, 2);
		} else if (id == R.id.close) {
			finish();
		}
	}

	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks the field types of WebView internals down to the static sConfigCallback; if
			// that field is null or any step fails, nothing is changed and the exception is
			// printed.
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

	/**
	 * Selects only the tab at pos; a pos outside 0 to 2 leaves all three unselected.
	 */
	private void setChecked(int pos) {
		for (int i = 0; i < TAB_NUM; i++) {
			TextView child = tabViews.get(i);
			if (pos == i) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	class TabTextViewOnClickListener implements View.OnClickListener {

		private int tabIndex;

		public TabTextViewOnClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Clicking the tab that is already selected does nothing; otherwise the search text on
			// screen is sent to the new site and history is cleared, so back cannot return to the
			// other tab's results.
			if (!v.isSelected()) {
				isLoadError = false;
				int vId = v.getId();
				String str = search_content.getText().toString();
				String url = web_url + str;
				if (vId == R.id.search_web) {
					url = web_url + str;
				} else if (vId == R.id.search_news) {
					url = news_url + str;
				} else if (vId == R.id.search_wenda) {
					url = wenda_url + str;
				}
				url += "&uid=" + UriUtil.getGuid(getApplicationContext())
						+ "&token="
						+ UriUtil.getTokenID(getApplicationContext());
				url += "&from=" + from;
				mWebView.loadUrl(url);
				mWebView.clearHistory();
				setChecked(tabIndex);
			}
		}
	}

}
