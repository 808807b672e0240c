/*
 * Shows one channel's news in a pull-to-refresh list backed by NewsImagesAdapter, first filling it
 * from JSON cached in shared preferences and then from GetChannelNewsTask requests. A pull on the
 * list or the reload button calls refresh(), whose listener replaces the list, saves the list and
 * the refresh time to preferences, and shows a short pop message. Stopping the scroll on the last
 * row, or onClickMore, loads an older page keyed from the last item's c_pos. The isMoreAble flag
 * keeps scrolling from starting a second page load while one is pending. A broadcast receiver and
 * the detail-page result both edit adapter items in place.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.NewsCommonAdapter;
import com.qihoo360.news.adpter.NewsImagesAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetChannelNewsTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImagesFragment extends BaseFragment implements
		AbsListView.OnScrollListener, View.OnClickListener,
		NewsCommonAdapter.OnClickMoreLisener {
	private Pull_Refresh_ListView news_list;
	private NewsImagesAdapter commonAdapter;
	private View mMain;
	private PullRefreshView pull_refresh_view;
	private View loading_view, reload;
	private TextView pop_text;
	private String channelId;
	private Activity activity;
	private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;
	/**
	 * On ACTION_PUSH_DELETE it removes the entry for the "url" extra and redraws; it is registered
	 * in onCreate and unregistered in onDestroy, so it acts only between those two calls.
	 */
	private BroadcastReceiver onBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_PUSH_DELETE".equals(action)) {
				String url = intent.getStringExtra("url");
				if (commonAdapter != null) {
					commonAdapter.removePushUrl(url);
					commonAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * Cleared before a page load starts so repeated idle states at the bottom don't fire duplicate
	 * requests; set again when a page comes back non-empty or a refresh succeeds.
	 */
	private boolean isMoreAble = true;

	@Override
	public void onAttach(Activity activity) {
		// Stored before anything else because onCreate registers the receiver through this field,
		// and every later callback uses it too.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle holding "channelId";
		// getArguments() returns null otherwise and this line throws.
		channelId = getArguments().getString("channelId");
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PUSH_DELETE");
		activity.registerReceiver(onBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(onBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation; it is detached from its old parent
		// first, since Android refuses to add a view that already has a parent.
		if (mMain != null) {
			ViewParent mParent = mMain.getParent();
			if (mParent != null && mParent instanceof ViewGroup) {
				((ViewGroup) mParent).removeView(mMain);
			}
			return mMain;
		}
		mMain = inflater.inflate(R.layout.tab_view_item, container, false);

		pull_refresh_view = (PullRefreshView) mMain
				.findViewById(R.id.channel_pull_refresh_view);
		pull_refresh_view.setRefreshListener(new MyOnRefreshListener());
		String channelId = getChannelId();
		pull_refresh_view.setChannelId(channelId);

		news_list = (Pull_Refresh_ListView) mMain.findViewById(R.id.news_list);
		news_list.setOnScrollListener(this);
		loading_view = mMain.findViewById(R.id.loading_view);
		reload = mMain.findViewById(R.id.reload);
		reload.setOnClickListener(this);
		pop_text = (TextView) mMain.findViewById(R.id.pop_text);
		news_list.setDividerHeight(0);
		initData();
		return mMain;
	}

	/**
	 * The adapter is set with no data first, so the list always has an adapter; any exception,
	 * such as bad cached JSON, is only printed and leaves the list empty.
	 */
	private void initData() {
		try {
			String channelId = getChannelId();
			Gson gson = new Gson();
			commonAdapter = new NewsImagesAdapter(activity, null,
					getChannelId(), 0, this);
			news_list.setAdapter(commonAdapter);
			String json = SharePreferenceUtil.getChannelNewsJson(activity,
					channelId);
			Type type = new TypeToken<ArrayList<News>>() {
			}.getType();
			ArrayList<News> newsList = gson.fromJson(json, type);
			// The loading view stays visible when the cache is empty, until the network listener
			// hides it.
			if (newsList != null && newsList.size() > 0) {
				commonAdapter.setData(newsList);
				loading_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getChannelId() {
		return channelId;
	}

	private void refresh() {
		if (news_list != null) {
			// Jumps to the top before the request so the refreshed items appear in view.
			news_list.setSelection(0);
		}
		String channelId = getChannelId();
		new GetChannelNewsTask(activity, 20, channelId, null,
				commonAdapter.getNews_list(), new ChannelOnNetRequestListener())
				.exe();
	}

	@Override
	public void autoRefreshIfNeeded() {
		if (isAutoRefreshNeeded()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pull_refresh_view != null) {
						pull_refresh_view.refresh();
					}
				}
			}, 300);
		}
	}

	/**
	 * True when the list has no adapter or an empty one; otherwise it depends on the saved refresh
	 * time being older than 1800000 (30 minutes if read as milliseconds, the unit saved in
	 * onNetRequest). It is false before the view exists or when the channel id is null.
	 */
	private boolean isAutoRefreshNeeded() {
		boolean flag = false;
		if (news_list != null) {
			ListAdapter adapter = news_list.getAdapter();
			// Header or footer views wrap the adapter, and the wrapper's count would include them,
			// so the inner adapter is checked instead.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter == null) {
				flag = true;
			} else {
				if (adapter.getCount() == 0) {
					flag = true;
				} else {
					String channelID = getChannelId();
					if (channelID != null) {
						flag = BaseUtil.isTimeUp(
								SharePreferenceUtil.getRefreshTime(activity,
										channelID),
								1800000L);
					}
				}
			}
		}
		return flag;
	}

	/**
	 * The text is always replaced, but the fade-in and hide timer start only when the view is
	 * hidden. A 2000 ms error shown during a 2500 ms message therefore disappears when the first
	 * timer ends.
	 */
	private void startPopText(String text, long delayedTime) {
		pop_text.setText(text);
		int visibilety = pop_text.getVisibility();
		if (visibilety != View.VISIBLE) {
			pop_text.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(300);
			pop_text.startAnimation(aa);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pop_text.setVisibility(View.GONE);
					AlphaAnimation a2 = new AlphaAnimation(1, 0);
					a2.setDuration(300);
					pop_text.startAnimation(a2);
					pop_text.setClickable(false);
				}
			}, delayedTime);
		}
	}

	class ChannelOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<News>> {
		@Override
		public void onNetRequest(List<News> news_list_result) {
			ImageLoad.getInstence().setScrolling(false);
			String channelId = getChannelId();
			if (onRefreshCompleteListener != null) {
				onRefreshCompleteListener.onRefreshComplete(channelId);
			}
			// The time is saved before the result is checked, so a null result also restarts the
			// auto-refresh clock.
			long currentTime = System.currentTimeMillis();
			SharePreferenceUtil.saveRefreshTime(activity, currentTime,
					channelId);
			loading_view.setVisibility(View.GONE);
			news_list.setSelection(0);
			pull_refresh_view.completeRefresh();
			// A non-null empty list changes nothing and shows no message.
			if (news_list_result != null) {
				if (news_list_result.size() > 0) {
					// Counted before setNews_list so the new list is compared with the one still
					// shown.
					int size1 = commonAdapter.getUpdateCount(news_list_result);
					commonAdapter.setNews_list(news_list_result);
					// A fresh first page re-enables paging and resets the adapter's more state to
					// 0.
					isMoreAble = true;
					commonAdapter.setMore(0);
					Gson gson = new Gson();
					String json = gson.toJson(news_list_result);
					SharePreferenceUtil.saveChannelNewsJson(activity, json,
							channelId);
					String text = "暂无更新，休息一会儿吧";
					if (size1 > 0) {
						text = "已为您更新了" + size1 + "条新闻";
					}
					startPopText(text, 2500);
					commonAdapter.notifyDataSetChanged();
				}
			} else {
				String text = activity.getResources().getString(R.string.net_err);
				startPopText(text, 2000);
			}
			// The reload button appears only when nothing is left to show, for example a failed
			// first load with an empty cache.
			int c = commonAdapter.getCount();
			if (c == 0) {
				reload.setVisibility(View.VISIBLE);
			} else {
				reload.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastPostition = view.getLastVisiblePosition();
		int count = view.getCount();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			ImageLoad.getInstence().setScrolling(true);
			break;
		}
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			// view.getCount() includes header and footer rows, so this fires when the last row of
			// any kind is visible as scrolling stops.
			if (lastPostition == count - 1) {
				if (isMoreAble) {
					isMoreAble = false;
					getMoreChannelData();
				}
			}
			ImageLoad.getInstence().setScrolling(false);
			break;
		}
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	private void getMoreChannelData() {
		if (commonAdapter != null) {
			News news = commonAdapter.getLastItem();
			if (news != null) {
				String channelId = getChannelId();
				String pos = news.getC_pos();
				// The page key is the parsed time divided by 1000 with truncation, e.g. 1234567
				// becomes "1234".
				long t = BaseUtil.parseTime(pos) / 1000;
				String posId = String.valueOf(t);
				new GetChannelNewsTask(activity, 20, channelId,
						posId, null, new MoreChannelOnNetRequestListener())
						.exe();
			} else {
				// Nothing to page from, so the flag is restored or scrolling could never load
				// more.
				isMoreAble = true;
			}
		} else {
			isMoreAble = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	class MoreChannelOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<News>> {
		@Override
		public void onNetRequest(List<News> news_list) {
			ImageLoad.getInstence().setScrolling(false);
			// Non-empty appends and keeps paging on (0); empty gives 1 and nil gives -1, and both
			// stop scroll-triggered loads, though onClickMore still calls getMoreChannelData
			// without checking the flag.
			int isMore = 0;
			if (news_list != null) {
				if (news_list.size() > 0) {
					isMoreAble = true;
					isMore = 0;
					commonAdapter.addData(news_list);
				} else {
					isMore = 1;
					isMoreAble = false;
				}
			} else {
				isMore = -1;
				isMoreAble = false;
			}
			commonAdapter.setMore(isMore);
			commonAdapter.notifyDataSetChanged();
		}
	}

	class MyOnRefreshListener implements PullRefreshView.OnRefreshListener {
		@Override
		public void onRefresh() {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.reload:
			// Shows the loading view in place of the reload button while the request runs.
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void forceRefresh() {
		if (pull_refresh_view != null) {
			pull_refresh_view.refresh();
		}
	}

	@Override
	public void onClickMore() {
		getMoreChannelData();

	}

	@Override
	public void onOffLineComplete() {
		startPopText("离线下载已完成", 2500);
		String channelId = getChannelId();
		try {
			// Replaces the adapter with a fresh one filled from the cache the offline download
			// wrote, so any appended older pages are dropped; isMoreAble is left as it was.
			commonAdapter = new NewsImagesAdapter(activity, null,
					getChannelId(), 0, this);
			news_list.setAdapter(commonAdapter);
			Gson gson = new Gson();
			String json = SharePreferenceUtil.getChannelNewsJson(activity,
					channelId);
			Type type = new TypeToken<ArrayList<News>>() {
			}.getType();
			ArrayList<News> newsList = gson.fromJson(json, type);
			if (newsList != null && newsList.size() > 0) {
				commonAdapter.setData(newsList);
				loading_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnRefreshCompleteListener(
			MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 跳转到详细页返回刷新当前正在浏览的项
		if (resultCode == Activity.RESULT_OK && requestCode == 9) {
			if (data != null) {
				final News news = (News) data.getSerializableExtra("news");
				if (news != null && commonAdapter != null) {
					new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void... params) {
							String u = news.getU();
							int index = commonAdapter.getIndexByUrl(u);
							return index;
						}

						@Override
						protected void onPostExecute(Integer index) {
							commonAdapter.replaceItem(news, index);
							commonAdapter.notifyDataSetChanged();// 根据数据更新界面显示

							// After the edit, the whole current list is written back to the
							// channel's cached JSON on a separate thread, so the next initData
							// shows the updated item.
							new Thread() {
								@Override
								public void run() {
									super.run();
									String channelId = getChannelId();
									List<News> news_list = commonAdapter
											.getNews_list();
									if (news_list != null
											&& news_list.size() > 0) {
										Gson gson = new Gson();
										String json = gson.toJson(news_list);
										SharePreferenceUtil
												.saveChannelNewsJson(activity,
														json, channelId);
									}
								};
							}.start();
						};
					}.execute();
				}
			}
		}
	}
}
