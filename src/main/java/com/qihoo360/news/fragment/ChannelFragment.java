/*
 * Shows one news channel as a pull-to-refresh list. When the view is created, queryData reads
 * cached items on a worker thread and passes them to mHandler, which builds the adapter on the UI
 * thread and may then start an automatic refresh. A pull refresh runs GetYouLikeTask, and
 * ChannelOnNetRequestListener stores the refresh time and either replaces or extends the list.
 * Reaching the last row loads older items through GetYouLikeDownTask, with isMoreAble keeping one
 * such request in flight. A receiver registered in onCreate and unregistered in onDestroy drops
 * deleted push items from the adapter.
 */
package com.qihoo360.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.NewsCommonAdapter;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetYouLikeDownTask;
import com.qihoo360.news.task.GetYouLikeTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.util.List;

public class ChannelFragment extends BaseFragment implements AbsListView.OnScrollListener,
		View.OnClickListener, NewsCommonAdapter.OnClickMoreLisener {

	private Activity activity;
	private View mMain;
	private View loading_view;
	private PullRefreshView pull_refresh_view;
	private Pull_Refresh_ListView news_list;
	private View reload;
	private String channelId;
	private TextView pop_text;
	private NewsCommonAdapter commonAdapter;

	private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;
	/**
	 * Only ACTION_PUSH_DELETE is acted on. The adapter check matters because a broadcast can
	 * arrive before mHandler has built the adapter.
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
	 * True when a load-more may start. checkGetMoreData clears it before requesting, and only a
	 * non-empty page sets it again, so an empty or failed page stops further automatic paging.
	 */
	private boolean isMoreAble = true;

	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with arguments holding "channelId", or getArguments()
		// returns null here.
		channelId = getArguments().getString("channelId");

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ONLOCATION_CHANGE");
		filter.addAction("ACTION_PUSH_DELETE");
		// activity is set in onAttach, which runs before onCreate.
		activity.registerReceiver(onBroadcastReceiver, filter);
	};

	@Override
	public void onDestroy() {

		activity.unregisterReceiver(onBroadcastReceiver);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// A retained view is reused. It must first be detached from its old parent, since a view
		// can have only one parent, and no data is reloaded.
		if (mMain != null) {
			ViewParent mParent = mMain.getParent();
			if (mParent != null) {
				if (mParent instanceof ViewGroup) {
					((ViewGroup) mParent).removeView(mMain);
				}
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

		initData();
		return mMain;
	}

	private void initData() {

		queryData();

	}

	public String getChannelId() {
		return channelId;
	}

	private void refresh() {

		/**
		 * 滚动到最开始的位置
		 */

		if (news_list != null) {
			news_list.setSelection(0);
		}

		String channelId = getChannelId();
		long lastTime = SharePreferenceUtil.getRefreshTime(activity, channelId);
		long currentTime = System.currentTimeMillis();
		long deltaTime = currentTime - lastTime;
		// Requests 6 items plus one per 30 seconds since the last refresh, capped at 15. For
		// example, 2 minutes gives 6 + 4 = 10, and 5 minutes gives 16, which is capped to 15.
		int len = 6 + (int) (deltaTime / (30 * 1000));
		if (len > 15) {
			len = 15;
		}

		if (null != commonAdapter) {
			int c = commonAdapter.getCount();
			// An empty list asks for a full 20 items and shows the loading view. If the adapter
			// does not exist yet, len is left as computed.
			if (c == 0) {
				len = 20;
				loading_view.setVisibility(View.VISIBLE);
			}
		}

		new GetYouLikeTask(activity, channelId, len,
				new ChannelOnNetRequestListener()).execute();

	}

	public void autoRefreshIfNeeded() {

		// The new Handler posts to the calling thread's looper, so this must be called from a
		// thread with a looper, such as the UI thread used by mHandler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				boolean isAutoRefreshNeeded = isAutoRefreshNeeded();
				if (isAutoRefreshNeeded) {
					if (pull_refresh_view != null) {
						pull_refresh_view.refresh();
					}
				}

			}
		}, 300L);
	}

	private boolean isAutoRefreshNeeded() {

		boolean flag = false;

		if (news_list != null) {
			ListAdapter adapter = news_list.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}

			// An empty list always needs a refresh. Otherwise the loading view is hidden and a
			// refresh happens only once BaseUtil.isTimeUp reports 30 minutes (1,800,000 ms) since
			// the stored refresh time.
			if (adapter == null || adapter.getCount() == 0) {
				flag = true;
			} else {
				if (loading_view.getVisibility() == View.VISIBLE) {
					loading_view.setVisibility(View.GONE);
				}

				String channelID = getChannelId();

				if (channelID != null) {
					long time = SharePreferenceUtil.getRefreshTime(activity,
							channelID);
					flag = BaseUtil.isTimeUp(time, 1000 * 60 * 30);
				}

			}

		}

		return flag;
	}

	private void startPopText(String text, long delayedTime) {
		pop_text.setText(text);

		int visibilety = pop_text.getVisibility();
		// If the popup is already showing, only its text changes. No second hide timer is
		// scheduled, so the earlier timer still hides it.
		if (visibilety != View.VISIBLE) {
			pop_text.setVisibility(View.VISIBLE);

			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			pop_text.startAnimation(animation);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pop_text.setVisibility(View.GONE);

					Animation animation = new AlphaAnimation(1, 0);
					animation.setDuration(300);
					pop_text.startAnimation(animation);
					pop_text.setClickable(false);

				}
			}, delayedTime);
		}
	}

	class MyOnRefreshListener implements PullRefreshView.OnRefreshListener {

		@Override
		public void onRefresh() {

			refresh();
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

			// The refresh time is saved even when the result is null. This time drives both the
			// item count in refresh and the cache window in queryData.
			long currentTime = System.currentTimeMillis();
			SharePreferenceUtil.saveRefreshTime(activity, currentTime,
					channelId);
			loading_view.setVisibility(View.GONE);

			news_list.setSelection(0);

			pull_refresh_view.completeRefresh();

			// Without an adapter the spinner still stops, but no items are added and reload
			// visibility is left unchanged.
			if (commonAdapter == null) {
				return;
			}

			if (news_list_result != null) {
				if (news_list_result.size() > 0) {

					int size = news_list_result.size();

					if (size > 0) {
						News news = commonAdapter.getFirstItem();
						boolean isTimeTooLong = false;
						if (news != null) {
							String timeString = news.getP();

							long timestamp = BaseUtil.parseTime(timeString);
							if (timestamp != 0) {
								// If the newest shown item is more than two hours (7,200,000 ms)
								// older than now, the whole list is replaced; otherwise the items
								// go through setData. A parse result of 0 is treated as unknown
								// and keeps setData.
								if (currentTime - timestamp > 1000 * 60 * 60 * 2) {
									// 时间大于两个小时，全部更新掉
									isTimeTooLong = true;
								}
							}
						}
						if (isTimeTooLong) {
							commonAdapter.setNews_list(news_list_result);
						} else {
							commonAdapter.setData(news_list_result);
						}

					}

					String text = "暂无更新，休息一会儿吧";
					if (size > 0) {
						text = "已为您更新了" + size + "条新闻";
					}

					startPopText(text, 2500);

					// An empty result skips this block, so no popup is shown and no load-more
					// check is made.
					commonAdapter.notifyDataSetChanged();
					// New rows may leave the list end visible, so paging is checked right away.
					checkGetMoreData(news_list);

				}

			} else {

				// A null result means the request failed and shows the network error text for 2
				// seconds.
				String text = activity.getResources().getString(R.string.net_err);
				startPopText(text, 2000);

			}

			// The reload button shows only while the adapter is empty, whatever the request
			// outcome.
			int c = commonAdapter.getCount();
			if (c == 0) {
				reload.setVisibility(View.VISIBLE);
			} else {
				reload.setVisibility(View.GONE);
			}

		}
	}

	class MoreChannelOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<News>> {

		@Override
		public void onNetRequest(List<News> news_list) {

			ImageLoad.getInstence().setScrolling(false);
			// The value passed to setMore is 0 when items were appended, 1 when the server
			// returned none and -1 when the request failed.
			int isMore = 0;
			if (news_list != null) {

				if (news_list.size() > 0) {
					isMoreAble = true;
					isMore = 0;
					commonAdapter.addData(news_list);
				} else {
					isMoreAble = false;
					isMore = 1;
				}

			} else {
				isMoreAble = false;
				isMore = -1;
			}

			commonAdapter.setMore(isMore);
			commonAdapter.notifyDataSetChanged();
			
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		// Image loading is paused during touch scrolling and resumed when the list goes idle,
		// which also checks for the list end.
		case SCROLL_STATE_TOUCH_SCROLL: {
			ImageLoad.getInstence().setScrolling(true);
			break;
		}
		case SCROLL_STATE_IDLE: {
			checkGetMoreData(view);
			ImageLoad.getInstence().setScrolling(false);
			break;
		}
		}

	}

	private void checkGetMoreData(final AbsListView view) {
		if (view != null) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					// The 500 ms delay lets the list lay out first. Loading starts when the last
					// visible position equals count - 1, meaning the final row, footer included,
					// is on screen.
					int lastPostition = view.getLastVisiblePosition();
					int count = view.getCount();

					if ((lastPostition == count - 1) && isMoreAble) {
						isMoreAble = false;
						getMoreChannelData();
					}

				}
			}, 500L);

		}
	}

	private void getMoreChannelData() {

		// isMoreAble is restored whenever no request is sent, so a later scroll can retry.
		if (commonAdapter == null) {
			isMoreAble = true;
			return;
		}
		News news = commonAdapter.getLastItem();
		if (news == null) {
			isMoreAble = true;
			return;
		}

		String channelId = getChannelId();
		// Older items are paged from the timeOder of the last shown item, with down set to "1".
		long from = news.getTimeOder();
		String down = "1";

		new GetYouLikeDownTask(activity, channelId, down, from,
				new MoreChannelOnNetRequestListener()).exe();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.reload: {

			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			refresh();
			break;
		}
		}

	}

	public void forceRefresh() {
		if (pull_refresh_view != null) {
			pull_refresh_view.refresh();
		}
	}

	/**
	 * This handler is created during field initialisation on the UI thread, so handleMessage can
	 * touch views. Each message replaces the adapter with a new one.
	 */
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			List<News> news_data_list = (List<News>) msg.obj;
			commonAdapter = new NewsCommonAdapter(activity, news_data_list,
					getChannelId(), 0, ChannelFragment.this);
			news_list.setAdapter(commonAdapter);
			
			int c = commonAdapter.getCount();
			// If the cache is empty, loading and reload stay as they are, and autoRefreshIfNeeded
			// will then start a refresh because the count is 0.
			if (c != 0) {
				reload.setVisibility(View.GONE);
				loading_view.setVisibility(View.GONE);
			}
			
			autoRefreshIfNeeded();
		}
	};

	private void queryData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				long max = SharePreferenceUtil.getRefreshTime(activity, getChannelId());
				// Only cached items with timeOder within two hours before the last refresh time
				// are read. For a refresh time T the range is T - 7,200,000 to T, limited to 20
				// rows from offset 0.
				long min = max - 1000 * 60 * 60 * 2;
				List<News> news_list = new NewsDao<News>(activity).query(
						News.class, getChannelId(), 0, 20, "timeOder", max, min);

				Message msg = new Message();
				msg.obj = news_list;
				// The result is sent to mHandler because the adapter and list must be changed on
				// the UI thread.
				mHandler.sendMessage(msg);

			}
		}).start();

	}

	@Override
	public void onClickMore() {

		getMoreChannelData();
	}

	@Override
	public void onOffLineComplete() {

		// After an offline download the cache is re-read, which rebuilds the adapter through
		// mHandler.
		String text = "离线下载已完成";
		startPopText(text, 2500);
		queryData();

	}

	@Override
	public void setOnRefreshCompleteListener(
			MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// Request code 9 returns an edited News item. Its index is looked up on a worker, the
			// item is replaced on the UI thread, and it is stored through NewsDao on a separate
			// thread.
			if (requestCode == 9 && data != null) {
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
							commonAdapter.notifyDataSetChanged();

							new Thread() {
								public void run() {

									super.run();

									String channelID = news.getChannelID();
									// The row is matched by u and channelID, so an item without a
									// channel ID is changed only in memory.
									if (channelID != null) {
										String[] columeNames = { "u",
												"channelID" };
										String[] columeValues = {
												news.getU(),
												channelID };

										NewsDao<News> dao = new NewsDao<News>(
												activity);
										dao.update(news, columeNames, columeValues);
									}

								}
							}.start();

						}
					}.execute();

				}
			}
		}

	}
}
