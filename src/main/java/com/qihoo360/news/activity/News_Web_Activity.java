/*
 * Shows one news article in a WebView. onCreate reads a serialized News from the intent and may
 * replace it with the stored row from NewsDao. It then either loads the article's second-hop url
 * directly or loads the bundled asset page; once that page finishes, the article detail (cached or
 * fetched) is pushed into it through javascript NewsRender calls, followed by related news and
 * comments. Network tasks report back through OnNetRequestListener fields that update shared state
 * (responseBean, newsRelateds, comments, isFavored) and set the activity result to the updated
 * News. Page scripts call back through the news360 interface, and onPause writes the News, related
 * and comment results to local stores on a background thread.
 */
package com.qihoo360.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.imageUtils.Utils;
import com.qihoo360.news.model.Comment;
import com.qihoo360.news.model.CommentResponse;
import com.qihoo360.news.model.DingCai;
import com.qihoo360.news.model.FavorStatus;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsContent;
import com.qihoo360.news.model.NewsDetail;
import com.qihoo360.news.model.NewsRelated;
import com.qihoo360.news.model.Related;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.DingCommentTask;
import com.qihoo360.news.task.GetCommentTask;
import com.qihoo360.news.task.GetNewsDetailTask;
import com.qihoo360.news.task.OperateFavorsTask;
import com.qihoo360.news.task.Recomment_NewsInfo_Task;
import com.qihoo360.news.task.RelatedNewsTask;
import com.qihoo360.news.task.SupportTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.MyLog;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.MyWebView;
import com.qihoo360.news.widget.SharePopupWindow;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

