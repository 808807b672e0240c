/*
 * Shows the topic list of one channel in a pull-to-refresh list whose view is built once and then
 * reused. The list is first filled from JSON cached under "topic" and later replaced by
 * GetTopicTask results. onRefresh and the reload button start a request directly, while
 * forceRefresh and autoRefreshIfNeeded go through pull_refresh_view.refresh(). Each result reaches
 * TopicOnNetRequestListener, which ends the refresh, notifies the OnRefreshCompleteListener,
 * updates the adapter and flashes a short message.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.TopicAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.HotNews;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetTopicTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseFragment implements View.OnClickListener,
		PullRefreshView.OnRefreshListener {

	private View mMain;
	private String channelId;
	private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;
	private PullRefreshView pull_refresh_view;
	private Pull_Refresh_ListView news_list;
	private Activity activity;
	private TopicAdapter topicAdapter;
	private View loading_view;
	private View reload;
	private TextView pop_text;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments Bundle must exist, or this line throws. A missing key leaves channelId
		// null, which turns off the time-based auto refresh for a non-empty list.
		channelId = bundle.getString("channelId");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Returns the view built earlier instead of inflating again. It is first detached from its
		// old parent, because a View can have only one parent.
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
		news_list = (Pull_Refresh_ListView) mMain
				.findViewById(R.id.news_list);
		loading_view = mMain.findViewById(R.id.loading_view);
		reload = mMain.findViewById(R.id.reload);
		reload.setOnClickListener(this);
		
		pop_text=(TextView) mMain.findViewById(R.id.pop_text);
		
		// The "img" channel gets no list dividers; every other channel gets a height of 1.
		if ("img".equals(channelId)) {
			news_list.setDividerHeight(0);
		} else {
			news_list.setDividerHeight(1);
		}
		initData();
		return mMain;
	}
	/**
	 * An adapter with no data is installed first, so the list always has one. The loading view is
	 * hidden only if at least one cached item parses. Any exception, such as malformed JSON, is
	 * printed and leaves the list empty with loading still shown.
	 */
	private void initData() {
		try {
			Gson gson = new Gson();

			topicAdapter = new TopicAdapter(activity, null);
			news_list.setAdapter(topicAdapter);
			String json = SharePreferenceUtil.getChannelNewsJson(activity,
					"topic");
			Type type = new TypeToken<ArrayList<HotNews>>() {
			}.getType();
			ArrayList<HotNews> list = gson.fromJson(json, type);
			if (list != null && list.size() > 0) {
				topicAdapter.setHotNews(list);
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

	@Override
	public void autoRefreshIfNeeded() {
		if (isAutoRefreshNeeded()) {
			Handler handler = new Handler();
			// The Handler binds to the calling thread's Looper. The refresh starts 300 ms later,
			// and only if the view still exists.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pull_refresh_view != null) {
						pull_refresh_view.refresh();
					}
				}
			}, 300);

		}

	}
	// needed when the list is empty or the last refresh is older than 30 minutes
	private boolean isAutoRefreshNeeded() {
		if (news_list == null) {
			return false;
		}
		boolean needed = false;
		ListAdapter adapter = news_list.getAdapter();
		// The list may wrap the adapter to add header views, so the count comes from the wrapped
		// adapter. The wrapper's count would include the headers.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter == null || adapter.getCount() == 0) {
			needed = true;
         }else {
			String channelID = getChannelId();
			// With a non-empty list and a null channel id, no auto refresh is made.
			if (null != channelID) {
				long refreshTime = SharePreferenceUtil.getRefreshTime(activity, channelID);
				needed = BaseUtil.isTimeUp(refreshTime, 1800000L);
			}
		}

		return needed;
	}

	@Override
	public void forceRefresh() {
		if (pull_refresh_view != null) {
			pull_refresh_view.refresh();
		}
		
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
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			refresh();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		if (news_list != null) {
			// Jumps to the first row before starting a new GetTopicTask, whose result goes to a
			// fresh TopicOnNetRequestListener.
			news_list.setSelection(0);
		}
		new GetTopicTask(activity, new TopicOnNetRequestListener())
				.exe(new Void[] {});
	}

	class TopicOnNetRequestListener implements UriUtil.OnNetRequestListener<List<HotNews>> {

		@Override
		public void onNetRequest(List<HotNews> hotNews) {
			loading_view.setVisibility(View.GONE);
			pull_refresh_view.completeRefresh();
			ImageLoad.getInstence().setScrolling(false);
			if (onRefreshCompleteListener != null) {
				onRefreshCompleteListener.onRefreshComplete(getChannelId());
			}
			String show_text=null;
			// A null list counts as a network failure. Otherwise c is worked out by
			// getNewDataCount against the old data, before setHotNews replaces it. For example,
			// three new items give the "updated 3" message, and zero gives the no-update message.
			if (hotNews != null) {
				int c = hotNews.size();
				if (topicAdapter != null) {
					c = topicAdapter.getNewDataCount(hotNews); 
					topicAdapter.setHotNews(hotNews);
					topicAdapter.notifyDataSetChanged();
				} else {
					topicAdapter = new TopicAdapter(activity, hotNews);
					news_list.setAdapter(topicAdapter);
				}
				show_text="暂无更新，休息一会儿吧";
				if (c>0) {
					show_text="已为您更新了"+c+"条新闻";
				}
				startPopText(show_text, 2000);
			} else {
				show_text="网络不给力";
				startPopText(show_text, 2000);
			}
			// The reload button shows whenever the adapter ends up empty, for example after a
			// failed request with nothing cached.
			if (topicAdapter != null) {
				int count = topicAdapter.getCount();
				if (count == 0) {
					reload.setVisibility(View.VISIBLE);
				} else {
					reload.setVisibility(View.GONE);
				}
			}
		}
		
	}
	/**
	 * The text is always replaced, but the 300 ms fade-in and the hide after delayedTime start
	 * only when the label is hidden. A call made while a message is showing changes its words
	 * without extending its time.
	 */
	private void startPopText(String showtext, long delayedTime) {
		pop_text.setText(showtext);
		int vis=pop_text.getVisibility();
		if (vis==View.VISIBLE) {
			return;
		}
		pop_text.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
		pop_text.startAnimation(alphaAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pop_text.setVisibility(View.GONE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(300);
				pop_text.startAnimation(alphaAnimation);
				pop_text.setClickable(false);
			}
		}, delayedTime);

	}
}
