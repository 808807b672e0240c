/*
 * Shows the news list of one subscription passed in the intent under "sub". The list has a header
 * with the subscription's name, summary and logo, and it supports pull-to-refresh for the first
 * page and loading more when scrolled to the bottom. refresh() starts a GetSpecificSubscribeTask
 * at position 0, and onNetTopRequestListener replaces the adapter's data with the result. Bottom
 * loads send the stored pos and append through onNetBottomRequestListener, while pos, isMoreAble
 * and isSubed carry the paging and subscription state between these callbacks. The subscribe
 * button may first check a Weibo token, then changes its icon at once, and onNetOpSubListener
 * keeps or reverts that change. A result for request code 9 replaces an edited item and rewrites
 * the cached list.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.adpter.SubscribeNewsAdapter;
import com.qihoo360.news.fragment.SubscribeFragment;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.SpecficSubscrbe;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetSpecificSubscribeTask;
import com.qihoo360.news.task.OperateSubscribeTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PullRefreshView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class SpecificSubActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	private ListView news_listview;
	private SubscribeNewsAdapter subAdapter;
	private View header;
	private View footer;
	private TextView loading_text;
	private View nodata;
	
	private TextView tvSubName;
	private TextView tvSubSummary;
	private ImageView ivSubLogo;
	private View reload;
	private ImageButton btnBack;
	private ImageButton btnSub;
	/**
	 * Paging cursor: the pos of the last loaded item, parsed as an int. refresh() resets it to 0,
	 * and the next bottom load starts from it.
	 */
	private int pos = 0;
	
	private View titlebar;
	
	private PullRefreshView pull_refresh_view;
	private View loading_view;
	private Subscribe sub;
	/**
	 * Current subscription state. It starts from the intent's isSub and is updated by server
	 * replies, and it decides both the action sent by operateSubscribe and the button icon.
	 */
	private boolean isSubed = false;
	private static final int DEFAULT_REQUEST_SIZE = 10;
	/**
	 * Page size. A page shorter than this marks the end of the list.
	 */
	private int reqSize = DEFAULT_REQUEST_SIZE;
	
	private ImageLoad imageLoad = ImageLoad.getInstence();
	
	/**
	 * Gate for bottom loading. It is cleared as soon as a bottom request starts and set again only
	 * when a full page arrives.
	 */
	private boolean isMoreAble = true;
	
	
	//----------------- 微博登录鉴权  ---------------
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeibo;
	
	/**
	 * Handles first-page results. It delays the work by 250 ms through a new Handler, then
	 * replaces the adapter's data with the new list.
	 */
	private UriUtil.OnNetRequestListener<Result<SpecficSubscrbe>> onNetTopRequestListener = new UriUtil.OnNetRequestListener<Result<SpecficSubscrbe>>() {
		@Override
		public void onNetRequest(final Result<SpecficSubscrbe> res) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The refresh indicator and loading view are stopped before the status is
					// checked, so success and failure both clear them.
					pull_refresh_view.completeRefresh();
					loading_view.setVisibility(View.GONE);
					if (res != null && res.getStatus() == 0) {
						ArrayList<News> list = null;
						try {
							if (res.getData() != null) {
								list = res.getData().getList();
								// Only a value of 1 changes the state; any other value leaves
								// isSubed as it was, so this path never clears it.
								if (res.getData().getIsSubed() == 1) {
									isSubed = true;
									if (isSubed) {
										btnSub.setImageResource(R.drawable.sub_cancel);
									} else {
										btnSub.setImageResource(R.drawable.sub_subscribe);
									}
								}
							}
							if (list != null && list.size() > 0) {
								header.setVisibility(View.VISIBLE);
								// With reqSize 10, a page of 7 items sets isMoreAble false and
								// stops paging; a page of 10 keeps it true.
								if (reqSize > list.size()) {
									isMoreAble = false;
								} else {
									isMoreAble = true;
								}
								subAdapter.setData(list);
								subAdapter.notifyDataSetChanged();
								// A non-numeric pos throws NumberFormatException, which is caught
								// below; the new list stays shown but pos keeps its old value.
								pos = Integer.valueOf(list.get(list.size() - 1).getPos());
								nodata.setVisibility(View.GONE);
							} else {
								// An absent or empty list clears the adapter and shows the no-data
								// view instead of the header.
								header.setVisibility(View.INVISIBLE);
								subAdapter.setData(null);
								subAdapter.notifyDataSetChanged();
								nodata.setVisibility(View.VISIBLE);
							}
							
							//保存刷新时间
							if (sub != null && (!TextUtils.isEmpty(sub.getDomain()))) {
								SharePreferenceUtil.saveRefreshTime(getApplicationContext(), System.currentTimeMillis(), CHANNEL_SUB + sub.getDomain());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// On a failed request, the cached result for this domain is used, but its
						// list is shown only when the cache records isSubed as 1.
						ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
						if (sub != null) {
							SpecficSubscrbe specific = BaseUtil.getSubscribeNewsResult(getApplicationContext(), sub.getDomain());
							if (specific != null) {
								if (specific.getIsSubed() == 1) {
									isSubed = true;
									subAdapter.setData(specific.getList());
									subAdapter.notifyDataSetChanged();
								}
							}
						}
						// The reload view appears only when the adapter is still empty after the
						// fallback.
						nodata.setVisibility(View.GONE);
						int c = subAdapter.getCount();
						if (c == 0) {
							reload.setVisibility(View.VISIBLE);
							header.setVisibility(View.INVISIBLE);
						} else {
							header.setVisibility(View.VISIBLE);
						}
					}
				}
			}, 250L);
		}
	};
	
	
	/**
	 * Handles next-page results without delay and appends them with addData. An empty page leaves
	 * isMoreAble false, as it was set when the request started.
	 */
	private UriUtil.OnNetRequestListener<Result<SpecficSubscrbe>> onNetBottomRequestListener = new UriUtil.OnNetRequestListener<Result<SpecficSubscrbe>>() {
		@Override
		public void onNetRequest(final Result<SpecficSubscrbe> res) {
			loading_view.setVisibility(View.GONE);
			if (res != null && res.getStatus() == 0) {
				try {
					ArrayList<News> list = null;
					if (res.getData() != null) {
						list = res.getData().getList();
						if (res.getData().getIsSubed() == 1) {
							isSubed = true;
							if (isSubed) {
								btnSub.setImageResource(R.drawable.sub_cancel);
							} else {
								btnSub.setImageResource(R.drawable.sub_subscribe);
							}
						}
					}
					if (list != null && list.size() > 0) {
						if (reqSize > list.size()) {
							isMoreAble = false;
						} else {
							isMoreAble = true;
						}
						subAdapter.addData(list);
						subAdapter.notifyDataSetChanged();
						pos = Integer.valueOf(list.get(list.size() - 1).getPos());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
			}
			// The footer is hidden whatever the outcome, success, empty page or error.
			footer.setVisibility(View.GONE);
		}
	};
	public static final String CHANNEL_SUB = "sub_";
	
	/**
	 * isSubed still holds the state from before the operation here. On success, the branch for the
	 * old state updates the local subscribed list and isSubed is flipped afterwards.
	 */
	private UriUtil.OnNetRequestListener<Result<ArrayList<News>>> onNetOpSubListener = new UriUtil.OnNetRequestListener<Result<ArrayList<News>>>() {

		@Override
		public void onNetRequest(final Result<ArrayList<News>> res) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (res != null && res.getStatus() == 0) {
						if (isSubed) {
							// An empty isSub marks the subscription as not subscribed; the domain
							// is stored when subscribing.
							sub.setIsSub("");
							btnSub.setImageResource(R.drawable.sub_subscribe);
							BaseUtil.removeFromMySubscribed(getApplicationContext(), sub.getDomain());
							ToastHelper.getInstance(SpecificSubActivity.this).toast(R.string.sub_cancel);
						} else {
							sub.setIsSub(sub.getDomain());
							btnSub.setImageResource(R.drawable.sub_cancel);
							String title = "";
							String time = "";
							// The title and time of the response's first item go into the stored
							// subscribed record; both stay empty strings when the response has no
							// items.
							if (res.getData() != null && res.getData().size() > 0) {
								title = res.getData().get(0).getT();
								time = res.getData().get(0).getP();
							}
							BaseUtil.addToMySubscribed(getApplicationContext(), SubscribeFragment.subscribeToSubscribed(sub, title, time));
							ToastHelper.getInstance(SpecificSubActivity.this).toast(R.string.sub_succ);
						}
						isSubed = !isSubed;
					} else if (res != null && res.getStatus() == 103) {
						if (isSubed) {
							btnSub.setImageResource(R.drawable.sub_cancel);
						} else {
							btnSub.setImageResource(R.drawable.sub_subscribe);
						}
						BaseUtil.goLoginActivity(SpecificSubActivity.this);
					} else {
						// Any other failure, including a null result, also reverts the icon and
						// shows the network error toast.
						if (isSubed) {
							btnSub.setImageResource(R.drawable.sub_cancel);
						} else {
							btnSub.setImageResource(R.drawable.sub_subscribe);
						}
						ToastHelper.getInstance(SpecificSubActivity.this).toast(R.string.net_err);
					}
				}
			}, 250L);
		}
		
	};
	
	
	/**
	 * Overlay view made visible in night mode.
	 */
	private View mengceng_night;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specific_sub);
		
		//----------- 微博登录鉴权  ------------
		mWeibo = new WeiboAuth(this, WbUtil.getWbAppKey(), "https://api.weibo.com/oauth2/default.html", "all");
		
		// SSO 授权, 仅客户端
		mSsoHandler = new SsoHandler(this, mWeibo);
		
		Intent intent = getIntent();
		if (intent != null) {
			// sub may be null. When it is, no request is started and the header fields are left
			// unset.
			sub = (Subscribe) intent.getSerializableExtra("sub");
			if (sub != null) {
				// Treated as subscribed only when isSub is non-empty and not the literal string
				// "null".
				if (!TextUtils.isEmpty(sub.getIsSub()) && !"null".equals(sub.getIsSub())) {
					isSubed = true;
				}
			}
		}
		
		mengceng_night = findViewById(R.id.mengceng_night);
		
		btnSub = (ImageButton) findViewById(R.id.btn_sub);
		btnSub.setOnClickListener(this);
		if (isSubed) {
			btnSub.setImageResource(R.drawable.sub_cancel);
		} else {
			btnSub.setImageResource(R.drawable.sub_subscribe);
		}
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		pull_refresh_view = (PullRefreshView) findViewById(R.id.pull_refresh_view);
		pull_refresh_view.setRefreshListener(refreshListener);
		if (sub != null) {
			if (!TextUtils.isEmpty(sub.getDomain())) {
				// The channel id matches the key used when the refresh time is saved.
				pull_refresh_view.setChannelId(CHANNEL_SUB + sub.getDomain());
			}
		}
		
		titlebar = findViewById(R.id.titlebar);
		titlebar.setClickable(true);
		
		
		reload = findViewById(R.id.reload);
		reload.setOnClickListener(this);
		nodata = findViewById(R.id.nodata);
		loading_view = findViewById(R.id.loading_view);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.news_list_footer, null);
		footer.setOnClickListener(this);
		loading_text = (TextView) footer.findViewById(R.id.loading_text);
		loading_text.setText("正在加载…");
		// The footer stays hidden except while a bottom page is loading.
		footer.setVisibility(View.GONE);
		
		header = inflater.inflate(R.layout.subscribe_header, null);
		tvSubName = (TextView) header.findViewById(R.id.tv_sub_name);
		tvSubSummary = (TextView) header.findViewById(R.id.tv_sub_summary);
		ivSubLogo = (ImageView) header.findViewById(R.id.iv_sub_logo);
		if (sub != null) {
			tvSubName.setText(sub.getName());
			tvSubSummary.setText(sub.getSummary());
			if (!TextUtils.isEmpty(sub.getLogo())) {
				ivSubLogo.setTag(sub.getLogo());
				imageLoad.loadBitmap(this, sub.getLogo(), new ImageCallback(ivSubLogo), 1, true);
			}
		}
		
		news_listview = (ListView) findViewById(R.id.news_list);
		// The header is added before setAdapter and starts INVISIBLE, so it keeps its space until
		// the first page has items.
		news_listview.addHeaderView(header);
		header.setVisibility(View.INVISIBLE);
		news_listview.addFooterView(footer);
		news_listview.setOnScrollListener(this);
		
		subAdapter = new SubscribeNewsAdapter(this, null);
		news_listview.setAdapter(subAdapter);
		
		refresh(false);
		loading_view.setVisibility(View.VISIBLE);
	}
	
	private PullRefreshView.OnRefreshListener refreshListener = new PullRefreshView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			refresh(false);
		}
	};
	
	/**
	 * When isAuto is true and the adapter holds more than reqSize items, the whole current count
	 * is requested again (25 shown gives len 25); otherwise len is reqSize. Every call in this
	 * class passes false.
	 */
	private void refresh(boolean isAuto) {
		pos = 0;
		int len = reqSize;
		if (subAdapter.getCount() > reqSize && isAuto) {
			len = subAdapter.getCount();
		}
		if (sub != null) {
			new GetSpecificSubscribeTask(getApplicationContext(), pos, len, sub.getDomain(), onNetTopRequestListener).exe(new Void[0]);
		}
		// Reload and no-data views are hidden while the request is pending; the top listener
		// decides which one to show again.
		reload.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
	}
	
	
	////////////////////////// 夜间模式 ///////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		switchNightMode();
	}
	
	/**
	 * The preference is read on each resume, so a mode change made on another screen applies when
	 * the user returns.
	 */
	private void switchNightMode() {
		boolean isNight = SharePreferenceUtil.isNightmMode(this);
		if (isNight) {
			mengceng_night.setVisibility(View.VISIBLE);
			
		} else {
			mengceng_night.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titie_zone) {
			news_listview.setSelection(0);
			pull_refresh_view.refresh();
		} else if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.reload) {
			refresh(false);
			loading_view.setVisibility(View.VISIBLE);
		} else if (id == R.id.btn_sub) {
			// If Weibo user info is stored, the token is checked first; in every other case the
			// subscription request is sent directly.
			if (SharePreferenceUtil.getUserInfo4wb(getApplicationContext()) != null) {
				checkWeiboTokenBeforeSub();
			} else if (SharePreferenceUtil.getUserInfo4Qihoo(getApplicationContext()) != null) {
				operateSubscribe();
			} else {
				operateSubscribe();
			}
		}
		
	}
	
	/**
	 * Sends action "2" when already subscribed and "1" otherwise. The icon is switched at once to
	 * the state expected after success, and onNetOpSubListener reverts it on failure.
	 */
	private void operateSubscribe() {
		if (sub == null) {
			return;
		}
		String act = isSubed ? "2" : "1";
		
		if ("2".equals(act)) {
			btnSub.setImageResource(R.drawable.sub_subscribe);
		} else {
			btnSub.setImageResource(R.drawable.sub_cancel);
		}
		OperateSubscribeTask task = new OperateSubscribeTask(this, sub.getDomain(), act, onNetOpSubListener);
		task.exe(new Void[0]);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header and footer rows, so a last visible position of count - 1
		// means the footer row is on screen.
		int lastPostition = view.getLastVisiblePosition();
		int count = view.getCount();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			//滚动停止
			if (lastPostition == count - 1) {
				//滚动到底部
				if (isMoreAble) {
					footer.setVisibility(View.VISIBLE);
					
					new GetSpecificSubscribeTask(getApplicationContext(), pos, reqSize, sub.getDomain(), onNetBottomRequestListener).exe(new Void[0]);
					
					// Cleared right after the request starts, so further idle events at the bottom
					// only hide the footer until onNetBottomRequestListener allows paging again.
					isMoreAble = false;
				} else {
					footer.setVisibility(View.GONE);
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The title bar is transparent while the first row (the header) is at the top, and gets
		// its background once the list scrolls past it.
		if (firstVisibleItem == 0) {
			titlebar.setBackgroundResource(R.color.transparent);
		} else {
			titlebar.setBackgroundResource(R.drawable.sub_detail_titlebar_bg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// SSO results must be forwarded here, or AuthDialogListener is never called.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The returned news item is found by URL on a background thread and replaced on the UI
		// thread. The whole list is then written to the cache as JSON on another thread.
		if (resultCode == RESULT_OK && requestCode == 9) {
			if (data != null) {
				final News news = (News) data.getSerializableExtra("news");
				if (news != null && subAdapter != null) {
					new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void... params) {
							String u = news.getU();
							int index = subAdapter.getIndexByUrl(u);
							return index;
						}
						
						protected void onPostExecute(Integer index) {
							subAdapter.replaceItem(news, index);
							subAdapter.notifyDataSetChanged();
							//更新缓存
							new Thread() {
								public void run() {
									super.run();
									
									List<News> news_list = subAdapter.getData();
									if (news_list != null && news_list.size() > 0) {
										Gson gson = new Gson();
										SpecficSubscrbe specific = new SpecficSubscrbe();
										// The cache uses the same shape that
										// getSubscribeNewsResult reads back in the failure path,
										// with isSubed stored as 1 or 0.
										specific.setIsSubed(isSubed ? 1 : 0);
										specific.setList(subAdapter.getData());
										String json = gson.toJson(specific);
										if (sub == null) {
											return;
										}
										BaseUtil.saveSubscribeResult(getApplicationContext(), sub.getDomain(), json);
									}
								};
							}.start();
						};
					}.execute();
					
				}
			}
		}
	}
	
	/**
	 * A stored, still-valid token lets the subscription go ahead. Otherwise SSO authorization
	 * starts, and the subscription continues in AuthDialogListener.onComplete.
	 */
	private void checkWeiboTokenBeforeSub() {
		Oauth2AccessToken token = SharePreferenceUtil.getAccessToken4wb(this);
		if (token != null && token.isSessionValid()) {
			operateSubscribe();
		} else {
			mSsoHandler.authorize(new AuthDialogListener(), null);
		}
	}
	
	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 onActivityResult 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthDialogListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// Only a valid parsed token is saved and resumes the subscription; an invalid one ends
			// the flow with no message.
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				SharePreferenceUtil.saveAccessToken4wb(SpecificSubActivity.this,
						accessToken.getToken(), accessToken.getExpiresTime(),
						accessToken.getUid());
				operateSubscribe();
			}
		}
		
		@Override
		public void onCancel() {
			// Authorization cancelled: only a toast is shown, and the button icon is unchanged
			// since operateSubscribe never ran.
			ToastHelper.getInstance(SpecificSubActivity.this).toast(R.string.login_cancel);
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			// An SDK error during authorization is reported with a toast and the subscription is
			// not attempted.
			ToastHelper.getInstance(SpecificSubActivity.this).toast(R.string.login_err);
		}
		
	}
}
