/*
 * Builds and shows the share panel for one piece of news or web content, then sends the chosen
 * share to Sina Weibo, WeChat (a chat or the timeline) or another installed app. Each constructor
 * fills the shared URL, title, subtitle and image fields, and builds an adapter that starts with
 * the Weibo and WeChat entries. The first show() inflates the panel and fetches the other share
 * apps on a worker thread; mHandler then appends them to that adapter. A tap in the grid dismisses
 * the panel, records the share for news items, and sends the text and thumbnail to the target
 * chosen by position.
 */
package com.qihoo360.news.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.activity.wxapi.WxUtil;
import com.qihoo360.news.adpter.ShareCustomAdapter;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.imageUtils.OptionsManager;
import com.qihoo360.news.model.AppInfo;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsContent;
import com.qihoo360.news.model.NewsDetail;
import com.qihoo360.news.model.WeiboResult;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.PostShareTagTask;
import com.qihoo360.news.task.ShareToSinaWeiboTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.MyLog;
import com.qihoo360.news.utils.ShareHelper;
import com.qihoo360.news.utils.ToastHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SharePopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TITLE_LEFT = "【";
	public static final String TITLE_RIGHT = "】";
	public static final String DOWNLOAD_URL = "";
	public static final String DOWNLOAD = "";
	public static final String SHARE_MORE_TITLE = "360新闻分享";
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int SHARE_BACK = 10;

	/**
	 * 1 selects the caller-supplied bitmap shareBm as the image and drops the "shared from" suffix
	 * from the text; any other value uses the cached or local image for mImgUrl.
	 */
	private int shareType = 0;// wap:0 click share:1, 夜间分享上传本地图片

	private PopupWindow mShareWindow;
	private Activity activity;

	/** 新浪微博分享api */
	private IWeiboShareAPI weiboAPI;
	/** 新浪微博微博授权登录使用的api */
	private WeiboAuth mWeibo;
	private SsoHandler mSsoHandler;

	/** 微信api */
	private IWXAPI wxAPI;
	private String WX_APP_ID = WxUtil.getWxAppId();

	private String mShareUrl;// 分享的跳转链接，优先选择短连接
	private String mTitle;// 分享标题，也是微博，微信分享标题
	private String mSuggestion;// 微博，微信分享副标题
	private String mImgUrl;// 分享图片地址，缓存中没有图片时默认使用ic_launcher
	private Bitmap shareBm;// 夜间模式分享本地图片

	private News news;// 分享的新闻实体

	private DialogView dialogView;

	private GridView gridViewApps;
	private ShareCustomAdapter shareAdapter;

	private ArrayList<AppInfo> appInfos;

	private View popView;
	private View share;

	private View night_mode;// 夜间模式

	/**
	 * Chooses which container show(), readyToShow() and dissMissDialog() use: DialogView when
	 * true, PopupWindow when false. It starts true and nothing here reassigns it.
	 */
	private boolean DIALOG = true;
	private boolean isNightMode = false;

	// 生成更多分享app图标的对象
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The "more" entry is appended after the fetched apps, so it always ends the grid. If
			// no adapter exists, the list is dropped.
			ArrayList<AppInfo> apps_list = (ArrayList<AppInfo>) msg.obj;
			if (shareAdapter != null) {
				shareAdapter.notifyDataSetChanged();
				apps_list.add(getLastAppInfo(activity));
				shareAdapter.addData(apps_list);
			}
		}
	};

	/** click share for night mode */
	public SharePopupWindow(Activity activity, int shareType, String title, String shareUrl, Bitmap bm) {
		// The news argument to init is null here, so the title and URL passed in are kept and
		// mSuggestion ends up "". mImgUrl stays null, which later makes the image lookup fall back
		// to the launcher icon unless shareBm is set.
		this.activity = activity;
		this.shareType = shareType;
		mTitle = title;
		mShareUrl = shareUrl;
		shareBm = bm;
		init(activity, null);
	}

	/** news detail share */
	public SharePopupWindow(Activity activity, News splitNews, NewsDetail detail) {
		this.activity = activity;
		// Prefers the short URL and falls back to the wap URL. If both are null, init() takes the
		// URL from the news item.
		if (detail != null) {
			mShareUrl = detail.getShorturl();
			if (mShareUrl == null)
				mShareUrl = detail.getWapurl();
		}
		mImgUrl = getImgUrlFromContent(detail);
		init(activity, splitNews);
	}

	/** news list share */
	public SharePopupWindow(Activity activity, News news, String shareUrl, String imgUrl) {
		this.activity = activity;
		mShareUrl = shareUrl;
		mImgUrl = imgUrl;
		init(activity, news);
	}

	/** web share */
	public SharePopupWindow(Activity activity, String url, String img, String title, String suggest) {
		// Does not call init(), so news stays null and recordShare() does nothing for web shares;
		// the null handling is repeated inline instead.
		this.activity = activity;

		initAppInfo(activity);
		shareAdapter = new ShareCustomAdapter(activity, appInfos);

		if (url == null) {
			mShareUrl = "";
		} else {
			mShareUrl = url;
		}
		if (title == null) {
			mTitle = "";
		} else {
			mTitle = title;
		}
		// A literal "null" string is treated like a missing subtitle.
		if (suggest == null || "null".equals(suggest)) {
			mSuggestion = "";
		} else {
			mSuggestion = suggest;
		}
		if (img == null) {
			mImgUrl = "";
		} else {
			mImgUrl = img;
		}
	}

	/**
	 * Constructors set mShareUrl before calling this, so the news URL is only used when that value
	 * is empty. Title and subtitle from the news item overwrite earlier values, and after this
	 * none of the three fields is null.
	 */
	private void init(Activity activity, News news) {
		this.news = news;

		initAppInfo(activity);
		shareAdapter = new ShareCustomAdapter(activity, appInfos);

		if ((TextUtils.isEmpty(mShareUrl)) && news != null) {
			mShareUrl = news.getU();
		}
		if (news != null) {
			mTitle = news.getT();
			mSuggestion = news.getS();
		}

		if (mShareUrl == null)
			mShareUrl = "";
		if (mTitle == null)
			mTitle = "";
		if (mSuggestion == null || "null".equals(mSuggestion))
			mSuggestion = "";
	}

	/**
	 * Order matters: Weibo, then WeChat chat, then WeChat timeline. onItemClick maps positions on
	 * that order, and each pair of entries exists only when its key or app id is configured. With
	 * a null activity the list stays null.
	 */
	private void initAppInfo(Activity activity) {
		if (activity != null) {
			appInfos = new ArrayList<AppInfo>();
			if (WbUtil.hasWbAppKey()) {
				AppInfo app = new AppInfo();
				String appName = activity.getResources().getString(R.string.share_weibo);
				app.setAppIcon(activity.getResources().getDrawable(R.drawable.icon_fenxiang_weibo));
				app.setAppName(appName);
				appInfos.add(app);
			}

			if (WxUtil.hasWxAppId()) {
				AppInfo wx = new AppInfo();
				AppInfo wxCircle = new AppInfo();

				String appName = activity.getResources().getString(R.string.share_weixin);
				wx.setAppIcon(activity.getResources().getDrawable(R.drawable.icon_fenxiang_weixin));
				wx.setAppName(appName);

				appName = activity.getResources().getString(R.string.share_circle);
				wxCircle.setAppIcon(activity.getResources().getDrawable(R.drawable.icon_fenxiang_pengyouquan));
				wxCircle.setAppName(appName);

				appInfos.add(wx);
				appInfos.add(wxCircle);
			}
		}
	}

	private AppInfo getLastAppInfo(Activity activity) {
		AppInfo app = new AppInfo();
		String appName = activity.getResources().getString(R.string.share_more);
		app.setAppIcon(activity.getResources().getDrawable(R.drawable.icon_fenxiang_more));
		app.setAppName(appName);
		return app;
	}

	/**
	 * Returns the value of the first content block of type "img" that has a non-empty value.
	 * Otherwise it returns "", which the image lookups treat as "no image".
	 */
	private String getImgUrlFromContent(NewsDetail detail) {
		String imgUrl = "";
		if (detail != null) {
			ArrayList<NewsContent> content = detail.getContent();
			if (content != null && content.size() > 0) {
				for (NewsContent nContent : content) {
					if (nContent.getType() != null && "img".equals(nContent.getType())) {
						if (!TextUtils.isEmpty(nContent.getValue())) {
							imgUrl = nContent.getValue();
							break;
						}
					}
				}
			}
		}
		return imgUrl;
	}

	/** 分享弹出框的显示 */
	public void show(View clicker, int position) {
		// The night-mode preference is re-read on every show, so the overlay follows setting
		// changes between shows even though the views are built once.
		isNightMode = SharePreferenceUtil.isNightmMode(activity);

		// Builds the views and the app list only once per container. Later calls only re-show it,
		// so the worker thread and the "more" entry are not added again.
		if ((!DIALOG && mShareWindow == null) || (DIALOG && dialogView == null)) {
			popView = LayoutInflater.from(activity).inflate(R.layout.share_popwindow, null);
			gridViewApps = (GridView) popView.findViewById(R.id.gv_apps);
			gridViewApps.setOnItemClickListener(this);
			gridViewApps.setAdapter(shareAdapter);

			night_mode = popView.findViewById(R.id.night_mode);
			// 获取所有可用于分享的应用
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<AppInfo> apps = (ArrayList<AppInfo>) ShareHelper.getShareAppList(activity);
					Message msg = new Message();
					msg.obj = apps;
					mHandler.sendMessage(msg);
				}
			}).start();
			share = popView.findViewById(R.id.share);
			share.setOnClickListener(this);

			readyToShow();
		}
		// The adapter is always set to day style; night mode is shown only by the night_mode
		// overlay view.
		shareAdapter.setNightMode(false);
		showDialog(clicker);
	}

	private void showDialog(View clicker) {
		if (!DIALOG) {
			mShareWindow.showAtLocation(clicker, Gravity.BOTTOM, 0, 0);
		} else {
			dialogView.showDialog();
			if (isNightMode) {
				night_mode.setVisibility(View.VISIBLE);
			} else {
				night_mode.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void readyToShow() {
		if (!DIALOG) {
			mShareWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mShareWindow.setFocusable(true);
			mShareWindow.setOutsideTouchable(true);
			mShareWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			dialogView = new DialogView(activity, popView);
		}
	}

	/**
	 * On the PopupWindow path, mShareWindow exists only after show() has run readyToShow();
	 * dialogView has the same precondition on the dialog path.
	 */
	private void dissMissDialog() {
		if (!DIALOG) {
			if (mShareWindow.isShowing()) {
				mShareWindow.dismiss();
			}
		} else {
			dialogView.disMissDialog();
		}
	}

	/**
	 * Also unregisters the WeChat API, but only if a WeChat share created it.
	 */
	public void dismissWindow() {
		dissMissDialog();
		if (wxAPI != null)
			wxAPI.unregisterApp();
	}

	@Override
	public void onClick(View v) {
		dismissWindow();
	}

	/** 返回本地缓存或者默认启动图 */
	private Bitmap getBitmapFromLocalFile(String key) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(key)) {
			bitmap = ImageToSdcard.getBitmap(key, 0);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher, options);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher, options);
		}
		return bitmap;
	}

	/** 返回内存缓存 */
	private Bitmap getBitmapFromMemCache(String key) {
		BitmapDrawable bitmapDrawable = null;
		if (!TextUtils.isEmpty(key)) {
			bitmapDrawable = ImageLoad.getInstence().getBitmapFromCache(key + "0");
		}
		if (bitmapDrawable != null) {
			Bitmap bm = bitmapDrawable.getBitmap();
			if (bm != null && !bm.isRecycled()) {
				return bitmapDrawable.getBitmap();
			}
		}
		return null;
	}

	/**
	 * Converts to bytes and re-decodes with options derived from the bytes and imageWHType, giving
	 * the thumbnail; the isRecycle flag is passed through to the conversion. Callers pass true
	 * only for the locally decoded bitmap, never for shareBm or a memory-cache bitmap.
	 */
	private Bitmap shrinkBitmap(Bitmap bmp, int imageWHType, boolean isRecycle) {
		byte[] bytes = BaseUtil.bmpToByteArray(bmp, isRecycle);
		BitmapFactory.Options options = OptionsManager.getBitmapOptions(bytes, imageWHType);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return bitmap;
	}

	/** 分享到新浪微博 */
	private void share2weibo() {
		// When the Weibo client is missing, the share goes through the web API: a status post
		// signed with the stored token, or, if no valid token is stored, an SSO authorization
		// first, after which AuthDialogListener posts. When the client is present, the SDK request
		// goes to the app.
		weiboAPI = WeiboShareSDK.createWeiboAPI(activity, WbUtil.getWbAppKey(), false);
		if (weiboAPI.isWeiboAppInstalled()) {
			weiboAPI.registerApp();
		}
		// Example: a title T and url U give "【T】 U （分享自<app name>）。", and with shareType 1 just
		// "【T】 U".
		String content = TITLE_LEFT + mTitle + TITLE_RIGHT + " " + mShareUrl + " " + getNewsFrom();
		if (shareType == 1)
			content = TITLE_LEFT + mTitle + TITLE_RIGHT + " " + mShareUrl;
		if (!weiboAPI.isWeiboAppInstalled()) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("status", content));
			Oauth2AccessToken tokenInfo = SharePreferenceUtil.getAccessToken4wb(activity);
			if (tokenInfo == null || !tokenInfo.isSessionValid()) {
				// 授权
				if (mWeibo == null) {
					mWeibo = new WeiboAuth(activity, WbUtil.getWbAppKey(), "https://api.weibo.com/oauth2/default.html",
							"all");
				}
				if (mSsoHandler == null)
					mSsoHandler = new SsoHandler(activity, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener(params), null);
			} else {
				params.add(new BasicNameValuePair("access_token", tokenInfo.getToken()));
				// 分享
				ShareToSinaWeiboTask shareTask = new ShareToSinaWeiboTask(params, onShareWeiboRequestListener);
				shareTask.exe();
			}
			return;
		}
		// 客户端支持多消息时分享图文，否则分享网页
		if (weiboAPI.getWeiboAppSupportAPI() >= 10351) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			ImageObject imageObject = new ImageObject();
			imageObject.identify = Utility.generateGUID();

			// 设置要分享的图片
			Bitmap bm = null;
			if (shareType == 1 && shareBm != null) {
				bm = shareBm;
			} else {
				bm = getBitmapFromMemCache(mImgUrl);
			}
			Bitmap thumb = null;
			if (bm == null || bm.isRecycled()) {
				bm = getBitmapFromLocalFile(mImgUrl);
				imageObject.setImageObject(bm);
				thumb = shrinkBitmap(bm, 1, true);
			} else {
				imageObject.setImageObject(bm);
				thumb = shrinkBitmap(bm, 1, false);
			}
			imageObject.thumbData = BaseUtil.bmpToByteArray(thumb, true);

			weiboMessage.imageObject = imageObject;

			// 设置要分享的文字
			TextObject textObject = new TextObject();
			textObject.text = content;
			weiboMessage.textObject = textObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id for the request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			weiboAPI.sendRequest(request);
		} else {
			WeiboMessage weiboMessage = new WeiboMessage();
			WebpageObject webpageObject = new WebpageObject();
			webpageObject.identify = Utility.generateGUID();
			webpageObject.title = TITLE_LEFT + mTitle + TITLE_RIGHT;
			webpageObject.description = mSuggestion;

			// 设置要分享的图片
			Bitmap bm = null;
			if (shareType == 1 && shareBm != null) {
				bm = shareBm;
			} else {
				bm = getBitmapFromMemCache(mImgUrl);
			}
			Bitmap thumb = null;
			if (bm == null || bm.isRecycled()) {
				bm = getBitmapFromLocalFile(mImgUrl);
				thumb = shrinkBitmap(bm, 1, true);
			} else {
				thumb = shrinkBitmap(bm, 1, false);
			}
			webpageObject.thumbData = BaseUtil.bmpToByteArray(thumb, true);

			webpageObject.actionUrl = mShareUrl;
			// 默认文字 设置要分享的文字
			webpageObject.defaultText = getNewsFrom();
			// For shareType 1 the card's default text is the URL itself rather than the "shared
			// from" suffix.
			if (shareType == 1) {
				webpageObject.defaultText = mShareUrl;
			}
			weiboMessage.mediaObject = webpageObject;
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			weiboAPI.sendRequest(request);
		}
	}

	/** 分享到微信 */
	private void share2weixin(boolean isTimelineCb) {
		// The WeChat API is kept in a field so dismissWindow() can unregister it later.
		wxAPI = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
		if (wxAPI.isWXAppInstalled()) {
			wxAPI.registerApp(WX_APP_ID);
		}
		if (!wxAPI.isWXAppInstalled()) {
			// 提醒用户没有安装微信
			ToastHelper.getInstance(activity).toast(R.string.share_weixin_uninstalled);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = TITLE_LEFT + mTitle + TITLE_RIGHT;
		msg.description = mSuggestion;

		// 设置要分享的图片
		Bitmap bm = null;
		if (shareType == 1 && shareBm != null) {
			bm = shareBm;
		} else {
			bm = getBitmapFromMemCache(mImgUrl);
		}
		Bitmap thumb = null;
		if (bm == null || bm.isRecycled()) {
			bm = getBitmapFromLocalFile(mImgUrl);
			thumb = shrinkBitmap(bm, 2, true);
		} else {
			thumb = shrinkBitmap(bm, 2, false);
		}
		msg.thumbData = BaseUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current time in milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// SendMessageToWX.Req.WXSceneSession : 分享到微信好友 WXSceneTimeline : 分享到微信朋友圈
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxAPI.sendReq(req);
	}

	/**
	 * Wraps the app name in the full-width brackets and stop that close the share text. An empty
	 * app name leaves only the brackets.
	 */
	private String getNewsFrom() {
		String newsFrom = "（分享自";
		String appNameString = activity.getResources().getString(R.string.app_name);
		if (!TextUtils.isEmpty(appNameString)) {
			newsFrom += appNameString;
		}
		return newsFrom += "）。";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dissMissDialog();
		// 对应的分享key不存在时，顺延到下一项处理
		switch (WbUtil.hasWbAppKey() ? position : position + 1) {
		case 0:
			if (WbUtil.hasWbAppKey()) {
				recordShare(news); // 记录分享tag
				share2weibo();
				break;
			}
		case 1:
			if (WxUtil.hasWxAppId()) {
				recordShare(news);// 记录分享tag
				share2weixin(false);
				break;
			}
		case 2:
			if (WxUtil.hasWxAppId()) {
				recordShare(news);// 记录分享tag
				share2weixin(true);
				break;
			}
		default:
			AppInfo info = (AppInfo) shareAdapter.getItem(position);
			String appName = TITLE_LEFT + mTitle + TITLE_RIGHT + " " + mShareUrl + " " + getNewsFrom();
			if (shareType == 1)
				appName = TITLE_LEFT + mTitle + TITLE_RIGHT + " " + mShareUrl;
			// An entry without a package name, such as the "more" item, opens the system share
			// chooser. Other entries get an ACTION_SEND intent sent straight to that app's
			// launcher class.
			if (TextUtils.isEmpty(info.getAppPkgName())) {
				ShareHelper
						.startSystemShareActivity(activity, activity.getResources().getString(R.string.share_more),
								appName);
			} else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setComponent(new ComponentName(info.getAppPkgName(), info.getAppLauncherClassName()));
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, appName);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				recordShare(news);// 记录分享tag
				// Uses the SHARE_BACK request code, so the hosting activity receives the result in
				// its own onActivityResult.
				activity.startActivityForResult(shareIntent, SHARE_BACK);
			}
			break;
		}
	}

	/** 微博网页分享结果回调 */
	private UriUtil.OnNetRequestListener<WeiboResult> onShareWeiboRequestListener = new UriUtil.OnNetRequestListener<WeiboResult>() {

		@Override
		public void onNetRequest(WeiboResult res) {
			// A null result from the web share task means failure; any non-null result is logged
			// and reported as success.
			if (res != null) {
				MyLog.e(res.toString());
				ToastHelper.getInstance(activity).toast(R.string.share_ok, true);
			} else {
				ToastHelper.getInstance(activity).toast(R.string.share_err, true);
			}
		}
	};

	/** 记录分享tag */
	private void recordShare(News news) {
		if (news == null)
			return;
		long instime = System.currentTimeMillis();
		news.setTimeOder(instime);
		news.setP(BaseUtil.formatToFormatTime(instime));
		news.setChannelID("share");
		PostShareTagTask task = new PostShareTagTask(activity, news);
		task.exe();

		// 后台线程写入数据库
		new Thread() {
			@Override
			public void run() {
				try {
					NewsDao<News> newsDao = new NewsDao<News>(activity);
					newsDao.insert(news);
				} catch (Exception e) {
				}
			}
		}.start();

	}

	/** 网页授权回调 */
	class AuthDialogListener implements WeiboAuthListener {
		ArrayList<NameValuePair> params;

		public AuthDialogListener(ArrayList<NameValuePair> params) {
			this.params = params;
		}

		@Override
		public void onComplete(Bundle values) {
			// The token is saved and the post sent only when the returned session is valid. An
			// invalid token gives no post and no message.
			Oauth2AccessToken tokenInfo = Oauth2AccessToken.parseAccessToken(values);
			if (tokenInfo != null && tokenInfo.isSessionValid()) {
				SharePreferenceUtil.saveAccessToken4wb(activity, tokenInfo.getToken(), tokenInfo.getExpiresTime(),
						tokenInfo.getUid());
				ToastHelper.getInstance(activity).toast(R.string.login_ok);
				if (params != null) {
					params.add(new BasicNameValuePair("access_token", tokenInfo.getToken()));
				}
				// 分享
				ShareToSinaWeiboTask shareTask = new ShareToSinaWeiboTask(params, onShareWeiboRequestListener);
				shareTask.exe();
			}
		}

		@Override
		public void onCancel() {
			ToastHelper.getInstance(activity).toast(R.string.login_cancel);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastHelper.getInstance(activity).toast(R.string.login_err);
		}
	}
}
