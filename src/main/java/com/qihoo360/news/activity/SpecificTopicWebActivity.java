/*
 * Shows a topic page in an embedded WebView and handles favorites, comments, sharing, text size
 * and night mode around it. onCreate reads the topic from the intent, rewrites its URL, builds the
 * WebView and views, then shows the cached page while GetSpecificTopicPageTask fetches a fresh
 * copy. When the page finishes loading, comment, related-news and recommendation tasks start, and
 * their listeners store results in the comments and newsRelateds fields. The page's script calls
 * back through MyJavascriptInterface, registered as "news360", and the activity pushes data into
 * the page by loading "javascript:NewsRender..." URLs. onPause saves the news row, related data
 * and comments on a background thread.
 */
package com.qihoo360.news.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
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
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.imageUtils.Utils;
import com.qihoo360.news.model.Comment;
import com.qihoo360.news.model.CommentResponse;
import com.qihoo360.news.model.DingCai;
import com.qihoo360.news.model.FavorStatus;
import com.qihoo360.news.model.HotNews;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsRelated;
import com.qihoo360.news.model.Related;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.TopicUnitNews;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.DingCommentTask;
import com.qihoo360.news.task.GetCommentTask;
import com.qihoo360.news.task.GetSpecificTopicPageTask;
import com.qihoo360.news.task.OperateFavorsTask;
import com.qihoo360.news.task.Recomment_NewsInfo_Task;
import com.qihoo360.news.task.RelatedNewsTask;
import com.qihoo360.news.task.SupportTask;
import com.qihoo360.news.utils.BaseUtil;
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
import org.apache.http.message.BasicNameValuePair;