public class News_Web_Activity extends BaseActivity implements
		View.OnClickListener {

	private MyWebView mWebView;
	private News news;
	private ImageButton reload;
	private ImageButton more;
	private ViewGroup viewGroup;
	/**
	 * Asset page that renders the article. onPageFinished injects article data only when the
	 * finished url equals this value, so changing it changes which page receives the data.
	 */
	private String url = "file:///android_asset/index.html";

	private View loading_layout;
	private ProgressBar progressBar;
	/**
	 * True when the news has a wurl that is non-empty and not the text "null". In that case the
	 * WebView shows that page directly, an image tap opens only the tapped url, and reload calls
	 * WebView.reload instead of fetching the detail again.
	 */
	private boolean isSourceWebPage;

	private TextView cmt_cnt;

	/**
	 * Receives the GetNewsDetailTask result. It stores the result in responseBean right away, so
	 * onPageFinished, isImageUrl, share and send can read it. After a 500 ms delay it hides the
	 * loading cover. Errno 0 loads the asset page, any other errno closes this screen and opens
	 * Web_Activity, and a null response shows the reload button.
	 */
	private UriUtil.OnNetRequestListener<ResponseBean<NewsDetail>> onNetRequestListener = new UriUtil.OnNetRequestListener<ResponseBean<NewsDetail>>() {

		@Override
		public void onNetRequest(ResponseBean<NewsDetail> detailresponseBean) {
			responseBean = detailresponseBean;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loading_layout.setVisibility(View.GONE);
					if (responseBean != null) {
						int code = responseBean.getErrno();
						if (code == 0) {
							// url here is the asset-page field; the local url declared in the else
							// branch does not reach this scope.
							if (mWebView != null&&!TextUtils.isEmpty(url)) {
								mWebView.loadUrl(url);
							}
						} else {
							// Builds the page to open instead, trying the response's wapurl, then
							// the detail's shorturl, then the News's own u. Example: an empty
							// wapurl and a shorturl of "s" give "s". This local variable shadows
							// the url field.
							String url = responseBean.getWapurl();
							if (TextUtils.isEmpty(url)) {
								NewsDetail newsDetail = responseBean.getData();
								if (newsDetail != null) {
									url = newsDetail.getShorturl();
								}
							}
							if (TextUtils.isEmpty(url)) {
								url = news.getU();
							}
							// 跳转到手机网页
							finish();
							Intent intent = new Intent(getApplicationContext(),
									Web_Activity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					} else {
						// A null response shows reload; tapping it shows the loading cover again
						// and reruns GetNewsDetailTask with this same listener.
						reload.setVisibility(View.VISIBLE);
					}
				}
			}, 500);
		}
	};

	/**
	 * Bottom comment bar. It is hidden when nocmt is "2" or when the comment request returns
	 * status 110.
	 */
	private View include_botoom;
	
	/**
	 * Sets the favorite icon and its label in the popup. Both views exist only after
	 * showMorePopWindow has inflated them, so any earlier call changes nothing. The label becomes
	 * the shoucang string only for icon_foot_shocang; any other icon gets the cancel text.
	 */
	protected void setFavor(int iconRes) {
		if(btn_favor!=null){
			if(iconRes==R.drawable.icon_foot_shocang){
				if(shoucang_text!=null){
					shoucang_text.setText(getResources().getString(R.string.shoucang));
				}
			}else{
				if(shoucang_text!=null){
					shoucang_text.setText("取消收藏");
				}
			}
			btn_favor.setImageResource(iconRes);
		}
	}
	/**
	 * Shows total only when it is non-empty and not "0". Otherwise it writes "0" and leaves the
	 * view's visibility as it was.
	 */
	private void setComentCount(TextView cmt, String total) {
		if(cmt!=null){
			if (!TextUtils.isEmpty(total)&&!"0".equals(total)) {
				cmt.setText(total);
				cmt.setVisibility(View.VISIBLE);
			} else {
				cmt.setText("0");
			}
		}
	}

	private User mWeiboUser;

	private LoginUser mQihooUser;

	/**
	 * Id list for OperateFavorsTask: one entry holding the MD5 of the news url, or an empty list
	 * when news or its url is missing.
	 */
	private ArrayList<String> getFavorIds() {
		ArrayList<String> ids = new ArrayList<String>();
		if (news != null) {
			if (!TextUtils.isEmpty(news.getU())) {
				String urlMD5 = BaseUtil.getMD5code(news.getU());
				ids.add(urlMD5);
			}
		}
		return ids;
	}

	/**
	 * Marks the article as favored when the locally stored favorite list holds its url. It only
	 * ever sets the favored state, never clears it; the related-news response can later overwrite
	 * it.
	 */
	private void initFavorStatusFromLocal() {
		if (news != null) {
			if (!TextUtils.isEmpty(news.getU())) {
				ArrayList<News> favorsList = BaseUtil
						.getFavorList(getApplicationContext());
				String url = news.getU();
				if (BaseUtil.isNewsFavored(favorsList, url)) {
					setFavor(R.drawable.icon_foot_shoucang_down);
					isFavored = true;
				}
			}
		}
	}

	/**
	 * Order matters here. initView and initWebView must run before onTextSizeChanged and before
	 * any load, because those steps use mWebView, loading_layout and cmt_cnt. initWebView also
	 * reads news.getWurl(), so it runs only after the null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_webpage);
		Intent intent = getIntent();
		news = (News) intent.getSerializableExtra("news");
		String f = intent.getStringExtra("from");
		if (!TextUtils.isEmpty(f)) {
			from = f;
		}
		if (news == null) {
			finish();
		} else {
			// With a channel id, queries NewsDao on u and channelID and, if any row comes back,
			// replaces the passed News with the first row. Fields written by the onPause update
			// are then reused.
			String channelID = news.getChannelID();
			if (channelID != null) {
				String[] columeNames = new String[] { "u", "channelID" };
				String[] columeValues = new String[] { news.getU(), channelID };
				List<News> newslist = new NewsDao<News>(News_Web_Activity.this)
						.query(News.class, columeNames, columeValues, 0, 1,
								"_id");
				if (newslist != null && newslist.size() > 0) {
					news = newslist.get(0);
				}
			}
			initView();
			initWebView();

			initFavorStatusFromLocal();
			int size = SharePreferenceUtil
					.getTextSizeType(getApplicationContext());
			// The stored text size type, where 1, 2 or 3 map to zoom levels in onTextSizeChanged.
			onTextSizeChanged(size);

			String total = news.getCmt_cnt();
			setComentCount(cmt_cnt, total);

			String nocmt = news.getNocmt();
			// Here nocmt "2" hides the comment bar; elsewhere nocmt "1" only skips the comment
			// requests.
			if ("2".equals(nocmt)) {
				include_botoom.setVisibility(View.GONE);
			}
			// 如果有二跳url
			String wUrl = news.getWurl();
			// The literal "null" counts as absent, the same test initWebView uses when deciding on
			// the javascript interface.
			isSourceWebPage = (!TextUtils.isEmpty(wUrl) && !"null".equals(wUrl));
			if (isSourceWebPage) {
				mWebView.loadUrl(wUrl);
			} else {
				// Looks up a locally cached detail for this url. With a cached errno of 0, the
				// asset page loads at once and onPageFinished injects it. Otherwise the loading
				// cover stays up and GetNewsDetailTask fetches the detail, ending in
				// onNetRequestListener.
				responseBean = BaseUtil.getNewsResult(
						getApplicationContext(), news.getU());
				if (responseBean != null && responseBean.getErrno() == 0) {
					mWebView.loadUrl(url);
					loading_layout.setVisibility(View.GONE);
				} else {
					loading_layout.setVisibility(View.VISIBLE);
					new GetNewsDetailTask(getApplicationContext(), news,
							onNetRequestListener).exe();
				}
			}
			// Marks the article as read. The change is written back by the NewsDao update in
			// onPause when the news has a channel id.
			news.setReadType(1);
			// Login state is read once here and again after a login result returns. send and
			// cmt_add use it to choose between opening the composer and asking for login.
			mWeiboUser = SharePreferenceUtil
					.getUserInfo4wb(getApplicationContext());
			mQihooUser = SharePreferenceUtil
					.getUserInfo4Qihoo(getApplicationContext());
		}
	}

	private void initView() {
		include_botoom = findViewById(R.id.include_botoom);
		night_mode = findViewById(R.id.night_mode);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);

		loading_layout = findViewById(R.id.loading_layout);
		// Returning true consumes every touch, so the page underneath cannot be used while the
		// loading cover is shown.
		loading_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		reload = (ImageButton) findViewById(R.id.reload);
		reload.setOnClickListener(this);
		more = (ImageButton) findViewById(R.id.ziti);
		more.setOnClickListener(this);
		send = findViewById(R.id.send);
		send.setOnClickListener(this);
		
		cmt_cnt = (TextView) findViewById(R.id.cmt_cnt);
		
		findViewById(R.id.cmt_area).setOnClickListener(this);
		cmt_cnt.setOnClickListener(this);
		findViewById(R.id.share_text).setOnClickListener(this);
	}

	/**
	 * Builds the WebView in code and adds it to the container, then attaches the progress,
	 * resource and navigation handlers. onDestroy removes and destroys this same instance.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initWebView() {
		setConfigCallback((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));
		progressBar = (ProgressBar) findViewById(R.id.webpage_progressbar);
		progressBar.setMax(100);
		viewGroup = (ViewGroup) findViewById(R.id.container);
		mWebView = new MyWebView(this);
		String wUrl = news.getWurl();
		// The news360 interface is attached for the asset article page, and for any page on
		// JELLY_BEAN_MR1 or later. A second-hop page on an older SDK gets no interface.
		if (TextUtils.isEmpty(wUrl) || "null".equals(wUrl)
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new MyJavascriptInterface(), "news360");
		}
		if (!Utils.hasHoneycomb()) {
			mWebView.setVerticalScrollBarEnabled(false);
		}
		if (Utils.hasGingerbread()) {
			mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		viewGroup.addView(mWebView, params);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar's max is 100. At 100 it is hidden after 500 ms, and onPageFinished also
				// hides it at once.
				progressBar.setProgress(newProgress);
				if (newProgress >= 100) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					}, 500);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			// Before Honeycomb the default loading is used. Later, only urls equal to an "img"
			// content value of the current detail are handled. Those are served from the sdcard
			// cache when present; otherwise they are downloaded as ".webp" in place of ".jpg",
			// saved, and returned. A missing cache stream or a failed download falls through to
			// the default loading.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse response = null;
				if (!Utils.hasHoneycomb()) {
					response = super.shouldInterceptRequest(view, url);
				} else {

					if (isImageUrl(url)) {
						if (ImageToSdcard.isExist(url)) {
							InputStream _inputStream = ImageToSdcard
									.getBitmapStream(url);
							if (_inputStream != null) {
								WebResourceResponse _response = new WebResourceResponse(
										"image/*", "", _inputStream);
								return _response;
							}
						} else {
							String newUrl = url;
							if (Utils.hasHoneycomb()) {
								newUrl = url.replace(".jpg", ".webp");
							}
							byte[] data = HttpUtil.getImage(newUrl);
							if (data != null) {
								// The file is saved under the requested url, not newUrl, so the
								// next isExist check for the same page url finds it.
								ImageToSdcard.saveFile(url, data);
								ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
										data);
								return new WebResourceResponse("image/*", "",
										byteArrayInputStream);
							}
						}
					}
					response = super.shouldInterceptRequest(view, url);
				}
				return response;
			}

			// Returns true for every navigation, so no link ever leaves this page. Only decoded
			// urls starting with "qkw:" do anything: they open MobileWebActivity with the rest as
			// keywords. Example: "qkw:abc" gives keywords "abc". A decoding failure is logged and
			// the navigation is still blocked.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					String s = URLDecoder.decode(url, "utf8");
					MyLog.i(s);
					if (!TextUtils.isEmpty(s)) {
						if (s.startsWith("qkw:")) {
							String kws = s.substring(4);
							startActivity(new Intent(getApplicationContext(),
									MobileWebActivity.class)
									.putExtra("keywords", kws)
									.putExtra("from", "newsapp_keyword")
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;// 返回true，阻止Webview跳转事件的执行
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows reload. For a source page that reloads the WebView;
				// otherwise it fetches the detail again.
				reload.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Data is injected only when the finished url is the asset page and a detail is
			// present. Recomment_NewsInfo_Task runs after every finished page, whether or not data
			// was injected.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				if (responseBean != null && News_Web_Activity.this.url.equals(url)) {
					// 用列表中的标题覆盖详情标题
					if (news != null) {
						// The detail object is changed in place, so the share popup, which
						// receives this same detail, also carries the list title.
						NewsDetail newsDetail = responseBean.getData();
						if (newsDetail != null) {
							String t = news.getT();
							if (!TextUtils.isEmpty(t)) {
								newsDetail.setTitle(news.getT());
							}
						}
					}
					// Must run before toJson, so that the page receives the resized image urls and
					// urls is filled for the image viewer.
					changeImageUrl(responseBean);
					Gson gson = new Gson();
					String json = gson.toJson(responseBean);
					if (!TextUtils.isEmpty(json)) {
						int w = SharePreferenceUtil
								.getScreenWidth(getApplicationContext());
						String urlStr = getWapUrl();
						boolean isNetTypeMobile = BaseUtil
								.isNetTypeMobile(getApplicationContext());
						boolean is2G3GnoImage = SharePreferenceUtil
								.is2G3GnoImage(getApplicationContext());
						// Images load everywhere except on a mobile network with the 2G/3G
						// no-image setting on. Examples: mobile with the setting on gives false;
						// any non-mobile network gives true.
						boolean isLoadImage = true;
						if (isNetTypeMobile) {
							if (!is2G3GnoImage) {
								isLoadImage = true;
							} else {
								isLoadImage = false;
							}
						}
						StringBuilder builder = new StringBuilder();
						builder.append("javascript:NewsRender.article(");
						builder.append(json);
						builder.append(", 'wrap',");
						builder.append(isLoadImage);
						builder.append(",");
						builder.append(w);
						if (!TextUtils.isEmpty(urlStr)) {
							// 转义后放入单引号字符串
							urlStr = ", '" + urlStr.replace("\\", "\\\\").replace("'", "\\'") + "'";
							builder.append(urlStr);
						}
						builder.append(")");

						mWebView.loadUrl(builder.toString());
						// 取关联新闻
						new RelatedNewsTask(getApplicationContext(),
								news.getNid(), news.getU(), news.getN_t(), 0,
								onNetNewsRelatedRequestListener).exe();
						{
							// Cached related data is injected and parsed right away. When the
							// related listener fires, it replaces newsRelateds and injects again.
							String rJson = BaseUtil.getRelatedStringResult(
									getApplicationContext(), news.getU());
							if (!TextUtils.isEmpty(rJson)) {
								Type type = new TypeToken<Result<NewsRelated>>() {
								}.getType();
								try {
									mWebView.loadUrl("javascript:NewsRender.relate("
											+ rJson + ")");
									newsRelateds = gson.fromJson(rJson, type);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						String nocmt = news.getNocmt();
						// The first comment request passes "0" and "10"; more() later sends the
						// page's pos in place of "0".
						if (!"1".equals(nocmt)) {
							// 取评论相关
							new GetCommentTask(getApplicationContext(),
									news.getNid(), news.getU(), "0", "10",
									news.getN_t(), onNetCommentRequestListener)
									.exe();
						}
					}
				}
				new Recomment_NewsInfo_Task(getApplicationContext(),
						news.getU(), news.getA(), from, news.getC(),news.getT())
						.execute();
			}
		});
		WebSettings setting = mWebView.getSettings();
		// NewsRender rendering and the news360 callbacks both depend on JavaScript.
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean mode = SharePreferenceUtil.isNightmMode(getApplicationContext());
		if(mode!=isNightMode){
			isNightMode = mode;
			switchNightMode(isNightMode);
		}
		// Reverses the pauseTimers call in onPause. Night mode is reapplied only when the stored
		// preference differs from the in-memory flag.
		mWebView.resumeTimers();
	
	}

	private View night_mode;

	private void switchNightMode(boolean isNightMode) {
		if(isNightMode){
			// INVISIBLE rather than GONE keeps the overlay's layout space when it is hidden.
			night_mode.setVisibility(View.VISIBLE);
		}else{
			night_mode.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Latest related result, from the cache or the network. Votes, related clicks and the share
	 * summary read it, and onPause saves it.
	 */
	private Result<NewsRelated> newsRelateds;
	/**
	 * Current article detail. It stays null until the cache or the network supplies it, and
	 * onPageFinished, isImageUrl, share and compose all read it.
	 */
	private ResponseBean<NewsDetail> responseBean;

	/**
	 * For errno 0, rewrites each "img" content value. It rebuilds the url with the http scheme, a
	 * fixed host, the original path and a re-encoded query, and records that url in urls.
	 * getMatchUrl then resizes it and the result is written back into the content. A parse failure
	 * keeps the original value but still records and resizes it.
	 */
	private void changeImageUrl(ResponseBean<NewsDetail> responseBean) {
		if (responseBean != null) {
			int errno = responseBean.getErrno();
			if (errno == 0) {
				NewsDetail newsDetail = responseBean.getData();
				if (newsDetail != null) {
					ArrayList<NewsContent> contents = newsDetail.getContent();
					if (contents != null && contents.size() != 0) {
						// A new list on each call, so urls matches the img order of the latest
						// detail only.
						urls = new ArrayList<String>();
						for (NewsContent content : contents) {
							String type = content.getType();
							if ("img".equals(type)) {
								String value = content.getValue();
								try {
									String domain = "tp.cmedia360.com";
									URI uri = URI.create(value);
									List<NameValuePair> parameters = URLEncodedUtils
											.parse(uri, "UTF-8");
									value = URIUtils.createURI("http", domain,
											-1, uri.getPath(),
											URLEncodedUtils.format(parameters,
													"UTF-8"), null).toString();
								} catch (Exception e) {
									e.printStackTrace();
								}
								urls.add(value);
								// urls keeps the url before resizing, while the content, and
								// therefore the page, gets the resized one.
								value = getMatchUrl(value);
								content.setValue(value);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True only for an exact match with an img content value. Before the detail arrives, or with a
	 * non-zero errno, every request goes to default loading.
	 */
	private boolean isImageUrl(String url) {
		boolean res = false;
		if (!TextUtils.isEmpty(url) && responseBean != null) {
			int errno = responseBean.getErrno();
			if (errno == 0) {
				NewsDetail newsDetail = responseBean.getData();
				if (newsDetail != null) {
					ArrayList<NewsContent> contents = newsDetail.getContent();
					if (contents != null && contents.size() != 0) {
						for (NewsContent content : contents) {
							String type = content.getType();
							if ("img".equals(type)) {
								String value = content.getValue();
								if (url.equals(value)) {
									res = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * The default ratio is 1.35 and the default original width is the screen width. When the url
	 * contains "?size=", the text after the last '=' is read as WxH, giving the original width and
	 * its ratio, and the url is cut just after '='. If that text fails to parse, the cut url is
	 * kept with the defaults.
	 */
	private String getMatchUrl(String url) {
		int w = SharePreferenceUtil.getScreenWidth(getApplicationContext());
		float oW = w;
		float ratio = 1.35f;
		if (url != null) {
			int len = url.length();
			if (url.contains("?size=")) {
				try {
					int index = url.lastIndexOf("=") + 1;
					if (index < len) {
						String sizeString = url.substring(index);
						url = url.substring(0, index);
						if (sizeString.contains("x")) {
							String[] sizes = sizeString.split("x");
							if (sizes != null && sizes.length >= 2) {
								oW = Float.valueOf(sizes[0]);
								float h = Float.valueOf(sizes[1]);
								ratio = oW / h;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// ----筛选出图片大小
		if (w > 1080) {
			w = 1080;
		}
		if (w < 240) {
			w = 240;
		}
		// dip
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Clamped to 240..1080, converted to dp, less 32, halved on mobile networks, then capped
		// at the original width. Example: width 1080, density 3 and size 800x600 give
		// 1080/3-32=328, min(328,800)=328, ratio 1.333 and h=246.
		w = (int) (w / density - 32);
		if (BaseUtil.isNetTypeMobile(getApplicationContext())) {
			w = w / 2;
		}
		w = (int) Math.min(w, oW);
		int h = (int) (w / ratio);
		// A width of 0 or less leaves the url without a size. Otherwise ".com/" becomes
		// ".com/dmfd/W_H_70/" and WxH is appended. Example: "x.com/a.jpg?size=800x600" becomes
		// "x.com/dmfd/328_246_70/a.jpg?size=328x246".
		if (w > 0 && url != null) {
			String replacement = ".com/dmfd/" + w + "_" + h + "_70/";
			url = url.replaceFirst(".com/", replacement);
			url = url + w + "x" + h;
		}
		return url;
	}

	/**
	 * Pauses WebView timers, then on a new thread writes the News back to NewsDao (only when it
	 * has a channel id). It also saves the related and comment JSON under the news url, which
	 * onPageFinished and the comment fallback read on the next open.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mWebView.pauseTimers();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String channelID = news.getChannelID();
				if (channelID != null) {
					String[] columeNames = new String[] { "u", "channelID" };
					String[] columeValues = new String[] { news.getU(),
							channelID };
					new NewsDao<News>(getApplicationContext()).update(news,
							columeNames, columeValues);
				}

				if (newsRelateds != null) {
					Gson gson = new Gson();
					String result = gson.toJson(newsRelateds);
					BaseUtil.saveRelatedResult(getApplicationContext(),
							news.getU(), result);
				}
				if (comments != null) {
					Gson gson = new Gson();
					String result = gson.toJson(comments);
					BaseUtil.saveCommentResult(getApplicationContext(),
							news.getU(), result);
				}

			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearCache(false);
			mWebView.destroyDrawingCache();
			// The clients are detached before destroy so that no page callbacks reach this
			// activity afterward. mWebView is set to null so the listeners that check it skip
			// their javascript calls.
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.removeAllViews();
			viewGroup.removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		// Clears the window manager stored through reflection in initWebView.
		setConfigCallback(null);
	}

	/**
	 * Starts from the news url and replaces it with a non-empty wapurl. It returns null when the
	 * detail says there is no original url. Without a detail the news url stays; with no news the
	 * result is null.
	 */
	private String getWapUrl() {
		// 获取url
		String res = null;
		if (news != null) {
			res = news.getU();
			if (responseBean != null) {
				NewsDetail newsDetail = responseBean.getData();
				if (newsDetail != null) {
					String wapUrl = newsDetail.getWapurl();
					if (!TextUtils.isEmpty(wapUrl)) {
						res = wapUrl;
					}
					boolean has_ori_url = newsDetail.getHas_ori_url();
					if (!has_ori_url) {
						res = null;
					}
				}
			}
		}
		return res;
	}

	/**
	 * One dispatcher for the layout buttons and for the popup rows. Each popup row also dismisses
	 * the popup.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn) {
			onBackPressed();
		} else if (id == R.id.right_btn) {
			startActivity(new Intent(this, MobileSearchActivity.class));
		} else if (id == R.id.ziti) {
			showMorePopWindow(v,isNightMode);
		} else if (id == R.id.lay_shoucang) {
			// Action 2 when the article is favored, 1 otherwise. isFavored flips only in
			// onNetOpFavorRequestListener, after success.
			if (isFavored) {
				new OperateFavorsTask(getApplicationContext(), getFavorIds(), 2,
						news.getN_t(), onNetOpFavorRequestListener).exe();
			} else {
				new OperateFavorsTask(getApplicationContext(), getFavorIds(), 1,
						news.getN_t(), onNetOpFavorRequestListener).exe();
			}
			morePopWindow.dismiss();
		} else if (id == R.id.share_text) {
			NewsDetail detail = null;
			if (responseBean != null) {
				detail = responseBean.getData();
			}
			// The share summary is copied from the related data onto the news before the popup is
			// created.
			if(newsRelateds!=null&&newsRelateds.getData()!=null&&news!=null){
				news.setS(newsRelateds.getData().getSummary());
			}
			// The popup is created once and reused, so it keeps the detail it received on the
			// first share.
			if (shareWindow == null) {
				shareWindow = new SharePopupWindow(this, news, detail);
			}

			shareWindow.show(more, 2);
		} else if (id == R.id.reload) {
			reload.setVisibility(View.GONE);
			if (isSourceWebPage) {
				if (mWebView != null) {
					mWebView.reload();
				}
			} else {
				loading_layout.setVisibility(View.VISIBLE);
				new GetNewsDetailTask(getApplicationContext(), news,
						onNetRequestListener).exe();
			}
		} else if (id == R.id.send) {
			// Composing needs either login. The link passed is shorturl, then wapurl, then the
			// news url.
			if (mWeiboUser != null || mQihooUser != null) {
				String shortUrl = null;
				if (responseBean != null && responseBean.getData() != null) {
					NewsDetail detail = responseBean.getData();
					shortUrl = detail.getShorturl();
					if (TextUtils.isEmpty(shortUrl)) {
						shortUrl = detail.getWapurl();
					}
				}
				if (TextUtils.isEmpty(shortUrl) && news != null) {
					shortUrl = news.getU();
				}
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", shortUrl),
						SEND_COMMENT_REQUESTCODE);
			} else {
				// The login result returns as LOGIN_BEFORE_COMMENT, and onActivityResult then
				// opens the composer.
				goLoginActivity();
				Toast.makeText(getApplicationContext(), R.string.denglu_tishi,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.cmt_cnt ||id == R.id.cmt_area) {
			if (mWebView != null) {
				mWebView.loadUrl("javascript:NewsRender.cmt_scroll()");
			}
		}else if(id==R.id.xiao_zone){
			// Sizes 1, 2 and 3 are saved and applied at once; the popup is rebuilt on its next
			// open and shows the new selection.
			SharePreferenceUtil.saveTextSizeType(getApplicationContext(), 1);
			onTextSizeChanged(1);
			morePopWindow.dismiss();
		}else if(id==R.id.zhong_zone){
			SharePreferenceUtil.saveTextSizeType(getApplicationContext(), 2);
			onTextSizeChanged(2);
			morePopWindow.dismiss();
		}else if(id==R.id.da_zone){
			SharePreferenceUtil.saveTextSizeType(getApplicationContext(), 3);
			onTextSizeChanged(3);
			morePopWindow.dismiss();
		}else if(id==R.id.night_text){
			// The preference and the flag change together, so the onResume comparison does not
			// switch the overlay a second time.
			isNightMode =!isNightMode;
			SharePreferenceUtil.saveNightMode(getApplicationContext(), isNightMode);
			switchNightMode(isNightMode);
			morePopWindow.dismiss();
		}
	}

	private void goLoginActivity() {
		startActivityForResult(new Intent(getApplicationContext(),
				LoginListActivity.class), LOGIN_BEFORE_COMMENT);
	}

	/**
	 * Looks at the first of up to 10 running tasks. When it has at most one running activity,
	 * MainActivity is started with CLEAR_TOP before this screen finishes, so back leads to the
	 * main screen.
	 */
	@Override
	public void onBackPressed() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am
				.getRunningTasks(10);
		if (runningTasks != null && runningTasks.size() > 0) {
			ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
			if (cinfo.numRunning <= 1) {
				startActivity(new Intent(this, MainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
		super.onBackPressed();
	}

	/**
	 * Request codes for startActivityForResult. Every composer launch uses
	 * SEND_COMMENT_REQUESTCODE, so new comments return through one branch.
	 */
	public static final int SEND_COMMENT_REQUESTCODE = 1;
	public static final int LOGIN_BEFORE_COMMENT = 2;
	public static final int LOGIN_BEFORE_REPLY = 3;

	/**
	 * Cached comment pages: the first page from the network or cache, extended by later pages and
	 * new comments. getCommentForId searches it and onPause saves it.
	 */
	private Result<CommentResponse> comments;

	/**
	 * Stat 1 marks the article favored; any other stat clears it. The flag changes only when the
	 * list is non-empty, but isCollected is always written from it. Vote counts and the vote type
	 * are copied into the news, the result is set, and the data is stored and injected.
	 */
	private UriUtil.OnNetRequestListener<Result<NewsRelated>> onNetNewsRelatedRequestListener = new UriUtil.OnNetRequestListener<Result<NewsRelated>>() {

		@Override
		public void onNetRequest(Result<NewsRelated> result) {
			if (result != null) {
				NewsRelated newsRelated = result.getData();
				if (newsRelated != null) {
					ArrayList<FavorStatus> isCollected = newsRelated
							.getIsCollected();
					if (isCollected != null && isCollected.size() > 0) {
						FavorStatus favorStatus = isCollected.get(0);
						int stat = favorStatus.getStat();
						switch (stat) {
						case 1:
							isFavored = true;
							setFavor(R.drawable.icon_foot_shoucang_down);
							break;
						default:
							isFavored = false;
							setFavor(R.drawable.icon_foot_shocang);
							break;
						}
					}
					String isC = "1";
					if (!isFavored) {
						isC = "0";
					}
					news.setIsCollected(isC);
					DingCai dingCai = newsRelated.getSupp();
					if (dingCai != null) {
						String bury = dingCai.getBury();
						String ding = dingCai.getDigg();
						int dingType = dingCai.getDingType();
						if (news != null) {
							news.setBury(bury);
							news.setDigg(ding);
							news.setDingType(dingType);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("news", news);
					setResult(RESULT_OK, intent);
					newsRelateds = result;
					Gson gson = new Gson();
					String json = gson.toJson(newsRelateds);
					if (!TextUtils.isEmpty(json) && mWebView != null) {
						mWebView.loadUrl("javascript:NewsRender.relate(" + json
								+ ")");
					}
				}
			}
		}
	};
	private UriUtil.OnNetRequestListener<Result<CommentResponse>> onNetCommentRequestListener = new UriUtil.OnNetRequestListener<Result<CommentResponse>>() {

		@Override
		public void onNetRequest(Result<CommentResponse> result) {
			// Status 0 updates the count and the activity result, injects a non-empty list, or
			// injects COMMENT_NONE when the list is empty. Status 110 hides the comment bar. A
			// null result or any other status falls back to the cached comment JSON.
			if (result != null && result.getStatus() == 0) {
				CommentResponse commentResponse = result.getData();
				if (commentResponse != null) {
					ArrayList<Comment> time = commentResponse.getTime();
					String total = commentResponse.getTotal();
					if(!TextUtils.isEmpty(total)){
						news.setCmt_cnt(total);
						Intent intent = new Intent();
						intent.putExtra("news", news);
						setResult(RESULT_OK, intent);
					}
					setComentCount(cmt_cnt, total);
					if (time != null && time.size() != 0) {
						// Stored only when the list is non-empty, so an empty reply leaves
						// comments as it was.
						comments = result;
						Gson gson = new Gson();
						String json = gson.toJson(result);
						if (mWebView != null && !TextUtils.isEmpty(json)) {
							mWebView.loadUrl("javascript:NewsRender.comment("+ json + ")");
						}
					}else{
						if(mWebView!=null){
							mWebView.loadUrl("javascript:NewsRender.comment('"+COMMENT_NONE+"')");
						}
					}
				}
			} else if (result != null && result.getStatus() == 110) {
				include_botoom.setVisibility(View.GONE);
			} else {
				String cJson = BaseUtil.getCommentStringResult(
						getApplicationContext(), news.getU());
				if (!TextUtils.isEmpty(cJson)) {
					Type type = new TypeToken<Result<CommentResponse>>() {
					}.getType();
					if (mWebView != null) {
						mWebView.loadUrl("javascript:NewsRender.comment("
								+ cJson + ")");
					}
					try {
						Gson gson = new Gson();
						comments = gson.fromJson(cJson, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Passed as a quoted string to NewsRender.comment when the first page has no comments.
	 */
	public static final String COMMENT_NONE = "nocmts";
	
	/**
	 * Injects every non-null result, whatever its status. New comments are appended to the cache
	 * only on status 0 and only when a cached list exists, so getCommentForId can find ids from
	 * later pages.
	 */
	private UriUtil.OnNetRequestListener<Result<CommentResponse>> onNetMoreCommentRequestListener = new UriUtil.OnNetRequestListener<Result<CommentResponse>>() {

		@Override
		public void onNetRequest(Result<CommentResponse> result) {
			if (result != null) {
				Gson gson = new Gson();
				String json = gson.toJson(result);
				if (mWebView != null && !TextUtils.isEmpty(json)) {
					mWebView.loadUrl("javascript:NewsRender.cmt_load(" + json
							+ ")");
				}
				int status = result.getStatus();
				if (status == 0) {
					CommentResponse commentResponse = result.getData();
					if (commentResponse != null) {
						ArrayList<Comment> time = commentResponse.getTime();
						if (time != null && time.size() != 0
								&& comments != null
								&& comments.getData() != null
								&& comments.getData().getTime() != null) {
							comments.getData().getTime().addAll(time);
						}
					}
				}
			}
		}
	};

	/**
	 * Only RESULT_OK is handled. Cancelled compose or login screens change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String shortUrl = null;
			switch (requestCode) {
			case SEND_COMMENT_REQUESTCODE:
				if (data != null) {
					Comment comment = (Comment) data.getSerializableExtra("data");
					if (comment != null) {
						// The new comment starts unliked. It is put first in the cached list, or
						// wrapped in a new status-0 result when no list exists, so likes and
						// replies can find it.
						comment.setDiggok(0);
						if(comments!=null&&comments.getData()!=null&&comments.getData().getTime()!=null){
							ArrayList<Comment> time = comments.getData().getTime();
							time.add(0,comment);
						}else{
							comments = new Result<CommentResponse>();
							comments.setStatus(0);
							CommentResponse commentResponse = new CommentResponse();
							ArrayList<Comment> time = new ArrayList<Comment>();
							time.add(comment);
							commentResponse.setTime(time);
							comments.setData(commentResponse);
						}
						
						// A separate one-item result is injected with a second argument of 1, so
						// the page adds only this comment.
						Result<CommentResponse> addCmt = new Result<CommentResponse>();
						addCmt.setStatus(0);
						CommentResponse cmtResponse = new CommentResponse();
						ArrayList<Comment> time = new ArrayList<Comment>();
						time.add(comment);
						cmtResponse.setTime(time);
						addCmt.setData(cmtResponse);
						
						Gson gson = new Gson();
						String json = gson.toJson(addCmt);
						if (!TextUtils.isEmpty(json) && mWebView != null) {
							mWebView.loadUrl("javascript:NewsRender.cmt_load("
									+ json + ",1)");
						}
						try {
							String cmt_c = news.getCmt_cnt();
							// Example: "12" becomes "13". A count that is not a number throws, is
							// caught, and the count stays as it was.
							int c = Integer.valueOf(cmt_c) + 1;
							cmt_c = String.valueOf(c);
							news.setCmt_cnt(cmt_c);
							setComentCount(cmt_cnt,cmt_c);
							Intent intent = new Intent();
							intent.putExtra("news", news);
							setResult(RESULT_OK, intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Waits 500 ms so the page has added the comment before it scrolls to the
						// comments.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(mWebView!=null){
									mWebView.loadUrl("javascript:NewsRender.cmt_scroll()");
								}
							}
						}, 500);
					}
				}
				break;
			case LOGIN_BEFORE_COMMENT:
				// After login, the user info is read again and the composer opens with the same
				// link chain as send.
				if (responseBean != null && responseBean.getData() != null) {
					NewsDetail detail = responseBean.getData();
					shortUrl = detail.getShorturl();
					if (TextUtils.isEmpty(shortUrl)) {
						shortUrl = detail.getWapurl();
					}
				}
				if (TextUtils.isEmpty(shortUrl) && news != null) {
					shortUrl = news.getU();
				}
				mWeiboUser = SharePreferenceUtil
						.getUserInfo4wb(getApplicationContext());
				mQihooUser = SharePreferenceUtil
						.getUserInfo4Qihoo(getApplicationContext());
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", shortUrl),
						SEND_COMMENT_REQUESTCODE);
				break;
			case LOGIN_BEFORE_REPLY:
				// Same as the comment case, but also sends the replyCid and the prefilled text
				// that cmt_add saved before login.
				if (responseBean != null && responseBean.getData() != null) {
					NewsDetail detail = responseBean.getData();
					shortUrl = detail.getShorturl();
					if (TextUtils.isEmpty(shortUrl)) {
						shortUrl = detail.getWapurl();
					}
				}
				if (TextUtils.isEmpty(shortUrl) && news != null) {
					shortUrl = news.getU();
				}
				mWeiboUser = SharePreferenceUtil
						.getUserInfo4wb(getApplicationContext());
				mQihooUser = SharePreferenceUtil
						.getUserInfo4Qihoo(getApplicationContext());
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", shortUrl)
								.putExtra("replyCid", replyCid)
								.putExtra("text", replyComment),
						SEND_COMMENT_REQUESTCODE);
				break;
			default:
				break;
			}
		}
	}

	private ImageView btn_favor;
	/**
	 * Favorite state shared by the local favorite list, the related response and the favor
	 * operation.
	 */
	private boolean isFavored = false;
	
	private PopupWindow morePopWindow;
	private TextView shoucang_text;

	// 展示更多弹出窗口
	private void showMorePopWindow(View v, boolean isNight) {
		// Toggles the popup. A new view is built on each open, so the favorite icon, the night
		// label and the selected size reflect current values.
		if (morePopWindow != null && morePopWindow.isShowing()) {
			morePopWindow.dismiss();
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.more_popview, null);

			btn_favor = (ImageView) view.findViewById(R.id.shoucang);
			shoucang_text = (TextView) view.findViewById(R.id.shoucang_text);
			if (isFavored) {
				setFavor(R.drawable.icon_foot_shoucang_down);
			} else {
				setFavor(R.drawable.icon_foot_shocang);
			}

			TextView night_text = (TextView) view.findViewById(R.id.night_text);
			night_text.setOnClickListener(this);
			View mengceng = view.findViewById(R.id.night_mode);
			if (isNightMode) {
				night_text.setText(R.string.pc_daymode);
				Drawable drawable = getResources().getDrawable(R.drawable.icon_sun);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				night_text.setCompoundDrawables(drawable, null, null, null);
				mengceng.setVisibility(View.VISIBLE);
			} else {
				night_text.setText(R.string.pc_nightmode);
				mengceng.setVisibility(View.GONE);
			}
			View xiao = view.findViewById(R.id.xiao);
			view.findViewById(R.id.xiao_zone).setOnClickListener(this);
			view.findViewById(R.id.lay_shoucang).setOnClickListener(this);
			View zhong = view.findViewById(R.id.zhong);
			view.findViewById(R.id.zhong_zone).setOnClickListener(this);
			
			View da = view.findViewById(R.id.da);
			view.findViewById(R.id.da_zone).setOnClickListener(this);
			
			int sizeType = SharePreferenceUtil.getTextSizeType(getApplicationContext());
			// Any size type other than 1 or 3 selects the middle size.
			switch (sizeType) {
			case 1:
				xiao.setSelected(true);
				break;
			case 3:
				da.setSelected(true);
				break;
			default:
				zhong.setSelected(true);
				break;
			}
			morePopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopWindow.setAnimationStyle(R.style.PopDefaultAnim);
			// A background drawable, outside touch and focus let a tap outside the popup or the
			// back key close it.
			morePopWindow.setBackgroundDrawable(new BitmapDrawable());
			morePopWindow.setOutsideTouchable(true);
			morePopWindow.setFocusable(true);
			morePopWindow.showAsDropDown(v, 0, 0);
		}

	}

	private View send;
	private boolean isNightMode = false;
	/**
	 * Set by cmt_add and read when a LOGIN_BEFORE_REPLY result returns.
	 */
	private String replyCid;
	private String replyComment = "";

	/**
	 * From ICE_CREAM_SANDWICH on, percent zoom is used: 90, 100 or 110 for sizes 1, 2 or 3. Older
	 * versions use the TextSize steps. Any other size changes nothing.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onTextSizeChanged(int size) {
		WebSettings setting = mWebView.getSettings();
		if (Utils.hasICE_CREAM_SANDWICH()) {
			switch (size) {
			case 1:
				setting.setTextZoom(90);
				break;
			case 2:
				setting.setTextZoom(100);
				break;
			case 3:
				setting.setTextZoom(110);
				break;

			default:
				break;
			}
		}
		else{
			switch (size) {
			case 1:
				setting.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 2:
				setting.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 3:
				setting.setTextSize(WebSettings.TextSize.LARGER);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Exposed to page scripts as news360. Its methods run when the page calls them and share this
	 * activity's fields.
	 */
	class MyJavascriptInterface {
		/**
		 * Always reports day mode to the page.
		 */
		@JavascriptInterface
		public boolean checkNightMode() {
			return false;
		}

		/**
		 * Opens Web_Activity with the wapurl when present, otherwise the news url. Unlike
		 * getWapUrl, it does not check has_ori_url.
		 */
		@JavascriptInterface
		public void source() {
			if (news != null) {
				String url = news.getU();
				if (responseBean != null) {
					NewsDetail newsDetail = responseBean.getData();
					if (newsDetail != null) {
						String wapUrl = newsDetail.getWapurl();
						if (!TextUtils.isEmpty(wapUrl)) {
							url = wapUrl;
						}
					}
				}
				Intent intent = new Intent(getApplicationContext(),
						Web_Activity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

		}

		@JavascriptInterface
		public void onClick(String url) {
			// A source page has no detail list, so only the tapped url is shown, at index 0.
			if (isSourceWebPage) {
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(url);
				Intent intent = new Intent(getApplicationContext(),
						TouchImageActivity.class);
				intent.putExtra("imgIndex", 0);
				intent.putExtra("imgUrls", urls);
				startActivity(intent);
			} else {
				if (responseBean != null && responseBean.getData() != null) {
					ArrayList<NewsContent> contents = responseBean.getData()
							.getContent();
					if (contents != null && contents.size() != 0) {
						ArrayList<String> urls = new ArrayList<String>();
						for (NewsContent content : contents) {
							String type = content.getType();
							String data = content.getValue();
							if ("img".equals(type)) {
								urls.add(data);
							}
						}
						// The index comes from the page's resized img urls and defaults to 0 when
						// not found. It then points into urls, which holds the pre-resize urls in
						// the same order.
						int index = urls.indexOf(url);
						if (index < 0) {
							index = 0;
						}
						Intent intent = new Intent(getApplicationContext(),
								TouchImageActivity.class);
						intent.putExtra("imgIndex", index);
						intent.putExtra("imgUrls", News_Web_Activity.this.urls);
						startActivity(intent);
					}
				}
			}
		}

		/**
		 * 点击相关新闻跳转
		 * 
		 * @param url2 相关新闻的url
		 */
		@JavascriptInterface
		public void relateClick(String url2) {
			// Opens only the first related entry whose url equals the clicked url. A minimal News
			// is built from that entry and passed to a new instance of this activity.
			if (newsRelateds != null) {
				NewsRelated newsRelated = newsRelateds.getData();
				if (newsRelated != null) {
					ArrayList<Related> relateds = newsRelated.getRelated();
					if (relateds != null) {
						for (Related related : relateds) {
							if (related != null) {
								String url = related.getUrl();
								if (url2 != null && url2.equals(url)) {
									String u = related.getUrl();
									String m = related.getM();
									String title = related.getTitle();
									String nid = related.getNid();
									News news = new News();
									news.setM(m);
									news.setU(u);
									news.setT(title);
									news.setNid(nid);
									news.setN_t(related.getN_t());
									Intent intent = new Intent(
											getApplicationContext(),
											News_Web_Activity.class);
									intent.putExtra("news", news);
									intent.putExtra("from", "xiangguan");// 记录新闻来源
									startActivity(intent);
									break;
								}
							}
						}
					}
				}
			}
		}

		/**
		 * 顶1
		 */
		@JavascriptInterface
		public void digg() {
			// dingType 0 means no vote yet; 1 shows the already-voted-up message and 2 the
			// already-voted-down message, then returns. Otherwise the digg count goes up by one,
			// for example "5" to "6", in both supp and news, and the result is set.
			try {
				DingCai supp = newsRelateds.getData()
						.getSupp();
				int ding = supp.getDingType();
				if (ding != 0) {
					String content = "您已经顶过";
					if (ding == 2) {
						content = "您已经踩过";
					}
					Toast.makeText(getApplicationContext(), content,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					String dig = news.getDigg();
					int d = Integer.valueOf(dig);
					dig = String.valueOf(d + 1);
					supp.setDigg(dig);
					supp.setDingType(1);
					news.setDigg(dig);
					news.setDingType(1);
					Intent intent = new Intent();
					intent.putExtra("news", news);
					setResult(RESULT_OK, intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also runs after a caught exception, such as missing related data or a count that is
			// not a number, so the vote is still sent.
			new SupportTask(getApplicationContext(), news, "1").exe();

		}

		/**
		 * 踩1
		 */
		@JavascriptInterface
		public void bury() {
			// Mirrors digg with type 2 and the bury count. Any earlier vote of either kind blocks
			// it.
			try {
				DingCai supp = newsRelateds.getData()
						.getSupp();
				int cai = supp.getDingType();
				if (cai != 0) {
					String content = "您已经顶过";
					if (cai == 2) {
						content = "您已经踩过";
					}
					Toast.makeText(getApplicationContext(), content,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					String bury = news.getBury();
					int b = Integer.valueOf(bury);
					bury = String.valueOf(b + 1);
					supp.setBury(bury);
					supp.setDingType(2);
					news.setBury(bury);
					news.setDingType(2);
					Intent intent = new Intent();
					intent.putExtra("news", news);
					setResult(RESULT_OK, intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new SupportTask(getApplicationContext(), news, 2 + "").exe();

		}

		/**
		 * 更多评论
		 */
		@JavascriptInterface
		public void more(String pos) {
			// pos comes from the page. Results go to onNetMoreCommentRequestListener, which
			// appends them to the cache.
			String nocmt = news.getNocmt();
			if (!"1".equals(nocmt)) {
				new GetCommentTask(getApplicationContext(), news.getNid(),
						news.getU(), pos, "10", news.getN_t(),
						onNetMoreCommentRequestListener).exe();
			}
		}

		/**
		 * 评论点赞
		 */
		@JavascriptInterface
		public void cmt_digg(String id) {
			// On status 0, raises the cached comment's digg count by one and sets diggok to 1.
			// Only the cached object changes; no call is made to the page.
			final Comment comment = getCommentForId(id);
			if (comment != null) {
				String cid = comment.getCid();
				new DingCommentTask(getApplicationContext(), cid,
						new UriUtil.OnNetRequestListener<Result<Object>>() {
							@Override
							public void onNetRequest(Result<Object> res) {
								if (res != null && res.getStatus() == 0) {
									String digg = comment.getDigg();
									try {
										int d = Integer.valueOf(digg) + 1;// 点赞数加一
										comment.setDigg(String.valueOf(d));
										comment.setDiggok(1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).exe();
			}
		}

		/**
		 * 评论回复按钮
		 */
		@JavascriptInterface
		public void cmt_add(String id) {
			// Prefills the reply text as " // @name: content". The content is cut at its first
			// "//@" so earlier quotes are not repeated. Example: name a, content "nice//@b: ok"
			// gives " // @a: nice". An unknown id gives empty text.
			Comment comment = getCommentForId(id);
			String text = "";
			if (comment != null) {
				replyCid = comment.getCid();
				String name = comment.getName();
				String content = comment.getContent();
				try {
					if (content.contains("//@")) {
						int index = content.indexOf("//@");
						content = content.substring(0, index);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				text = " // @" + name + ": " + content;
			}
			replyComment = text;

			// Logged in opens the composer directly. Otherwise login is requested, and its result
			// opens the composer with the saved reply fields.
			if (mWeiboUser != null || mQihooUser != null) {
				String shortUrl = null;
				if (responseBean != null && responseBean.getData() != null) {
					NewsDetail detail = responseBean.getData();
					shortUrl = detail.getShorturl();
					if (TextUtils.isEmpty(shortUrl)) {
						shortUrl = detail.getWapurl();
					}
				}
				if (TextUtils.isEmpty(shortUrl) && news != null) {
					shortUrl = news.getU();
				}
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", shortUrl)
								.putExtra("replyCid", replyCid)
								.putExtra("text", replyComment),
						SEND_COMMENT_REQUESTCODE);
			} else {
				startActivityForResult(new Intent(getApplicationContext(),
						LoginListActivity.class), LOGIN_BEFORE_REPLY);
				Toast.makeText(getApplicationContext(), R.string.denglu_tishi,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 通过cid在缓存中获取评论
		 */
		private Comment getCommentForId(String id) {
			// Searches the time list first, then the hot list. It returns null when the time list
			// is null, without checking hot.
			Comment res = null;
			if (!TextUtils.isEmpty(id) && comments != null
					&& comments.getData() != null) {
				ArrayList<Comment> time = comments.getData().getTime();
				if (time == null) {
					return null;
				}
				for (Comment comment : time) {
					if (comment == null) {
						continue;
					}
					String cId = comment.getCid();
					if (id.equals(cId)) {
						res = comment;
						break;
					}
				}
				if (res == null) {
					ArrayList<Comment> hot = comments.getData().getHot();

					if (hot == null) {
						return null;
					}
					for (Comment comment : hot) {
						if (comment == null) {
							continue;
						}
						String cId = comment.getCid();
						if (id.equals(cId)) {
							res = comment;
							break;
						}
					}
				}
			}
			return res;
		}
	}
	
	private UriUtil.OnNetRequestListener<Result<Object>> onNetOpFavorRequestListener = new UriUtil.OnNetRequestListener<Result<Object>>() {

		@Override
		public void onNetRequest(Result<Object> res) {
			// Success flips isFavored and updates the icon. Failure restores the icon that matches
			// the unchanged state, and status 103 also opens login.
			if (res != null && res.getStatus() == 0) {
				if (isFavored) {
					setFavor(R.drawable.icon_foot_shocang);
					ToastHelper.getInstance(getApplicationContext())
							.toast(R.string.favor_cancel_ok, true);
				} else {
					setFavor(R.drawable.icon_foot_shoucang_down);
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.favor_ok, true);
				}
				isFavored = !isFavored;
			} else {
				if (isFavored) {
					setFavor(R.drawable.icon_foot_shoucang_down);
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.favor_cancel_err);
				} else {
					setFavor(R.drawable.icon_foot_shocang);
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.favor_err);
				}
				if(res!=null&&res.getStatus()==103){
					BaseUtil.goLoginActivity(News_Web_Activity.this);
				}
			}
			// Always writes isCollected from the final flag and sets the result, so the caller
			// gets the state after success or failure.
			String isCollected = "1";
			if (!isFavored) {
				isCollected = "0";
			}
			news.setIsCollected(isCollected);
			Intent intent = new Intent();
			intent.putExtra("news", news);
			setResult(RESULT_OK, intent);
		}
	};
	/**
	 * Pre-resize image urls from changeImageUrl, passed to TouchImageActivity in img order.
	 */
	private ArrayList<String> urls;
	private SharePopupWindow shareWindow;
	/**
	 * Source tag sent to Recomment_NewsInfo_Task. The intent's "from" extra overrides it when
	 * non-empty.
	 */
	private String from="toutiao";
	
	/**
	 * Walks WebView's mWebViewCore, then mBrowserFrame, to the static sConfigCallback, and if it
	 * is set, writes its mWindowManager field. initWebView passes the application's window manager
	 * and onDestroy passes null.
	 */
	public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // A null static callback means there is nothing to update. On platforms without these
            // fields, the lookup throws and the exception is logged.
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

}
