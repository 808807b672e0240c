/*
 * Shows a list of channels beside the subscriptions of the checked channel. The channel list is
 * first filled from the JSON cached under CLASS_LIST, or from the default classes, and is then
 * replaced by the GetClassesTask result. Checking a channel does three things: it stores the list
 * currently shown as JSON for the previous channel, shows the cached list for the new channel, and
 * fetches a fresh one. Replies pass through listenerFor, so only the reply for the channel that is
 * still current reaches onNetRequestListener, which swaps the adapter data and toggles the no-data
 * and reload views.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.adpter.ClassesListAdapter;
import com.qihoo360.news.adpter.SubscribesAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetClassesTask;
import com.qihoo360.news.task.GetSubscribeByCategoryTask;
import com.qihoo360.news.utils.BaseUtil;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SubCenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key prefix for a channel's cached subscriptions; a channel whose id is "7" is stored under
	 * "subscribes_by_7".
	 */
	public static final String SUBSCRIBES_BY_ = "subscribes_by_";
	public static final String CLASS_LIST = "class_list";

	private ListView mClassList;
	private ListView mSubsList;
	/**
	 * Channel shown before the latest check; only used to choose the key its list is saved under.
	 */
	private Channel lastChannel;
	private WeiboAuth mWeibo ;
	/** 微博的处理对象 */
	private SsoHandler mSsoHandler;
	/**
	 * Set only by stuffWhenItemChecked; listenerFor compares replies against this reference.
	 */
	private Channel currentChannel;
	private ArrayList<Channel> mChannels;
	private ClassesListAdapter mClassesAdapter;
	private SubscribesAdapter mSubsAdapter;
	/**
	 * An index into mChannels, not a channel id: the first channel is checked by default.
	 */
	private static final int DEFAULT_CLASS_ID = 0;
	private View reload;
	private View nodata;
	private View mengceng;

	/**
	 * Shared result handler for subscription requests; it is only invoked through the wrappers
	 * built by listenerFor.
	 */
	private UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener = new UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>>() {

		@Override
		public void onNetRequest(Result<ArrayList<Subscribe>> res) {
			if (res != null && res.getStatus() == 0) {
				try {
					ArrayList<Subscribe> subs_list = res.getData();

					// A null or empty list clears the adapter and shows the no-data view instead
					// of keeping the cached entries.
					if (subs_list != null && subs_list.size() > 0) {
						mSubsAdapter.setData(subs_list);
						mSubsAdapter.notifyDataSetChanged();
						nodata.setVisibility(View.GONE);
					} else {
						mSubsAdapter.setData(null);
						mSubsAdapter.notifyDataSetChanged();
						nodata.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// 异常
					// 如果数据适配器返回的条目数量为 0 时，才加载网络异常页面
				int c = mSubsAdapter.getCount();
				// On failure, any entries already shown (for example, those loaded from the cache)
				// stay visible; the reload view appears only when nothing is listed, and no-data
				// is hidden so the two views never overlap.
				if (c == 0) {
					if (nodata.getVisibility() == View.VISIBLE) {
						nodata.setVisibility(View.GONE);
					}
					reload.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	private UriUtil.OnNetRequestListener<Result<ArrayList<Channel>>> onGetClassesListener = new UriUtil.OnNetRequestListener<Result<ArrayList<Channel>>>() {

		@Override
		public void onNetRequest(Result<ArrayList<Channel>> res) {
			if (res != null && res.getStatus() == 0) {
				ArrayList<Channel> list = res.getData();
				if (list != null && list.size() > 0) {
					mChannels = list;
					mClassesAdapter.setData(mChannels);
					mClassesAdapter.notifyDataSetChanged();
				}
			}

			// Runs whether or not the request succeeded, so a failed fetch still re-checks
			// position 0 of the cached or default list and starts a new subscription request for
			// it.
			mChannels = mClassesAdapter.getData();
			if(mChannels.size()>0){
			mClassesAdapter.setChecked(DEFAULT_CLASS_ID);
			stuffWhenItemChecked(DEFAULT_CLASS_ID);
			}
		}

	};

	private ClassesListAdapter.OnItemCheckedListener onItemCheckedListener = new ClassesListAdapter.OnItemCheckedListener() {

		@Override
		public void OnItemChecked(int position) {
			// The order matters: saveSubscribesByClass reads mSubsAdapter.getData(), which still
			// holds the old channel's list; after stuffWhenItemChecked it would hold the new
			// channel's cached list and would be saved under the wrong key.
			lastChannel = currentChannel;
			// 保存上一个，启动下一个
			saveSubscribesByClass(lastChannel);
			stuffWhenItemChecked(position);
		}
	};

	/**
	 * position must be within mChannels, or get throws; the cached list is shown at once and the
	 * network reply replaces it later.
	 */
	private void stuffWhenItemChecked(int position) {
		if (mChannels != null) {
			currentChannel = mChannels.get(position);
			reload.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			mSubsAdapter.setData(SharePreferenceUtil.getSubscribesByClass(getApplicationContext(), currentChannel));
			mSubsAdapter.notifyDataSetChanged();
			new GetSubscribeByCategoryTask(getApplicationContext(),currentChannel.getId(), listenerFor(currentChannel)).exe();
		}
	}

	/**
	 * The reply is forwarded only if channel is still the current one, compared by reference.
	 * Example: the user checks A, then B; when A's reply arrives, currentChannel is B, so it is
	 * dropped. Channels replaced by onGetClassesListener are new objects, so replies for the old
	 * objects are dropped as well.
	 */
	private UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>> listenerFor(final Channel channel) {
		return new UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>>() {
			@Override
			public void onNetRequest(Result<ArrayList<Subscribe>> res) {
				if (channel == currentChannel) {
					onNetRequestListener.onNetRequest(res);
				}
			}
		};
	}

	private void saveSubscribesByClass(Channel channel) {
		// Skips a null channel (nothing shown yet) and channels without an id, since the id forms
		// the key.
		if (channel != null && !TextUtils.isEmpty(channel.getId())) {
			// 保存到sharePreference
			Gson gson = new Gson();
			String json = gson.toJson(mSubsAdapter.getData());
			SharePreferenceUtil.saveJson(getApplicationContext(), SUBSCRIBES_BY_ + channel.getId(), json);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_center);
		mWeibo = new WeiboAuth(this, WbUtil.getWbAppKey(),
                "https://api.weibo.com/oauth2/default.html", "all");
		// Built before initViews because SubscribesAdapter receives this handler.
		mSsoHandler = new SsoHandler(this, mWeibo);
		new GetClassesTask(getApplicationContext(), onGetClassesListener).exe();
		initViews();
	}

	private void initViews() {

		Gson gson = new Gson();
		// The TypeToken keeps the generic element type, so Gson builds Channel objects rather than
		// plain maps.
		final Type type = new TypeToken<ArrayList<Channel>>() {}.getType();
		String json = SharePreferenceUtil.getJson(getApplicationContext(), CLASS_LIST);
		mChannels = gson.fromJson(json, type);

		// Gson returns null for a null string, which covers the case where nothing has been cached
		// yet.
		if (mChannels == null || mChannels.size() <= 0) {
			mChannels = BaseUtil.getDefaultClasses();
		}
		mClassesAdapter = new ClassesListAdapter(getApplicationContext(), mChannels, onItemCheckedListener);
		mClassList = (ListView) findViewById(R.id.classes_list);
		mClassList.setAdapter(mClassesAdapter);

		mSubsList = (ListView) findViewById(R.id.subs_list);
		// Starts with no data; stuffWhenItemChecked fills it.
		mSubsAdapter = new SubscribesAdapter(mSsoHandler, this, null);
		mSubsList.setAdapter(mSubsAdapter);

		reload = findViewById(R.id.reload);
		reload.setOnClickListener(this);
		nodata = findViewById(R.id.nodata);
		mengceng = findViewById(R.id.mengceng_night);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		// Runs after every view is found, because stuffWhenItemChecked changes reload and nodata.
		if(mChannels.size()>0){
			mClassesAdapter.setChecked(DEFAULT_CLASS_ID);
			stuffWhenItemChecked(DEFAULT_CLASS_ID);
		}
	}

	/**
	 * 用于把Subscribe转换成Subscribed。
	 */
	public static Subscribed subscribeToSubscribed(Subscribe sub, String title, String time) {
		if (null == sub) {
			return null;
		}
		// The result holds a single News item carrying the given title and time; ctime is always
		// the current time.
		Subscribed subed = new Subscribed();

		ArrayList<News> list = new ArrayList<News>();
		News news = new News();
		news.setT(title);
		// A null or empty time is replaced by the current formatted time.
		if (!TextUtils.isEmpty(time)) {
			news.setP(time);
		} else {// 没有发布时间，则用当前的时间作为新鲜时间显示
			news.setP(BaseUtil.formatToFormatTime(System.currentTimeMillis()));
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
		subed.setCtime(BaseUtil.formatToFormatTime(System.currentTimeMillis()));
		return subed;
	}

	@Override
	public void onResume() {
		super.onResume();
		switchNightMode();
		// Runs after onCreate too, so the first display requests the checked channel a second
		// time.
		reload();
	}

	private void reload() {
		// Hidden before the request; the handler shows it again only if the request fails while
		// the list is empty.
		reload.setVisibility(View.GONE);
		if (currentChannel != null) {

			new GetSubscribeByCategoryTask(getApplicationContext(),currentChannel.getId(), listenerFor(currentChannel)).exe();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload:
			reload();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent i = new Intent(this, SearchSubsActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the SsoHandler so that a Weibo SSO login started through the
		// subscriptions adapter can finish.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	private void switchNightMode() {
		// The night overlay view is shown in night mode and removed from layout otherwise.
		boolean isNight = SharePreferenceUtil.isNightmMode(this);
		if (isNight) {
			mengceng.setVisibility(View.VISIBLE);
		} else {
			mengceng.setVisibility(View.GONE);
		}
	}

}
