/*
 * Shows the user's subscribed sources in a pull-to-refresh list and falls back to a list of
 * recommended sources when there are none. refresh() starts a GetMySubscribeTask from position 0,
 * and onNetTopRequestListener replaces the list. Scrolling to the footer while idle starts the
 * same task from pos, and onNetBottomRequestListener appends that page. The fields pos and
 * isMoreAble are shared by both listeners and the scroll handler: pos is where the next page
 * starts, and isMoreAble decides whether another page may be asked for. On each resume,
 * setMySubs() reloads the locally stored list. The Weibo SsoHandler is given to the recommendation
 * adapter, and onActivityResult passes its result back.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.adpter.MySubscribeAdapter;
import com.qihoo360.news.adpter.SubscribesAdapter;
import com.qihoo360.news.adpter.SubscribesAdapter.OnSubStateChangedListener;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetMySubscribeTask;
import com.qihoo360.news.task.GetSubscribeByCategoryTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.PullRefreshView.OnRefreshListener;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

public class MySubsActivity extends BaseActivity implements OnClickListener,
		OnScrollListener {
	private ListView mysubs_listview;
	private MySubscribeAdapter mySubsAdapter;
	/**
	 * Page size for each subscription request; both listeners also compare the returned size
	 * against it to decide whether more pages exist.
	 */
	public static final int DEFAULT_REQUEST_SIZE = 8;
	private int reqSize = DEFAULT_REQUEST_SIZE;
	private PullRefreshView pull_refresh_view;
	private View footer, loading_view;
	private View reload;
	private WeiboAuth mWeibo;
	private SsoHandler mSsoHandler;
	/**
	 * Paging cursor: the pos value of the last loaded item, reset to 0 by refresh().
	 */
	private int pos = 0;
	/**
	 * Set false while a bottom request is in flight and after a page returned fewer than reqSize
	 * items, so the footer stops asking for more.
	 */
	private boolean isMoreAble = true;
	private ListView recommendList;
	private SubscribesAdapter recommendAdapter;
	/**
	 * Overlay shown only in night mode.
	 */
	private View mengceng;
	public static final String CHANNEL_MYSUBS = "mysubs";
	public static final String MYSUBS_LIST = "mysubs_list";
	public static final String SUB_RECOMMEND = "recommend";

	/**
	 * Handles the first page, replacing whatever the list held.
	 */
	private OnNetRequestListener<Result<ArrayList<Subscribed>>> onNetTopRequestListener = new OnNetRequestListener<Result<ArrayList<Subscribed>>>() {

		@Override
		public void onNetRequest(Result<ArrayList<Subscribed>> res) {
			pull_refresh_view.completeRefresh();
			loading_view.setVisibility(View.GONE);
			// On a null result or a nonzero status, the locally stored list is shown instead; the
			// error toast and reload button appear only when that stored list is empty too.
			if (res == null || res.getStatus() != 0) {
				recommendList.setVisibility(View.GONE);
				mySubsAdapter
						.setData(BaseUtil.getMySubscribedResult(getApplicationContext(),MYSUBS_LIST));
				mySubsAdapter.notifyDataSetChanged();
				int c = mySubsAdapter.getCount();
				if (c == 0) {
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.net_err);
					reload.setVisibility(View.VISIBLE);
				} else if (c < reqSize) {

				}

			} else {
				try {
					ArrayList<Subscribed> subs_list = res.getData();
					if (subs_list != null && subs_list.size() > 0) {
						// With reqSize 8, a 5-item page sets isMoreAble false (no more pages),
						// while an 8-item page keeps it true.
						if (reqSize > subs_list.size()) {
							isMoreAble = false;
						} else {
							isMoreAble = true;
						}
						mySubsAdapter.setData(subs_list);
						mySubsAdapter.notifyDataSetChanged();
						recommendList.setVisibility(View.GONE);
						// The next bottom request continues from the pos of the last item in this
						// page.
						pos = Integer.valueOf(subs_list.get(
								subs_list.size() - 1).getPos());
					} else {
						// An empty successful result clears the list and shows recommendations
						// instead.
						mySubsAdapter.setData(null);
						mySubsAdapter.notifyDataSetChanged();
						recommendList.setVisibility(View.VISIBLE);
					}
					// The refresh time is saved under the same channel id given to
					// pull_refresh_view. This happens on every successful response, even an empty
					// one.
					SharePreferenceUtil.saveRefreshTime(
							getApplicationContext(),
							System.currentTimeMillis(), CHANNEL_MYSUBS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Handles a further page and appends it to the list.
	 */
	private OnNetRequestListener<Result<ArrayList<Subscribed>>> onNetBottomRequestListener = new OnNetRequestListener<Result<ArrayList<Subscribed>>>() {

		@Override
		public void onNetRequest(Result<ArrayList<Subscribed>> res) {
			loading_view.setVisibility(View.GONE);
			if (res == null || res.getStatus() != 0) {
				// Re-enables paging so the next idle scroll to the footer retries; the footer
				// stays visible.
				isMoreAble = true;
			} else {
				try {
					ArrayList<Subscribed> list = res.getData();
					if (list != null && list.size() > 0) {
						if (reqSize > list.size()) {
							isMoreAble = false;
						} else {
							isMoreAble = true;
						}
						mySubsAdapter.addData(list);
						mySubsAdapter.notifyDataSetChanged();
						pos = Integer.valueOf(list.get(list.size() - 1).getPos());
					}
					// A successful but empty page hides the footer and leaves isMoreAble false,
					// because the scroll handler cleared it before the request, so paging stops.
					footer.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			refresh(false);
		}
	};

	/**
	 * When isAuto is true and more than reqSize items are shown, it asks for all of them, so the
	 * list keeps its length; for example, 20 shown gives len 20, while 5 shown gives len 8. Every
	 * call in this class passes false.
	 */
	private void refresh(boolean isAuto){
		pos = 0;
		int len = reqSize;
		if(mySubsAdapter.getCount()>reqSize && isAuto){
			len = mySubsAdapter.getCount();
		}
		new GetMySubscribeTask(getApplicationContext(), pos, len,
				onNetTopRequestListener).exe();
		// The reload button and recommendations are hidden while the request is pending; the top
		// listener shows them again if needed.
		reload.setVisibility(View.GONE);
		recommendList.setVisibility(View.GONE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysubs);
		// Set up before initViews() because the SsoHandler built from it is passed to the
		// recommendation adapter.
		mWeibo = new WeiboAuth(this, WbUtil.getWbAppKey(),
				"https://api.weibo.com/oauth2/default.html", "all");
		mSsoHandler = new SsoHandler(MySubsActivity.this, mWeibo);
		initViews();
		refresh(false);
		// The loading view is hidden again by whichever listener handles the response.
		loading_view.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		findViewById(R.id.btn_sub_add).setOnClickListener(this);
		pull_refresh_view = (PullRefreshView) findViewById(R.id.pull_refresh_view);
		pull_refresh_view.setRefreshListener(refreshListener);
		pull_refresh_view.setChannelId(CHANNEL_MYSUBS);
		reload = (View) findViewById(R.id.reload);
		reload.setOnClickListener(this);
		loading_view = findViewById(R.id.loading_view);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		footer = inflater.inflate(R.layout.news_list_footer, null);
		((TextView) footer.findViewById(R.id.loading_text)).setText("正在加载…");
		footer.setVisibility(View.GONE);
		mysubs_listview = (ListView) findViewById(R.id.news_list);
		// The footer is added before setAdapter, as ListView requires on older platform versions;
		// the header at 185 follows the same order.
		mysubs_listview.addFooterView(footer);
		mysubs_listview.setOnScrollListener(this);
		mySubsAdapter = new MySubscribeAdapter(this, null);
		mysubs_listview.setAdapter(mySubsAdapter);
		View header = inflater.inflate(R.layout.sub_recommend_header, null);
		recommendList = (ListView) findViewById(R.id.sub_recomend_list);
		recommendList.addHeaderView(header);
		// Starts with the recommendations cached in preferences, so something shows before the
		// network reply.
		recommendAdapter = new SubscribesAdapter(mSsoHandler, this, SharePreferenceUtil
				.getSubscribesByClass(getApplicationContext(), SUB_RECOMMEND));
		recommendList.setAdapter(recommendAdapter);
		recommendAdapter.setOnSubStateChangedListener(new OnSubStateChangedListener() {
			
			@Override
			public void onSubStateChanged(int substate) {
				// 1: subscribed
				if(substate == 1){
					// Reloads from the local store, so a newly subscribed source appears and the
					// recommendations hide.
					setMySubs();
				}
			}
		});
		mengceng = findViewById(R.id.mengceng_night);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
	}

	/**
	 * Wraps a Subscribe in a Subscribed holding one News item with the given title; a null sub
	 * returns null. The news time falls back to the current time when time is empty, and ctime is
	 * always the current time.
	 */
	public static Subscribed subscribeToSubscribed(Subscribe sub, String title, String time) {
		Subscribed subed = null;
		if (sub == null) {

		} else {
			subed = new Subscribed();
			ArrayList<News> list = new ArrayList<News>();
			News news = new News();
			news.setT(title);
			if (!TextUtils.isEmpty(time)) {
				news.setP(time);
			} else {
				news.setP(BaseUtil.formatToFormatTime(System
						.currentTimeMillis()));
			}
			list.add(news);
			subed.setNews(list);
			subed.setDomain(sub.getDomain());
			subed.setImg(sub.getImg());
			subed.setIsSub(sub.getIsSub());
			subed.setLogo(sub.getLogo());
			subed.setName(sub.getName());
			subed.setSubnum(sub.getSubnum());
			subed.setSummary(sub.getSummary());
			subed.setCtime(BaseUtil.formatToFormatTime(System
					.currentTimeMillis()));
		}
		return subed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		switchNightMode();
		// Runs on every return to this screen, for example after subscribing in SubCenterActivity,
		// so the list shows the stored subscriptions.
		setMySubs();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Weibo single sign-on flow finish when its login screen returns.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	private void switchNightMode() {
		boolean isNight = SharePreferenceUtil.isNightmMode(this);
		if (isNight) {
			mengceng.setVisibility(View.VISIBLE);
		} else {
			mengceng.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sub_add:
			startActivity(new Intent(MySubsActivity.this,
					SubCenterActivity.class));
			break;
		case R.id.reload:
			refresh(false);
			loading_view.setVisibility(View.VISIBLE);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			startActivity(new Intent(MySubsActivity.this, SearchSubsActivity.class));
			break;
		default:
			break;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastPostition = view.getLastVisiblePosition();
		int count = view.getCount();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// getCount includes the footer, so the last visible position equals count - 1 only
			// when the footer is on screen.
			if (lastPostition == (count - 1)) {// 最后一个是Foot View
				if (isMoreAble) {
					footer.setVisibility(View.VISIBLE);
					new GetMySubscribeTask(getApplicationContext(), pos,
							reqSize, onNetBottomRequestListener).exe();
					// Cleared at once so further idle events can't start duplicate requests; the
					// bottom listener sets it again from the result.
					isMoreAble = false;
				} else {
					footer.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Shows the locally stored subscriptions. When there are none, it requests fresh
	 * recommendations and shows the recommendation list at once with its current data.
	 */
	private void setMySubs() {
		// Skips everything if initViews() has not yet created the adapter.
		if (mySubsAdapter != null) {
			List<Subscribed> list = BaseUtil.getMySubscribedResult(
					getApplicationContext(), MYSUBS_LIST);
			mySubsAdapter.setData(list);
			mySubsAdapter.notifyDataSetChanged();
			if (list != null && list.size() > 0) {
				recommendList.setVisibility(View.GONE);
			} else {
				new GetSubscribeByCategoryTask(getApplicationContext(),
						SUB_RECOMMEND,
						new OnNetRequestListener<Result<ArrayList<Subscribe>>>() {

							@Override
							public void onNetRequest(
									Result<ArrayList<Subscribe>> res) {
								// On failure, the previously shown recommendations stay in place.
								if (res != null
										&& res.getStatus() == 0) {
									recommendAdapter.setData(res.getData());
									recommendAdapter.notifyDataSetChanged();
								}
							}
						}).exe();
				if (reload.getVisibility() == View.VISIBLE) {
					reload.setVisibility(View.GONE);
				}
				recommendList.setVisibility(View.VISIBLE);
			}

		}
	}
}
