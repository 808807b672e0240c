/*
 * Shows a channel as a web page in a WebView inside a pull-to-refresh view, with the URL and
 * channel id read from the arguments Bundle. The WebViewClient turns load errors into a visible
 * reload button. On each finished load it ends the pull refresh, hides the loading view, notifies
 * the OnRefreshCompleteListener and saves the refresh time that isAutoRefreshNeeded compares
 * against 30 minutes. Page links arrive through the "news360" JavaScript interface and open native
 * activities chosen by type.
 */
package com.qihoo360.news.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.WorldCupActivity;
import com.qihoo360.news.imageUtils.Utils;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.MyLog;
import com.qihoo360.news.widget.PullRefreshView;

public class WebFragment extends BaseFragment implements View.OnClickListener,
		PullRefreshView.OnRefreshListener {

	/**
	 * Always overwritten in onCreate by the "url" argument, which is null when that key is
	 * missing.
	 */
	private String url = "http://portal.example/app/wc/index.html";
	private View mMain;
	private String channelId;
	private PullRefreshView pull_refresh_view;
	private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;
	private WebView mWebView;
	private View loading_view;
	private View reload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		MyLog.e("onCreate");
		channelId = bundle.getString("channelId");
		url = bundle.getString("url");
	}
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(9)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the first view after detaching it from its old parent, so the page is not loaded
		// again.
		if (mMain != null) {
			ViewParent mParent = mMain.getParent();
			if (mParent != null && mParent instanceof ViewGroup) {
				((ViewGroup) mParent).removeView(mMain);
			}
			return mMain;
		}
		mMain = inflater.inflate(R.layout.web_fragment, container, false);
		pull_refresh_view = (PullRefreshView) mMain
				.findViewById(R.id.channel_pull_refresh_view);
		pull_refresh_view.setRefreshListener(this);

		String channelId = getChannelId();
		pull_refresh_view.setChannelId(channelId);
		reload = mMain.findViewById(R.id.reload);
		reload.setOnClickListener(this);
		
		// 加载中的view
		loading_view = mMain.findViewById(R.id.loading_layout);
		mWebView = (WebView) mMain.findViewById(R.id.wcp_webview);
		// When Utils.hasHoneycomb is false the vertical scroll bar is hidden; when
		// Utils.hasGingerbread is true overscroll is turned off.
		if (!Utils.hasHoneycomb())
			mWebView.setVerticalScrollBarEnabled(false);
		if (Utils.hasGingerbread())
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null)
					return true;
				if (url.equals(WebFragment.this.url)) {
					mWebView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				reload.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (onRefreshCompleteListener != null) {
					onRefreshCompleteListener.onRefreshComplete(getChannelId());
				}
				pull_refresh_view.completeRefresh();
				loading_view.setVisibility(View.GONE);
				long currentTime = System.currentTimeMillis();
				String channelId = WebFragment.this.getChannelId();
				// isAutoRefreshNeeded reads this saved time, so the 30-minute window restarts only
				// when a load finishes.
				SharePreferenceUtil.saveRefreshTime(WebFragment.this.getActivity(), currentTime, channelId);
			}
		});
		WebSettings settings = mWebView.getSettings();
		// JavaScript must be on for the page to call the "news360" interface. Wide viewport with
		// overview mode fits the page width to the screen.
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.addJavascriptInterface(new MyJavascriptInterface(),
				"news360");
		mWebView.loadUrl(url);
		
		return mMain;
	}

	class MyJavascriptInterface {
		// type from the page: 1 news page, 3 gallery, 2 and 4 web page
		@JavascriptInterface
		public void link(String link, int type) {
			// Types 1 and 3 wrap the link in a News, adding the m code found in it when there is
			// one. Types 2 and 4 pass the raw link as "url". Any other type opens nothing. Each
			// Intent that is started carries "from" set to "wcp".
			if (TextUtils.isEmpty(link)) {
				return;
			}
			Intent intent = null;
			switch (type) {
			case 1:
				intent = new Intent(getActivity(), News_Web_Activity.class);
				News news = new News();
				if (!TextUtils.isEmpty(link))
					news.setU(link);
				String mCode = BaseUtil.getMCode(link);
				if (!TextUtils.isEmpty(mCode)) {
					news.setM(mCode);
				}
				intent.putExtra("news", news);
				break;
			case 2:
				intent = new Intent(getActivity(),WorldCupActivity.class);
				intent.putExtra("url", link);
				break;
			case 3:
				news = new News();
				if (!TextUtils.isEmpty(link))
					news.setU(link);
				mCode = BaseUtil.getMCode(link);
				if (!TextUtils.isEmpty(mCode)) {
					news.setM(mCode);
				}
				intent = new Intent(getActivity(), AtlasActivity.class);
				intent.putExtra("news", news);
				break;
			case 4:
				intent = new Intent(getActivity(), WorldCupActivity.class);
				intent.putExtra("url", link);
				break;

			default:
				return;
			}
			intent.putExtra("from", "wcp");
			startActivity(intent);
		}
	}

	@Override
	@TargetApi(11)
	public void onResume() {
		super.onResume();
		// WebView.onResume and onPause are called only when Utils.hasHoneycomb is true, while the
		// timers are resumed and paused in every case. pauseTimers acts on all WebViews in the
		// process, not only this one.
		if (Utils.hasHoneycomb()) {
			mWebView.onResume();
		}
		mWebView.resumeTimers();
	}

	@TargetApi(11)
	@Override
	public void onPause() {
		// Pauses in the reverse of onResume's order: WebView first, then super.
		mWebView.pauseTimers();
		if (Utils.hasHoneycomb()) {
			mWebView.onPause();
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.e("onDestroy");
	}
	@Override
	public String getChannelId() {
		return channelId;
	}

	@Override
	public void autoRefreshIfNeeded() {
		if (isAutoRefreshNeeded()) {
			if (mWebView != null) {
				// Reloads the WebView directly and does not go through pull_refresh_view. The
				// refresh ends in onPageFinished.
				mWebView.reload();
			}

		}
	}

	/**
	 * Unlike the list fragment, there is no empty-content case here. With no channel id it never
	 * reloads; otherwise it reloads only once 30 minutes have passed since the last finished load.
	 */
	private boolean isAutoRefreshNeeded() {
		String channelID = getChannelId();
		if (null == channelID) {
			return false;
		}
		long refreshTime = SharePreferenceUtil.getRefreshTime(getActivity(),
				channelID);
		boolean needed = BaseUtil.isTimeUp(refreshTime,
				1800000L);
		return needed;
	}

	@Override
	public void forceRefresh() {
		pull_refresh_view.refresh();
	}

	@Override
	public void onOffLineComplete() {

	}

	@Override
	public void setOnRefreshCompleteListener(
			MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.reload:
			// Starts the pull refresh and swaps the reload button for the loading view;
			// onPageFinished hides the loading view again.
			pull_refresh_view.refresh();
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// mWebView is set only in onCreateView. Without it, the pull state is completed at once so
		// the indicator does not keep waiting for a load.
		if (mWebView != null) {
			mWebView.reload();
		}else {
			pull_refresh_view.completeRefresh();
		}
		
	}
}
