/*
 * Shows one news channel as a pull-to-refresh list, first filling it from news JSON cached in
 * shared preferences and then fetching fresh data through GetChannelNewsTask. A pull-down or a
 * reload click calls refresh, whose result arrives in onNetRequest, which replaces the list, saves
 * it and the refresh time back to preferences, and shows a short pop text. Reaching the last row
 * when the list goes idle starts a paged load keyed by the last item's c_pos, answered by the
 * inner listener, with isMoreAble gating new page requests. A detail screen returning with request
 * code 9 swaps the edited item in and rewrites the cache.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.CustomAdapter;
import com.qihoo360.news.adpter.NewsCommonAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetChannelNewsTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomFragment extends BaseFragment implements PullRefreshView.OnRefreshListener,
		View.OnClickListener, UriUtil.OnNetRequestListener<List<News>>,
		AbsListView.OnScrollListener, NewsCommonAdapter.OnClickMoreLisener {

	private PullRefreshView pull_refresh_view;
	private Pull_Refresh_ListView news_list;
	private Channel channel;
	/**
	 * Gate for paged loading: cleared just before a page request starts, set again when a page
	 * returns items, after a refresh returns items, or when no request could be made; left false
	 * after an empty or failed page.
	 */
	private boolean isMoreAble = true;
	/**
	 * Kept across view recreation so onCreateView can return the same tree with its list contents.
	 */
	private View mMain, loading_view, reload;

	private TextView pop_text;

	private CustomAdapter customAdapter;

	private Activity activity;

	/**
	 * Told the channel id each time a refresh result arrives, whether or not it holds news.
	 */
	private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Channel may be null here; then getChannelId gives null and getC_T gives 0.
		channel = (Channel) getArguments().getSerializable("channel");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
		// On a later onCreateView the kept view is detached from its old parent, because a view
		// that still has a parent cannot be added to a new container; initData is not run again.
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
		pull_refresh_view.setRefreshListener(this);
		String channelId = getChannelId();
		pull_refresh_view.setChannelId(channelId);
		news_list = (Pull_Refresh_ListView) mMain.findViewById(R.id.news_list);
		news_list.setOnScrollListener(this);
		loading_view = mMain.findViewById(R.id.loading_view);
		reload = mMain.findViewById(R.id.reload);
		reload.setOnClickListener(this);
		pop_text = (TextView) mMain.findViewById(R.id.pop_text);
		// Must run after the lookups above, since it uses news_list and loading_view.
		initData();
		return mMain;
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		/**
		 * 加载默认视图
		 * */
		try {
			String channelId = getChannelId();
			// The adapter is set before the cache is read so the list has one even when parsing
			// fails.
			customAdapter = new CustomAdapter(activity, null, channelId, 0,
					this);
			news_list.setAdapter(customAdapter);
			// 去SharedPrefrence 里面取缓存数据
			String key = channelId;
			Gson gson = new Gson();
			String json = SharePreferenceUtil.getChannelNewsJson(activity, key);
			Type type = new TypeToken<ArrayList<News>>() {
			}.getType();

			// Gson returns null for null input, so a channel with no cache keeps the loading view;
			// malformed JSON throws and is caught below with the same result.
			ArrayList<News> newsList = gson.fromJson(json, type);
			if (newsList != null && newsList.size() > 0) {
				customAdapter.setNews_list(newsList);
				loading_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** 检查是否需要上拉加载更多 */
		checkGetMoreData(news_list);
	}
	
	/**
	 * 顶部提示框
	 * 
	 * @param text
	 * @param delayedTime
	 */
	private void startPopText(String text, long delayedTime) {
		pop_text.setText(text);
		int visibilety = pop_text.getVisibility();
		// If the text is already showing, only its words change and no new hide is scheduled, so
		// the earlier timer still hides it.
		if (visibilety != View.VISIBLE) {
			// 显示提示的动画
			pop_text.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(300);
			pop_text.startAnimation(animation);

			// 延迟隐藏提示
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pop_text.setVisibility(View.GONE);
					Animation animation = new AlphaAnimation(1f, 0f);
					animation.setDuration(300);
					pop_text.startAnimation(animation);
					pop_text.setClickable(false);
				}
			}, delayedTime);
		}
	}
	
	private int getC_T(){
		return channel!=null?channel.getType():0;
	}
	
	public String getChannelId() {
		return channel != null ? channel.getId() : null;
	}

	/**
	 * 延迟检查，在列表为空或数据已过期时自动刷新
	 */
	public void autoRefreshIfNeeded() {
		// The check runs 300 ms later on the calling thread's looper and does nothing if the view
		// was never built.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAutoRefreshNeeded()) {
					if (pull_refresh_view != null) {
						pull_refresh_view.refresh();
					}
				}
			}
		}, 300);
	}
	
    /** 判断列表是否为空，或时间错（半小时算过期所需刷新） */
	private boolean isAutoRefreshNeeded(){
		boolean result = false;
		if (news_list != null) {
			ListAdapter adapter = news_list.getAdapter();
			// With headers or footers the list wraps the adapter, whose count includes them;
			// unwrapping counts only news rows.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter == null || adapter.getCount() == 0) {
				result = true;
			} else {
				// Having data also hides the loading view.
				if (loading_view.getVisibility() == View.VISIBLE) {
					loading_view.setVisibility(View.GONE);
				}
				String channelID = getChannelId();
				if (channelID != null) {
					long refreshTime = SharePreferenceUtil.getRefreshTime(
							activity, channelID);
					// 1800000 ms is 30 minutes, the age after which the comment above treats the
					// list as stale.
					result = BaseUtil.isTimeUp(refreshTime, 1800000L);
				}
			}
		}
		return result;
	}

	public void forceRefresh() {
		if (pull_refresh_view != null) {
			pull_refresh_view.refresh();
		}
	}

	/**
	 * 监听下线完成事件
	 */
	public void onOffLineComplete() {
	}

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setOnRefreshCompleteListener(
			MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * 刷新按钮
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.reload:
			// The spinner is shown before the request so the empty screen shows progress.
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			refresh();
			break;
		}
	}

	private void refresh() {
		if (news_list != null)
			news_list.setSelection(0);
		String channelId = getChannelId();
		// No position is passed here, unlike getMoreChannelData, which passes the last item's
		// c_pos.
		String c_id = null;
		String type = ""+getC_T();
		// Needs customAdapter, which initData creates during onCreateView.
		new GetChannelNewsTask(activity, 20, channelId, c_id, type,customAdapter.getNews_list(),
				this).exe();
	}

	// 普通刷新视图返回一组news
	@Override
	public void onNetRequest(List<News> news_list_result) {
		ImageLoad.getInstence().setScrolling(false);
		String channelId = getChannelId();
		// 下拉刷新完成
		if (onRefreshCompleteListener != null)
			onRefreshCompleteListener.onRefreshComplete(channelId);

		long currentTime = System.currentTimeMillis();
		// Saved on every result, a null one included, so any answer resets the 30-minute age used
		// by isAutoRefreshNeeded.
		SharePreferenceUtil.saveRefreshTime(activity, currentTime, channelId);

		loading_view.setVisibility(View.GONE);
		news_list.setSelection(0);
		pull_refresh_view.completeRefresh();
		String text;
		if (news_list_result != null) {
			if (news_list_result.size() > 0) {
				int size = news_list_result.size();
				// Counted before the list is replaced, while the adapter still holds the old
				// items.
				int updateCount = customAdapter.getUpdateCount(news_list_result);
				customAdapter.setNews_list(news_list_result);
				isMoreAble = true;
				// 保存数据
				Gson gson = new Gson();
				String json = gson.toJson(news_list_result);
				String key = channelId;
				SharePreferenceUtil.saveChannelNewsJson(activity, json, key);

				text = "暂无更新，休息一会儿吧";
				if (updateCount > 0) {
					// For example 3 new items give "已为您更新了3条新闻".
					text = "已为您更新了" + updateCount + "条新闻";
				}
				startPopText(text, 2500);
				customAdapter.notifyDataSetChanged();
			}
			// An empty but non-null result keeps the old list and shows no pop text, yet still
			// checks for paging.
			checkGetMoreData(news_list);
		} else {
			text = activity.getResources().getString(R.string.net_err);
			startPopText(text, 2000);
		}

		// Reload shows only when the adapter ends up empty, after a success or a failure alike.
		int count = customAdapter.getCount();
		if (count == 0) {
			reload.setVisibility(View.VISIBLE);
		} else {
			reload.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Fling state is not handled, so the scrolling flag set on touch stays on until the list
		// goes idle.
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			ImageLoad.getInstence().setScrolling(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			checkGetMoreData(view);
			ImageLoad.getInstence().setScrolling(false);
			break;
		}
	}

	private void checkGetMoreData(AbsListView view) {
		if (view != null) {
			int lastPostition = view.getLastVisiblePosition();
			int count = view.getCount();
			// For example 20 rows with last visible position 19 means the bottom is on screen;
			// both values come from the view, so footer rows count too.
			if (lastPostition == count - 1) {
				if (isMoreAble) {
					// Cleared before the request so more idle events at the bottom start no
					// duplicate load.
					isMoreAble = false;
					getMoreChannelData();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// ///////////////////////////上拉请求///////////////////////////////
	class MoreChannelOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<News>> {
		@Override
		public void onNetRequest(List<News> news_list) {
			ImageLoad.getInstence().setScrolling(false);
			int isMore;
			if (news_list != null) {
				if (news_list.size() > 0) {
					isMoreAble = true;
					isMore = 0;
					customAdapter.addData(news_list);
				} else {
					isMoreAble = false;
					isMore = 1;
				}
			} else {
				isMoreAble = false;
				isMore = -1;
			}
			// The adapter gets the code in all three cases before the redraw.
			customAdapter.setMore(isMore);
			customAdapter.notifyDataSetChanged();
			// 0 : 可以加载；1 : 已经到底，没数据； -1 : 网络错误
		}
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreChannelData() {
		if (customAdapter != null) {
			// Pages are requested from the last item's c_pos, and no current list is passed,
			// unlike refresh.
			News news = customAdapter.getLastItem();
			if (news != null) {
				String channelId = getChannelId();
				String pos = news.getC_pos();
				String type = ""+getC_T();
				new GetChannelNewsTask(activity, 20, channelId, pos, type, null,
						new MoreChannelOnNetRequestListener()).exe();
			} else {
				// No item means no request, so the gate is reopened to let a later check try
				// again.
				isMoreAble = true;
			}
		} else {
			isMoreAble = true;
		}
	}
	
	// 详情页返回后更新对应条目
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only results for request code 9 carrying a News under "news" are applied.
			if (requestCode == 9) {
				if (data != null) {
					final News news = (News) data
							.getSerializableExtra("news");
					if (news != null && customAdapter != null) {
						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								// The item is located by its u value, with the lookup run off the
								// main thread.
								String u = news.getU();
								int index = customAdapter
										.getIndexByUrl(u);
								return index;
							}

							@Override
							protected void onPostExecute(Integer index) {
								// Uses the index found in the background step against the
								// adapter's current list.
								customAdapter.replaceItem(news,
										index);
								customAdapter.notifyDataSetChanged();
								// 保存数据
								new Thread() {
									@Override
									public void run() {
										super.run();
										String channelId = getChannelId();
										List<News> news_list = customAdapter
												.getNews_list();
										if (news_list != null
												&& news_list.size() > 0) {
											Gson gson = new Gson();
											String json = gson
													.toJson(news_list);
											String key = channelId;
											SharePreferenceUtil
													.saveChannelNewsJson(
															activity, json, key);
										}
									};
								}.start();
							}
						}.execute();
					}
				}
			}
		}
	}

	/**
	 * Clicks on the adapter's more control do nothing in this fragment.
	 */
	@Override
	public void onClickMore() {
		
	}
}