public class SpecificTopicWebActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Request code for SendCommntActivity; onActivityResult uses it to add the returned comment to
	 * the list and to the page.
	 */
	public static final int SEND_COMMENT_REQUESTCODE = 1;

	/**
	 * Request codes for the login screen: after login, 2 opens a new comment and 3 opens a reply
	 * that keeps replyCid and replyComment; both are distinct from SEND_COMMENT_REQUESTCODE.
	 */
	public static final int LOGIN_BEFORE_COMMENT = 2;
	public static final int LOGIN_BEFORE_REPLY = 3;

	private ProgressBar progressBar;
	private MyWebView mWebView;
	private ViewGroup viewGroup;
	private String shareSuggestion;
	private String shareTitle;
	/**
	 * Page address. It comes from the intent or the news object, is rewritten by wrapUrl, can be
	 * replaced later by the page through getShortURL, and is the address used for sharing, caching
	 * and comment posting.
	 */
	private String url = "";
	/**
	 * The first .jpg or .png URL the WebView requests; it is kept as the share image.
	 */
	private String imgUrl = "";
	private String pdate;
	private String title;
	private String ltitle;
	private boolean isFromTopicList = false;
	/**
	 * Source tag sent with the recommendation task; it stays "topic" unless the intent carries a
	 * non-empty "from" extra.
	 */
	private String from = "topic";

	/**
	 * Updates the favorite icon and label in the more-popup. Only the not-favored icon sets the
	 * normal favorite label; any other resource id shows the cancel label. Nothing happens until
	 * showMorePopWindow has bound btn_favor.
	 */
	protected void setFavor(int resId) {
		if (btn_favor != null) {
			if (resId == R.drawable.icon_foot_shocang) {
				if (shoucang_text != null) {
					shoucang_text.setText(getResources().getString(
							R.string.shoucang));
				}
			} else {
				if (shoucang_text != null) {
					shoucang_text.setText("取消收藏");
				}
			}
			btn_favor.setImageResource(resId);
		}
	}

	/**
	 * Favorites are identified by the MD5 of the news URL; with no news or an empty URL the list
	 * is empty.
	 */
	private ArrayList<String> getFavorIds() {
		ArrayList<String> ids = new ArrayList<String>();
		if (news != null && !TextUtils.isEmpty(news.getU())) {
			String urlMD5 = BaseUtil.getMD5code(news.getU());
			ids.add(urlMD5);
		}
		return ids;
	}

	/**
	 * Only marks the page favored when the local list contains the URL; it never clears isFavored.
	 * The server answer in onNetNewsRelatedRequestListener can later override it.
	 */
	private void initFavorStatusFromLocal() {
		if (news != null && !TextUtils.isEmpty(news.getU())) {
			ArrayList<News> favorsList = BaseUtil
					.getFavorList(getApplicationContext());
			String url = news.getU();
			if (BaseUtil.isNewsFavored(favorsList, url)) {
				setFavor(R.drawable.icon_foot_shoucang_down);
				isFavored = true;
			}
		}
	}

	private String wrapUrl(String urlStr) {
		String res = urlStr;

		if (!TextUtils.isEmpty(urlStr)) {
			try {
				List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(
						urlStr), "UTF-8");
				if (parameters != null && parameters.size() > 0) {
					// Finds the first "title" parameter; index ends at size() when there is none.
					int index = 0;
					while (index < parameters.size()
							&& !"title".equals(parameters.get(index).getName())) {
						index++;
					}

					// This writes the combined text back into the title field, so each later call
					// appends ltitle again. If title is empty, ltitle alone is used, and that may
					// also be empty.
					if (!TextUtils.isEmpty(title)) {
						if (!TextUtils.isEmpty(ltitle)) {
							title = title + "：" + ltitle;
						}
					} else {
						title = ltitle;
					}

					if (index < parameters.size()) {
						parameters.set(index, new BasicNameValuePair("title",
								title));
					} else {
						parameters.add(new BasicNameValuePair("title", title));
					}

					// pdate is appended even if the query already has one.
					if (!TextUtils.isEmpty(pdate)) {
						parameters.add(new BasicNameValuePair("pdate", pdate));
					}
					URI uri = URIUtils.createURI("http",
							UriUtil.getNewsListHost(), -1, "index.php",
							URLEncodedUtils.format(parameters, "UTF-8"), null);
					if (uri != null) {
						res = uri.toURL().toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	private String removeTitleIfHas(String urlStr) {
		String res = urlStr;

		if (!TextUtils.isEmpty(urlStr)) {
			try {
				List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(
						urlStr), "UTF-8");
				if (parameters != null && parameters.size() > 0) {
					int index = 0;
					while (index < parameters.size()
							&& !"title".equals(parameters.get(index).getName())) {
						index++;
					}

					if (index < parameters.size()) {
						parameters.remove(index);
					}

					// Each search restarts at 0 because the earlier removal shifted the positions.
					index = 0;
					while (index < parameters.size()
							&& !"sn".equals(parameters.get(index).getName())) {
						index++;
					}

					if (index < parameters.size()) {
						parameters.remove(index);
					}

					index = 0;
					while (index < parameters.size()
							&& !"_cv".equals(parameters.get(index).getName())) {
						index++;
					}

					if (index < parameters.size()) {
						parameters.remove(index);
					}

					URI uri = URIUtils.createURI("http",
							UriUtil.getNewsListHost(), -1, "index.php",
							URLEncodedUtils.format(parameters, "UTF-8"), null);
					if (uri != null) {
						res = uri.toURL().toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specifictopic_webpage);
		Intent intent = getIntent();
		// The "title" extra sets both the share title and the page title; a "news" extra below
		// overrides both.
		shareTitle = intent.getStringExtra("title");
		shareSuggestion = intent.getStringExtra("suggestion");
		url = intent.getStringExtra("url");
		pdate = intent.getStringExtra("pdate");
		title = intent.getStringExtra("title");
		ltitle = intent.getStringExtra("ltitle");
		String fromExtra = intent.getStringExtra("from");
		if (!TextUtils.isEmpty(fromExtra)) {
			from = fromExtra;
		}
		boolean b = intent.getBooleanExtra("isFromTopicList", false);
		if (b) {
			isFromTopicList = true;
		}
		// A serialized News object takes priority over the loose extras, and its fields replace
		// url, titles, summary and pdate.
		news = (News) intent.getSerializableExtra("news");
		if (news != null) {
			url = news.getU();
			shareTitle = news.getT();
			title = news.getT();
			shareSuggestion = news.getS();
			pdate = news.getP();
			news.setReadType(1);
		}

		// Wrapping happens after the news override, so it always works on the final URL. news.u is
		// then stripped of title, sn and _cv, which gives the key used for comments, favorites and
		// saved results.
		url = wrapUrl(url);

		if (news != null) {
			String u = news.getU();
			news.setU(removeTitleIfHas(u));
		}

		// initWebView must run before initView, because initView calls onTextSizeChanged, which
		// reads mWebView's settings.
		initWebView();
		initView();
		// 从缓存取数据
		webPageSrc = BaseUtil.getTopicPage(getApplicationContext(), url);
		new GetSpecificTopicPageTask(getApplicationContext(), url,
				onNetRequestListener).exe(new String[] {});
		loading_layout.setVisibility(View.VISIBLE);
		boolean b2 = SharePreferenceUtil
				.isNightmMode(getApplicationContext());
		// isNightMode starts false, so the overlay is only switched when the saved preference is
		// on.
		if (b2 != isNightMode) {
			isNightMode = b2;
			switchNightMode(isNightMode);
		}
		mWeiboUser = SharePreferenceUtil.getUserInfo4wb(getApplicationContext());
		mQihooUser = SharePreferenceUtil
				.getUserInfo4Qihoo(getApplicationContext());
	}

	/**
	 * Night mode here is only a visible overlay view; the page content itself is not re-rendered.
	 */
	private void switchNightMode(boolean isNightMode) {
		if (isNightMode) {// 夜间模式
			night_mode.setVisibility(View.VISIBLE);
		} else {
			night_mode.setVisibility(View.GONE);
		}
	}

	private void initView() {
		bottom = findViewById(R.id.bottom);
		night_mode = findViewById(R.id.night_mode);
		findViewById(R.id.left_btn_black).setOnClickListener(this);
		loading_layout = findViewById(R.id.loading_layout);
		// 加载中时拦截所有触摸事件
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
		cmt_cnt.setOnClickListener(this);
		initFavorStatusFromLocal();
		int size = SharePreferenceUtil.getTextSizeType(getApplicationContext());
		onTextSizeChanged(size);
		if (news != null) {
			String cmt_c = news.getCmt_cnt();
			// A missing or "0" count leaves the badge hidden, as laid out, with text "0".
			if (!TextUtils.isEmpty(cmt_c) && !"0".equals(cmt_c)) {
				cmt_cnt.setText(cmt_c);
				cmt_cnt.setVisibility(View.VISIBLE);
			} else {
				cmt_cnt.setText("0");
			}
			String nocmt = news.getNocmt();
			// nocmt "2" hides the whole bottom bar; nocmt "1" is checked elsewhere and only skips
			// loading comments.
			if ("2".equals(nocmt)) {
				bottom.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.share_text).setOnClickListener(this);
	}

	private View bottom;
	private View loading_layout;
	private View night_mode;
	private ImageButton more;
	private ImageButton reload;
	private PopupWindow morePopWindow;
	/**
	 * HTML from the cache, replaced by the network copy when one arrives.
	 */
	private String webPageSrc;
	/**
	 * Handles the page fetch. Fresh data wins. Otherwise the cached HTML is shown. With neither,
	 * the reload button appears after 300 ms. loadDataWithBaseURL with a null base URL renders the
	 * HTML as a string.
	 */
	private OnNetRequestListener<String> onNetRequestListener = new OnNetRequestListener<String>() {

		@Override
		public void onNetRequest(String data) {
			if (!TextUtils.isEmpty(data)) {
				loading_layout.setVisibility(View.GONE);
				webPageSrc = data;
				if (mWebView != null && !TextUtils.isEmpty(url)) {
					mWebView.loadDataWithBaseURL(null, webPageSrc, "text/html",
							"utf-8", null);
				}
			} else {
				// 本地有数据
				if (mWebView != null && !TextUtils.isEmpty(webPageSrc)) {
					loading_layout.setVisibility(View.GONE);
					mWebView.loadDataWithBaseURL(null, webPageSrc, "text/html",
							"utf-8", null);
				} else if (mWebView != null && !TextUtils.isEmpty(url)) {
					// 既没得到网络数据，也没有本地有的话就显示加载失败的界面
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							loading_layout.setVisibility(View.GONE);
							reload.setVisibility(View.VISIBLE);
						}
					}, 300);

				}
			}
		}
	};

	private ImageView btn_favor;
	private TextView shoucang_text;
	private boolean isFavored = false;

	private News news;
	/**
	 * Latest related-news result; it supplies the share summary, digg/bury state and relateClick
	 * lookups, and onPause saves it.
	 */
	private Result<NewsRelated> newsRelateds;
	
	/**
	 * Only the first FavorStatus counts: stat 1 means favored, and any other value means not
	 * favored. The new flag is written into news and returned as the activity result so the caller
	 * can refresh its list.
	 */
	private OnNetRequestListener<Result<NewsRelated>> onNetNewsRelatedRequestListener = new OnNetRequestListener<Result<NewsRelated>>() {

		@Override
		public void onNetRequest(Result<NewsRelated> data) {
			if (data != null) {
				NewsRelated db = data.getData();
				if (db != null) {
					ArrayList<FavorStatus> isCollected = db.getIsCollected();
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

					Intent i = new Intent();
					i.putExtra("news", news);
					setResult(Activity.RESULT_OK, i);

					newsRelateds = data;
				}
			}
		}
	};

	/**
	 * Badge showing the comment total; tapping it scrolls the page to its comments.
	 */
	private TextView cmt_cnt;

	/**
	 * On status 0 it updates the count and result, then renders the comments only when the "time"
	 * list is non-empty. Any other status or a null result falls back to the saved JSON for
	 * news.u, which is passed to the page unchanged and parsed into comments. This listener reads
	 * news directly, and it is only started from onPageFinished when news is not null.
	 */
	private OnNetRequestListener<Result<CommentResponse>> onNetCommentRequestListener = new OnNetRequestListener<Result<CommentResponse>>() {

		@Override
		public void onNetRequest(Result<CommentResponse> data) {
			if (data != null && data.getStatus() == 0) {
				CommentResponse db = data.getData();
				if (db != null) {
					ArrayList<Comment> time = db.getTime();
					String total = db.getTotal();
					if (!TextUtils.isEmpty(total)) {
						news.setCmt_cnt(total);
						Intent i = new Intent();
						i.putExtra("news", news);
						setResult(Activity.RESULT_OK, i);
					}

					if (!TextUtils.isEmpty(total) && !"0".equals(total)) {
						cmt_cnt.setText(total);
						cmt_cnt.setVisibility(View.VISIBLE);
					} else {
						cmt_cnt.setText("0");
					}
					if (time != null && time.size() != 0) {
						// 加载评论列表
						comments = data;
						Gson gson = new Gson();
						String json = gson.toJson(data);
						if (mWebView != null && !TextUtils.isEmpty(json)) {
							mWebView.loadUrl("javascript:NewsRender.comment("
									+ json + ")");
						}
					}
				}
			} else {
				String cJson = BaseUtil.getCommentStringResult(
						getApplicationContext(), news.getU());
				if (!TextUtils.isEmpty(cJson)) {
					// 加载评论列表
					Type type = new TypeToken<Result<CommentResponse>>() {
					}.getType();
					if (mWebView != null) {
						mWebView.loadUrl("javascript:NewsRender.comment("
								+ cJson + ")");
					}
					try {
						Gson gson = new Gson();
						Result<CommentResponse> commentResponse = gson
								.fromJson(cJson, type);
						comments = commentResponse;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Loads a further page of comments. The page receives the JSON for every non-null result, but
	 * the new items are appended to comments only on status 0 and only when the first page exists,
	 * so getCommentForId can find them.
	 */
	private OnNetRequestListener<Result<CommentResponse>> onNetMoreCommentRequestListener = new OnNetRequestListener<Result<CommentResponse>>() {

		@Override
		public void onNetRequest(Result<CommentResponse> data) {
			if (data != null) {
				Gson gson = new Gson();
				String json = gson.toJson(data);
				if (mWebView != null && !TextUtils.isEmpty(json)) {
					mWebView.loadUrl("javascript:NewsRender.cmt_load(" + json
							+ ")");
				}
				int status = data.getStatus();

				if (status == 0) {
					CommentResponse db = data.getData();
					if (db != null) {
						ArrayList<Comment> time = db.getTime();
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
	 * Comments known to the activity: the first page, appended pages and locally posted comments.
	 * Comment lookups and the onPause save use it.
	 */
	private Result<CommentResponse> comments;
	/**
	 * cid of the comment being answered; it is kept so a reply can continue after login.
	 */
	private String replyCid;

	private User mWeiboUser;
	private LoginUser mQihooUser;

	/**
	 * Reports the result of an add or remove. On success the icon is set to the opposite of the
	 * old state and isFavored is then flipped. On failure the icon is put back to the current
	 * state, and status 103 opens the login screen. Either way the final flag is returned to the
	 * caller.
	 */
	private OnNetRequestListener<Result<Object>> onNetOpFavorRequestListener = new OnNetRequestListener<Result<Object>>() {

		@Override
		public void onNetRequest(Result<Object> data) {
			if (data != null && data.getStatus() == 0) {
				if (isFavored) {
					setFavor(R.drawable.icon_foot_shocang);
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.favor_cancel_ok, true);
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

				if (data != null) {
					int status = data.getStatus();
					if (status == 103) {
						BaseUtil.goLoginActivity(SpecificTopicWebActivity.this);
					}
				}
			}

			String isC = "1";
			if (!isFavored) {
				isC = "0";
			}
			news.setIsCollected(isC);

			Intent i = new Intent();
			i.putExtra("news", news);
			setResult(Activity.RESULT_OK, i);
		}
	};
	private View send;
	private boolean isNightMode = false;
	/**
	 * Quoted text prefilled in a reply; cmt_add sets it before login or compose.
	 */
	private String replyComment = "";

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initWebView() {
		// Passes the app window manager into the WebView's internal config callback, and onDestroy
		// clears it with null.
		setConfigCallback((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));
		progressBar = (ProgressBar) findViewById(R.id.webpage_progressbar);
		progressBar.setMax(100);
		viewGroup = (ViewGroup) findViewById(R.id.container);
		mWebView = new MyWebView(this);
		// The WebView is created in code and added to the container, so onDestroy has to remove
		// and destroy it by hand.
		if (!Utils.hasHoneycomb()) {
			mWebView.setVerticalScrollBarEnabled(false);
		}
		if (Utils.hasGingerbread()) {
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		ViewGroup.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewGroup.addView(mWebView, params);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden 500 ms after reaching 100, so the full bar can still be seen
				// briefly.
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
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Only URLs containing ".jpg" or ".png" are handled; every other request goes to
				// the default loader.
				if (!TextUtils.isEmpty(url)
						&& (url.contains(".jpg") || url.contains(".png"))) {
					if (TextUtils.isEmpty(imgUrl)) {
						imgUrl = url;
					}
					// Below Honeycomb the image is not served from here, but its URL has already
					// been recorded.
					if (!Utils.hasHoneycomb()) {
						return super.shouldInterceptRequest(view, url);
					}
					// A copy saved on the SD card is served first. The WebView calls this method
					// off the UI thread, so the network read below does not block the screen.
					if (ImageToSdcard.isExist(url)) {
						InputStream inStream = ImageToSdcard
								.getBitmapStream(url);
						if (inStream != null) {
							return new WebResourceResponse("image/*", "",
									inStream);
						}
					} else {
						String newUrl = url;
						if (Utils.hasHoneycomb()) {
							// The .webp variant is requested, but the bytes are saved under the
							// original URL so the isExist check finds them next time.
							newUrl = url.replace(".jpg", ".webp");
						}
						byte[] data = HttpUtil.getImage(newUrl);
						if (data != null) {
							ImageToSdcard.saveFile(url, data);
							ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
									data);
							return new WebResourceResponse("image/*", "",
									byteArrayInputStream);
						}
					}
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					String decodedUrl = URLDecoder.decode(url, "utf8");
					if (!TextUtils.isEmpty(decodedUrl)
							&& decodedUrl.startsWith("qkw:")) {
						String kws = decodedUrl.substring(4);
						startActivity(new Intent(getApplicationContext(),
								MobileWebActivity.class)
								.putExtra("keywords", kws)
								.putExtra("from", "newsapp_keyword")
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				} catch (Exception e) {
					e.printStackTrace();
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
				progressBar.setVisibility(View.GONE);
				String title = null;
				if (news != null) {
					title = news.getT();
					String nocmt = news.getNocmt();
					if (!"1".equals(nocmt)) {
						new GetCommentTask(getApplicationContext(),
								news.getNid(), news.getU(), "0", "10",
								news.getN_t(), onNetCommentRequestListener)
								.exe(new Void[] {});
					}
					new RelatedNewsTask(getApplicationContext(), news.getNid(),
							news.getU(), news.getN_t(), 0,
							onNetNewsRelatedRequestListener).exe(new Void[] {});
				}

				new Recomment_NewsInfo_Task(getApplicationContext(), SpecificTopicWebActivity.this.url,
						"t", from, "topic", title).exe(new Void[] {});

			}
		});

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);

		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The page script reaches MyJavascriptInterface under the name "news360".
		mWebView.addJavascriptInterface(new MyJavascriptInterface(), "news360");
	}

	@Override
	protected void onResume() {
		// WebView timers apply to the whole process, so they are resumed here and paused in
		// onPause.
		mWebView.resumeTimers();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.pauseTimers();

		// The database update and the file writes run on a new thread, so pausing is not delayed.
		// The row is only updated when channelID is set, matched on u and channelID.
		if (news != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String channelID = news.getChannelID();
					if (channelID != null) {
						String[] columeNames = { "u", "channelID" };
						String[] columeValues = { news.getU(), channelID };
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clients are detached and the view is removed from its parent before destroy(); the field
		// is then nulled, and later callbacks check it.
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn_black) {
			onBackPressed();
		} else if (id == R.id.reload) {
			reload.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			new GetSpecificTopicPageTask(getApplicationContext(), url,
					onNetRequestListener).exe(new String[] {});
		} else if (id == R.id.ziti) {
			showMorePopWindow(v);
		} else if (id == R.id.lay_shoucang) {
			int nt = 0;
			if (news != null) {
				nt = news.getN_t();
			}
			if (isFavored) {
				new OperateFavorsTask(getApplicationContext(),
						getFavorIds(), 2, nt, onNetOpFavorRequestListener)
						.exe(new String[] {});
			} else {
				new OperateFavorsTask(getApplicationContext(),
						getFavorIds(), 1, nt, onNetOpFavorRequestListener)
						.exe(new String[] {});
			}
			morePopWindow.dismiss();
		} else if (id == R.id.share_text) {
			// 分享
			if (newsRelateds != null && newsRelateds.getData() != null) {
				shareSuggestion = newsRelateds.getData().getSummary();
			}
			if (shareWindow == null) {
				shareWindow = new SharePopupWindow(this, url, imgUrl,
						shareTitle, shareSuggestion);
			}
			shareWindow.show(v, 2);
		} else if (id == R.id.send) {
			// 评论
			if (mWeiboUser == null && mQihooUser == null) {
				// 没登录，去登录
				goLoginActivity();
				Toast.makeText(getApplicationContext(), R.string.denglu_tishi,
						Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", url),
						SEND_COMMENT_REQUESTCODE);
			}
		} else if (id == R.id.comment) {
			// 评论
			if (mWebView != null) {
				mWebView.loadUrl("javascript:NewsRender.cmt_scroll()");
			}
		} else if (id == R.id.xiao_zone) {
			// 小
			SharePreferenceUtil.saveTextSizeType(getApplicationContext(), 1);
			onTextSizeChanged(1);
			morePopWindow.dismiss();
		} else if (id == R.id.zhong_zone) {
			// 中
			SharePreferenceUtil.saveTextSizeType(getApplicationContext(), 2);
			onTextSizeChanged(2);
			morePopWindow.dismiss();
		} else if (id == R.id.da_zone) {
			// 大
			SharePreferenceUtil.saveTextSizeType(getApplicationContext(), 3);
			onTextSizeChanged(3);
			morePopWindow.dismiss();
		} else if (id == R.id.night_text) {
			// 夜间模式
			isNightMode = !isNightMode;
			SharePreferenceUtil.saveNightMode(getApplicationContext(),
					isNightMode);
			switchNightMode(isNightMode);
			morePopWindow.dismiss();
		} else if (id == R.id.cmt_cnt) {
			// 评论
			if (mWebView != null) {
				mWebView.loadUrl("javascript:NewsRender.cmt_scroll()");
			}
		}
	}

	private SharePopupWindow shareWindow;

	class MyJavascriptInterface {

		@JavascriptInterface
		public boolean isNightMode() {
			return false;
		}

		/**
		 * Images are turned off only on a mobile network while the 2G/3G no-image preference is
		 * on; on any other network this returns false.
		 */
		@JavascriptInterface
		public boolean noImageMode() {
			boolean isLoadImage = true;

			if (BaseUtil.isNetTypeMobile(getApplicationContext())) {
				isLoadImage = SharePreferenceUtil
						.is2G3GnoImage(getApplicationContext()) != true;
			}

			if (isLoadImage) {
				return false;
			}
			return true;
		}

		/**
		 * Lets the page replace the address used for sharing, comments, reload and recommendation;
		 * an empty value is ignored.
		 */
		@JavascriptInterface
		public void getShortURL(String urlStr) {
			if (!TextUtils.isEmpty(urlStr)) {
				url = urlStr;
			}
		}

		/**
		 * Links on the topic host open another topic screen with a wrapped URL. Any other
		 * non-empty link opens the news screen tagged "xiangguan". wrapUrl uses this activity's
		 * title fields, not the link title.
		 */
		@JavascriptInterface
		public void onClickLink(String url, String title) {
			Intent intent = null;
			if (!TextUtils.isEmpty(url)
					&& url.contains("http://mtjapi.news.so.com")) {
				intent = new Intent(getApplicationContext(),
						SpecificTopicWebActivity.class);
				News news = new News();
				news.setU(wrapUrl(url));
				news.setT(title);
				news.setS(title);
				intent.putExtra("news", news);
				intent.putExtra("isFromTopicList", isFromTopicList);
			} else if (!TextUtils.isEmpty(url)) {
				intent = new Intent(getApplicationContext(),
						News_Web_Activity.class);
				News news = new News();
				// 存入从页面得到的信息
				String value = title;
				if (!TextUtils.isEmpty(value)) {
					news.setT(value);
					news.setS(value);
				}
				value = url;
				if (!TextUtils.isEmpty(value)) {
					news.setU(value);
				}
				value = BaseUtil.getMCode(url);
				if (!TextUtils.isEmpty(value)) {
					news.setM(value);
				}

				intent.putExtra("from", "xiangguan");
				intent.putExtra("news", news);
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

		/**
		 * Parses the clicked item as JSON. Topic-host URLs open another topic screen, and the same
		 * JSON is parsed again as HotNews for date, subtitle and type. Anything else opens the
		 * news screen with whichever fields are non-empty. Malformed JSON leaves unitNews null,
		 * and nothing opens.
		 */
		@JavascriptInterface
		public void onClick(String json) {
			Gson gson = new Gson();
			TopicUnitNews unitNews = null;
			try {
				unitNews = gson.fromJson(json, TopicUnitNews.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (unitNews != null) {
				Intent intent = null;
				if (!TextUtils.isEmpty(unitNews.getUrl())
						&& unitNews.getUrl().contains(
								"http://mtjapi.news.so.com")) {
					intent = new Intent(getApplicationContext(),
							SpecificTopicWebActivity.class);
					News news = new News();
					news.setU(unitNews.getUrl());
					news.setT(unitNews.getTitle());
					HotNews hotNews = null;
					try {
						hotNews = gson.fromJson(json, HotNews.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (hotNews != null) {
						news.setP(hotNews.getUptime());
						news.setS(hotNews.getLtitle());
						news.setN_t(hotNews.getN_t());
						intent.putExtra("ltitle", hotNews.getLtitle());
					}
					intent.putExtra("isFromTopicList", isFromTopicList);
					intent.putExtra("news", news);
				} else {
					// News_Web_Activity
					intent = new Intent(getApplicationContext(),
							News_Web_Activity.class);
					News news = new News();
					// 存入从页面得到的信息
					String value = unitNews.getImgurl();
					if (!TextUtils.isEmpty(value)) {
						news.setI(value);
					}
					value = unitNews.getTitle();
					if (!TextUtils.isEmpty(value)) {
						news.setT(value);
					}
					value = unitNews.getSummary();
					if (!TextUtils.isEmpty(value)) {
						news.setS(value);
					}
					value = unitNews.getSrc();
					if (!TextUtils.isEmpty(value)) {
						news.setF(value);
					}
					value = unitNews.getPdate();
					if (!TextUtils.isEmpty(value)) {
						news.setP(value);
					}
					value = unitNews.getUrl();
					if (!TextUtils.isEmpty(value)) {
						news.setU(value);
					}
					value = unitNews.getM();
					if (!TextUtils.isEmpty(value)) {
						news.setM(value);
					}
					news.setN_t(unitNews.getN_t());

					value = unitNews.getUrl();
					// flag "1" also stores the URL as wurl.
					if ("1".equals(unitNews.getFlag())
							&& !TextUtils.isEmpty(value)) {
						news.setWurl(value);
					}

					intent.putExtra("from", "xiangguan");
					intent.putExtra("news", news);
				}
				startActivity(intent);
			}

		}

		/**
		 * Returns the screen width in density-independent pixels, so 1080 px at density 3 gives
		 * 360. The value stays 720 if density is 0.
		 */
		@JavascriptInterface
		public int getWidth() {
			int screenWidth = 720;
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int w = outMetrics.widthPixels;
			if (outMetrics.density != 0) {
				screenWidth = (int) (w / outMetrics.density);
				if (screenWidth < 0) {
					screenWidth = (int) (720.f / outMetrics.density);
				}
			}
			return screenWidth;
		}

		/**
		 * Opens the first related item whose URL equals the given one exactly; a null URL or
		 * missing related data opens nothing.
		 */
		@JavascriptInterface
		public void relateClick(String url) {
			if (newsRelateds != null) {
				NewsRelated newsRelated = newsRelateds.getData();
				if (newsRelated != null) {
					ArrayList<Related> relateds = newsRelated.getRelated();
					if (relateds != null) {
						for (Related related : relateds) {
							if (related != null) {
								String relatedUrl = related.getUrl();
								if (url != null && url.equals(relatedUrl)) {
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
									intent.putExtra("from", "xiangguan");
									intent.putExtra("news", news);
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
		 * A digg is only counted when dingType is 0. Then the local count is raised and the type
		 * is set to 1, so a second tap shows a toast and stops. If the related data or a number is
		 * missing, the exception is caught and printed and the support request is still sent.
		 */
		@JavascriptInterface
		public void digg() {
			if (news != null) {
				try {
					DingCai supp = newsRelateds.getData().getSupp();
					int ding = supp.getDingType();
					if (ding == 0) {
						String dig = news.getDigg();
						int d = Integer.valueOf(dig);
						d = d + 1;
						dig = String.valueOf(d);
						supp.setDigg(dig);
						supp.setDingType(1);
					} else {
						String content = "您已经顶过";
						if (ding == 2) {
							content = "您已经踩过";
						}
						Toast.makeText(getApplicationContext(), content,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new SupportTask(getApplicationContext(), news, "1")
						.exe(new Void[] {});
			}
		}

		/**
		 * Mirrors digg but sets dingType 2 and sends "2". Type 1 reports an earlier digg and type
		 * 2 an earlier bury.
		 */
		@JavascriptInterface
		public void bury() {
			if (news != null) {
				try {
					DingCai supp = newsRelateds.getData().getSupp();
					int cai = supp.getDingType();
					if (cai == 0) {
						String bury = news.getBury();
						int b = Integer.valueOf(bury);
						b = b + 1;
						bury = String.valueOf(b);
						supp.setBury(bury);
						supp.setDingType(2);
					} else {
						String content = "您已经顶过";
						if (cai == 2) {
							content = "您已经踩过";
						}
						Toast.makeText(getApplicationContext(), content,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new SupportTask(getApplicationContext(), news, "2")
						.exe(new Void[] {});
			}
		}

		/**
		 * pos is passed as the offset for the next page of 10, and results go to the more-comments
		 * listener.
		 */
		@JavascriptInterface
		public void more(String pos) {
			if (news != null) {
				String nocmt = news.getNocmt();
				if (!"1".equals(nocmt)) {
					new GetCommentTask(getApplicationContext(), news.getNid(),
							news.getU(), pos, "10", news.getN_t(),
							onNetMoreCommentRequestListener).exe(new Void[] {});
				}
			}
		}

		/**
		 * The local digg count and diggok flag change only after the server returns status 0. A
		 * non-numeric count is caught and left as it was.
		 */
		@JavascriptInterface
		public void cmt_digg(String id) {
			if (news != null) {
				final Comment comment = getCommentForId(id);
				if (comment != null) {
					String cid = comment.getCid();
					new DingCommentTask(getApplicationContext(), cid,
							new OnNetRequestListener<Result<Object>>() {

								@Override
								public void onNetRequest(Result<Object> data) {
									if (data != null && data.getStatus() == 0) {
										String digg = comment.getDigg();
										try {
											int d = Integer.valueOf(digg);
											d = d + 1;
											comment.setDigg(String.valueOf(d));
											comment.setDiggok(1);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}).exe(new Void[] {});
				}
			}
		}

		@JavascriptInterface
		public void cmt_add(String id) {
			if (news != null) {
				Comment comment = getCommentForId(id);
				String text = "";
				if (comment != null) {
					replyCid = comment.getCid();
					String name = comment.getName();
					String content = comment.getContent();
					// 去掉被转发的部分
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
				// Without a stored user, login runs first; LOGIN_BEFORE_REPLY then reopens compose
				// with the saved reply fields.
				if (mWeiboUser == null && mQihooUser == null) {
					// 没登录，去登录
					startActivityForResult(new Intent(getApplicationContext(),
							LoginListActivity.class), LOGIN_BEFORE_REPLY);
					Toast.makeText(getApplicationContext(),
							R.string.denglu_tishi, Toast.LENGTH_SHORT).show();
				} else {
					startActivityForResult(
							new Intent(getApplicationContext(),
									SendCommntActivity.class)
									.putExtra("news", news)
									.putExtra("shortUrl", url)
									.putExtra("replyCid", replyCid)
									.putExtra("text", replyComment),
							SEND_COMMENT_REQUESTCODE);
				}

			}
		}

		/**
		 * Searches the "time" list first and then "hot". A null "time" list returns null without
		 * checking "hot".
		 */
		private Comment getCommentForId(String id) {
			if (!TextUtils.isEmpty(id) && comments != null
					&& comments.getData() != null) {
				ArrayList<Comment> time = comments.getData().getTime();
				if (time == null) {
					return null;
				}
				for (Comment comment2 : time) {
					if (comment2 != null) {
						String cId = comment2.getCid();
						if (id.equals(cId)) {
							return comment2;
						}
					}
				}

				ArrayList<Comment> hot = comments.getData().getHot();
				if (hot == null) {
					return null;
				}
				for (Comment comment2 : hot) {
					if (comment2 != null) {
						String cId = comment2.getCid();
						if (id.equals(cId)) {
							return comment2;
						}
					}
				}
			}

			return null;
		}
	}

	private void goLoginActivity() {
		startActivityForResult(
				new Intent(getApplicationContext(), LoginListActivity.class),
				LOGIN_BEFORE_COMMENT);
	}

	/**
	 * If this is the only activity running in the top task, MainActivity is started before
	 * finishing, so going back lands on the main screen rather than leaving the app.
	 */
	@Override
	public void onBackPressed() {
		List<RunningTaskInfo> info = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningTasks(10);
		if (info != null && info.size() > 0) {
			RunningTaskInfo cinfo = info.get(0);
			int numActivities = cinfo.numRunning;
			if (numActivities <= 1) {
				startActivity(new Intent(this, MainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
		super.onBackPressed();
	}

	/**
	 * A second tap while the popup is showing closes it. Otherwise the popup is inflated again,
	 * and btn_favor and shoucang_text are rebound to the new views so setFavor updates them.
	 */
	private void showMorePopWindow(View baseView) {
		if (morePopWindow != null && morePopWindow.isShowing()) {
			morePopWindow.dismiss();
		} else {
			// 加载popupWindow的布局文件
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.more_popview, null);

			View mengban = view.findViewById(R.id.night_mode);
			// 设置收藏
			view.findViewById(R.id.lay_shoucang).setOnClickListener(this);
			btn_favor = (ImageView) view.findViewById(R.id.shoucang);
			shoucang_text = (TextView) view.findViewById(R.id.shoucang_text);
			if (isFavored) {
				setFavor(R.drawable.icon_foot_shoucang_down);
			} else {
				setFavor(R.drawable.icon_foot_shocang);
			}

			TextView night_text = (TextView) view.findViewById(R.id.night_text);
			night_text.setOnClickListener(this);
			if (isNightMode) {
				mengban.setVisibility(View.VISIBLE);
				Drawable sunIcon = getResources().getDrawable(
						R.drawable.icon_sun);
				sunIcon.setBounds(0, 0, sunIcon.getMinimumWidth(),
						sunIcon.getMinimumHeight());
				night_text.setCompoundDrawables(sunIcon, null, null, null);
				night_text.setText(R.string.pc_daymode);
			} else {
				mengban.setVisibility(View.INVISIBLE);
				night_text.setText(R.string.pc_nightmode);
			}
			// 设置字体切换事件
			View xiao = view.findViewById(R.id.xiao);
			view.findViewById(R.id.xiao_zone).setOnClickListener(this);
			View zhong = view.findViewById(R.id.zhong);
			view.findViewById(R.id.zhong_zone).setOnClickListener(this);
			View da = view.findViewById(R.id.da);
			view.findViewById(R.id.da_zone).setOnClickListener(this);

			int sizeType = SharePreferenceUtil
					.getTextSizeType(getApplicationContext());
			// Any saved type other than 1 or 3 highlights medium.
			switch (sizeType) {
			case 3:
				da.setSelected(true);
				break;
			case 1:
				xiao.setSelected(true);
				break;

			default:
				zhong.setSelected(true);
				break;
			}

			int h = view.getHeight();
			morePopWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 这里定义进入和退出动画
			morePopWindow.setAnimationStyle(R.style.PopDefaultAnim);
			// A background drawable is set together with outside-touch and focus, so a tap outside
			// or the back key can dismiss the popup.
			morePopWindow.setBackgroundDrawable(new BitmapDrawable());
			morePopWindow.setOutsideTouchable(true);
			morePopWindow.setFocusable(true);
			if (h <= 0) {
				h = baseView.getHeight();
			}
			float density = BaseUtil.getDensity(this);
			int offsetY = (int) (-h - 116 * density);
			morePopWindow.showAsDropDown(baseView, 0, 0);
		}
	}

	/**
	 * On Ice Cream Sandwich and later, 1, 2 and 3 map to text zoom 90, 100 and 110 percent; older
	 * versions use the SMALLER, NORMAL and LARGER steps. Other values leave the setting unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onTextSizeChanged(int sizeType) {
		WebSettings setting = mWebView.getSettings();
		if (Utils.hasICE_CREAM_SANDWICH()) {
			switch (sizeType) {
			case 1:
				setting.setTextZoom(90);
				break;
			case 3:
				setting.setTextZoom(110);
				break;
			case 2:
				setting.setTextZoom(100);
				break;
			}
		} else {
			switch (sizeType) {
			case 1:
				setting.setTextSize(TextSize.SMALLER);
				break;
			case 3:
				setting.setTextSize(TextSize.LARGER);
				break;
			case 2:
				setting.setTextSize(TextSize.NORMAL);
				break;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled login or compose does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SEND_COMMENT_REQUESTCODE:
				if (data != null) {
					Comment comment = (Comment) data
							.getSerializableExtra("data");
					if (comment != null) {
						// A posted comment starts not-diggable by the user. It is put first in the
						// local list, or a new status-0 list is built around it when none exists.
						comment.setDiggok(0);
						if (comments != null && comments.getData() != null
								&& comments.getData().getTime() != null) {
							comments.getData().getTime().add(0, comment);
						} else {
							comments = new Result<CommentResponse>();
							comments.setStatus(0);
							CommentResponse commentResponse = new CommentResponse();
							ArrayList<Comment> time = new ArrayList<Comment>();
							time.add(comment);
							commentResponse.setTime(time);
							comments.setData(commentResponse);
						}
						// Only the new comment is sent to the page, and the extra argument 1 goes
						// to NewsRender.cmt_load.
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

						// A missing or non-numeric count throws here and is caught, so the badge
						// and the result keep their old values.
						try {
							String cmt_c = news.getCmt_cnt();
							int c = Integer.valueOf(cmt_c);
							c = c + 1;
							cmt_c = String.valueOf(c);
							news.setCmt_cnt(cmt_c);
							cmt_cnt.setText(cmt_c);
							cmt_cnt.setVisibility(View.VISIBLE);

							Intent i = new Intent();
							i.putExtra("news", news);
							setResult(Activity.RESULT_OK, i);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The scroll waits 500 ms so the page can insert the new comment first.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (mWebView != null) {
									mWebView.loadUrl("javascript:NewsRender.cmt_scroll()");
								}
							}
						}, 500);
					}

				}
				break;
			// Login results are not checked; the stored users are reread and compose opens in both
			// cases.
			case LOGIN_BEFORE_COMMENT:
				mWeiboUser = SharePreferenceUtil
						.getUserInfo4wb(getApplicationContext());
				mQihooUser = SharePreferenceUtil
						.getUserInfo4Qihoo(getApplicationContext());
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", url),
						SEND_COMMENT_REQUESTCODE);
				break;
			case LOGIN_BEFORE_REPLY:
				mWeiboUser = SharePreferenceUtil
						.getUserInfo4wb(getApplicationContext());
				mQihooUser = SharePreferenceUtil
						.getUserInfo4Qihoo(getApplicationContext());
				startActivityForResult(
						new Intent(getApplicationContext(),
								SendCommntActivity.class).putExtra("news", news)
								.putExtra("shortUrl", url)
								.putExtra("replyCid", replyCid)
								.putExtra("text", replyComment),
						SEND_COMMENT_REQUESTCODE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Follows private WebView fields by reflection, from mWebViewCore to mBrowserFrame to the
	 * static sConfigCallback, and sets its mWindowManager. If the callback is null it stops. If
	 * any field is missing, the exception is printed and nothing changes.
	 */
	@SuppressWarnings("rawtypes")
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
