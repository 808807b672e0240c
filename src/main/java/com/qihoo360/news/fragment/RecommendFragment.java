/*
 * Shows one news channel, whose id comes from the fragment arguments. The list starts from locally
 * stored items and is then refreshed from the network and paged further as the user scrolls.
 * `initViews` loads local rows through `queryData` on a background thread, and `mHandler` installs
 * them in a new adapter and, for message 0, calls `autoRefreshIfNeeded`. A pull refresh goes
 * through `refresh`, which throttles rapid repeats and sizes the request by the time since the
 * saved refresh time. `GetYouLikeTask` results go to `onNetRequestListener`. Reaching the list end
 * starts `GetYouLikeDownTask`, whose results go to `onMoreNetRequestListener`, and the
 * `isMoreAble` flag keeps a second page load from starting while one is pending. A broadcast
 * receiver registered from `onCreate` to `onDestroy` removes deleted push items from the list.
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
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.NewsListAdapter;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.fragment.MainFrgment.OnRefreshCompleteListener;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetYouLikeDownTask;
import com.qihoo360.news.task.GetYouLikeTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.PullRefreshView.OnRefreshListener;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.util.List;

/**
 * 模块频道
 *
 */
public class RecommendFragment extends BaseFragment implements OnScrollListener, OnClickListener,OnRefreshListener {

	// 主界面
	private View mMain;
	private Pull_Refresh_ListView news_listview;
	private Activity activity;
	private NewsListAdapter newsListAdapter;
	private View footer;
	private View loading_view;
	private TextView loading_text;
	private View bar;
	// 正在刷新进度图
	private View reload;
	private PullRefreshView pull_refresh_view;
	private String channelId;
	
	private OnRefreshCompleteListener onRefreshCompleteListener;
	
	private TextView pop_text;
	
	@Override
	public void onAttach(Activity activity) {
		// The activity is kept as the context for inflating, preferences, the database and
		// broadcast registration.
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments carrying "channelId". A missing string leaves `channelId` null, which
		// `getChannelId` turns into an empty id.
		channelId = getArguments().getString("channelId");
		IntentFilter filter = new IntentFilter();
		// Both actions are registered, but `onReceive` acts only on "ACTION_PUSH_DELETE".
		filter.addAction("ACTION_ONLOCATION_CHANGE");
		filter.addAction("ACTION_PUSH_DELETE");
		activity.registerReceiver(onBroadcastReceiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(onBroadcastReceiver);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (mMain != null) {
			ViewParent parent = mMain.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mMain);
			}
		} else {
			mMain = inflater.inflate(R.layout.fragment_recommend, container, false);
			initViews(mMain);
		}
		return mMain;
	}
	private void initViews(View mMain) {
		LayoutInflater mInflater = LayoutInflater.from(activity);
		
	    // The footer is the load-more row. It stays hidden until the list has data, then doubles
	    // as a tap target for retrying.
	    footer = mInflater.inflate(R.layout.news_list_footer, null);
	    footer.setOnClickListener(this);
	    // 初始化加载更多的view
 		loading_text = (TextView) footer.findViewById(R.id.loading_text);
 		bar = footer.findViewById(R.id.loadingBar);
 		footer.setVisibility(View.GONE);

		pull_refresh_view = (PullRefreshView) mMain.findViewById(R.id.channel_pull_refresh_view);
		pull_refresh_view.setRefreshListener(this);
		String channelId = getChannelId();
		pull_refresh_view.setChannelId(channelId);
		
		news_listview = (Pull_Refresh_ListView) mMain.findViewById(R.id.news_list);
		// 设置滑动监听
		news_listview.setOnScrollListener(this);
		news_listview.addFooterView(footer);
		newsListAdapter = new NewsListAdapter(activity,null);
		news_listview.setAdapter(newsListAdapter);
		// 初始化进度条
		loading_view = mMain.findViewById(R.id.loading_view);
		// 初始化重试的文本
		reload = mMain.findViewById(R.id.reload);
		reload.setOnClickListener(this);
		// 初始化弹出的文本
		pop_text = (TextView) mMain.findViewById(R.id.pop_text);
		
		// 首次进入时加载本地数据
		initData();
	}
	private void initData() {
		queryData(0);
	}
	@Override
	public String getChannelId() {
		return channelId != null ? channelId : "";
	}

	@Override
	public void autoRefreshIfNeeded() {
		long lastTime = SharePreferenceUtil.getRefreshTime(activity, getChannelId());
    	long currentTime = System.currentTimeMillis();
    	long deltaTime = currentTime-lastTime;
    	if(newsListAdapter != null){
    		int c = newsListAdapter.getCount();
    		// Refreshes when more than 1800000 ms (30 minutes) have passed since the saved refresh
    		// time, or when the list is empty. A refresh 40 minutes ago gives 2400000 > 1800000,
    		// so it refreshes.
    		if ((deltaTime > 1800000 || c==0)
    				&& pull_refresh_view != null) {
        		pull_refresh_view.refresh();
    		}
    	}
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
		case R.id.footer:
			// A footer tap loads more only after automatic paging has stopped (`isMoreAble` false
			// after an empty page or error) and no spinner is showing. This lets the user retry by
			// hand.
			if (!isMoreAble&&bar.getVisibility() == View.GONE) {
				getMoreNews();
				loading_text.setText(R.string.loading_more);
				bar.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	private UriUtil.OnNetRequestListener<List<News>> onNetRequestListener = new UriUtil.OnNetRequestListener<List<News>>() {
		@Override
		public void onNetRequest(List<News> news_list) {
			ImageLoad.getInstence().setScrolling(false);
			if (onRefreshCompleteListener != null) {
				onRefreshCompleteListener.onRefreshComplete(getChannelId());
			}
			long currentTime = System.currentTimeMillis();
			String CHANNEL_ID = getChannelId();
			// 保存刷新时间
			SharePreferenceUtil.saveRefreshTime(activity, currentTime, CHANNEL_ID);
			loading_view.setVisibility(View.GONE);
			 // 刷新到顶部
			news_listview.setSelection(0);
			// 更新刷新区域状态
			pull_refresh_view.completeRefresh();
			if (news_list != null) {
				if(news_list.size()>0){
					// 提示更新了n条微闻
					String text = "已为您更新了" + news_list.size() + "条新闻";
					startPopText(text, 2500);
					
					News news = newsListAdapter.getFirstItem();
					
					boolean isTimeTooLong = false;
					
						if(news != null){
							String timeString = news.getP();
							long timestamp = BaseUtil.parseTime(timeString);
							// A timestamp of 0 is skipped. Otherwise, when the newest shown item
							// is more than 7200000 ms (2 hours) old, the list is replaced with
							// `setNews_list`; else the new items go through `setData`.
							if(timestamp!= 0 && currentTime-timestamp>7200000){
								isTimeTooLong = true;
							}
						}
					
					
					if(isTimeTooLong){
						newsListAdapter.setNews_list(news_list);
					}else{
						newsListAdapter.setData(news_list);
					}
					newsListAdapter.notifyDataSetChanged();
					footer.setVisibility(View.VISIBLE);
				}
				
				// 如果最后一个item可见，直接加载更多
				checkGetMoreData(news_listview);
				
			} else {
				// 没有获取到,弹出提示
				String text = activity.getResources().getString(R.string.net_err);
				startPopText(text, 2000);
			}
			// Reload is shown only when the adapter ends up empty after the result.
			int c = newsListAdapter.getCount();
			if(c==0){
				reload.setVisibility(View.VISIBLE);
			}else{
				reload.setVisibility(View.GONE);
			}
		}
	};
	
	private UriUtil.OnNetRequestListener<List<News>> onMoreNetRequestListener = new UriUtil.OnNetRequestListener<List<News>>() {

		@Override
		public void onNetRequest(List<News> news_list) {
			ImageLoad.getInstence().setScrolling(false);
			if (news_list != null) {
				if(news_list.size()>0){
					// A non-empty page re-enables automatic paging, which `checkGetMoreData`
					// disabled before the request.
					isMoreAble = true;
					// 更新列表
					newsListAdapter.addData(news_list);
					newsListAdapter.notifyDataSetChanged();
				}else{ // 新闻没有更多
					isMoreAble = false;
					String text = activity.getResources().getString(R.string.no_more_data);
					startPopText(text, 2000);
				}
			} else {
				isMoreAble = false;
				String text = activity.getResources().getString(R.string.net_err);
				startPopText(text, 2000);
			}
			if(isMoreAble){
				loading_text.setText(R.string.loading_more);
				bar.setVisibility(View.VISIBLE);
			}else{
				// After an empty page or error, the footer shows this text with no spinner. From
				// then on paging proceeds only by tapping the footer.
				loading_text.setText("点击查看更多新闻\u001f");
				bar.setVisibility(View.GONE);
			}
		}
	};
	private void refresh() {
		String channelId = getChannelId();
		
		long lastTime = SharePreferenceUtil.getRefreshTime(activity, channelId);
		long currentTime = System.currentTimeMillis();
		
		long deltaTime = currentTime-lastTime;
		
		// Throttles rapid repeats. It shows a message instead of fetching when both this and the
		// previous interval since the saved refresh time are under 3000 ms. `lastDeltaTime` starts
		// at `Long.MAX_VALUE`, so the first refresh is never throttled.
		if(lastDeltaTime<3000 && deltaTime <3000){
			startPopText("亲，刷得好快，休息一下吧", 2500);
			lastDeltaTime = deltaTime;
			pull_refresh_view.completeRefresh();
			int c = 0;
			if(newsListAdapter!= null){
				c = newsListAdapter.getCount();
			}
			if(c==0){
				reload.setVisibility(View.VISIBLE);
			}
		}else{
			// Asks for 6 items plus one per 30000 ms elapsed, capped at 15. After 120000 ms: 6 + 4
			// = 10. After 300000 ms: 16, capped to 15.
			int len = (int)(6+(deltaTime)/30000);
			if(len>15){
				len = 15;
			}
			if(newsListAdapter != null){
				int c = newsListAdapter.getCount();
				

				if(c == 0){
					reload.setVisibility(View.GONE);
					// An empty list asks for 20 items, ignoring the elapsed-time count.
					len = 20;
				}else{
					reload.setVisibility(View.VISIBLE);
				}
			}
			
			lastDeltaTime = deltaTime;
			
			new GetYouLikeTask(activity, channelId,len,onNetRequestListener).execute();
			reload.setVisibility(View.GONE);
			news_listview.setSelection(0);
		}
	}
	private long lastDeltaTime = Long.MAX_VALUE;
	private void queryData(final int type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				long max = SharePreferenceUtil.getRefreshTime(activity, getChannelId());
				//2小时前
				long min = max-7200000;
				NewsDao<News> dao = new NewsDao<News>(activity);
				List<News> news_list = dao.query(News.class,getChannelId(),0,20,"timeOder",max,min);
				Message msg = new Message();
				msg.what = type;
				msg.obj = news_list;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Each message replaces the adapter with a new one built from the loaded list. Type 0 (first
	 * load) then checks for an auto refresh, and type 1 (after offline download) only shows the
	 * rows.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				int what = msg.what;
				List<News> news_data_list = (List<News>)msg.obj;
				newsListAdapter = new NewsListAdapter(activity, news_data_list);
				news_listview.setAdapter(newsListAdapter);
				
				int c = newsListAdapter.getCount();
				if(c!= 0){
					reload.setVisibility(View.GONE);
					loading_view.setVisibility(View.GONE);
					footer.setVisibility(View.VISIBLE);
				}
			switch ( what) {
			case 0:
				autoRefreshIfNeeded();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * True lets reaching the list end start a page load. It is cleared while a load is pending and
	 * after an empty page or error.
	 */
	private boolean isMoreAble = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 调用图片加载类，将全局的图片加载标记改为true，不加载图片
			ImageLoad.getInstence().setScrolling(true);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 检查是否需要获取更多微闻
			checkGetMoreData(view);
			//静止后重新允许图片加载
			ImageLoad.getInstence().setScrolling(false);

			break;
		}
	}
	
	// 检查是否需要获取更多微闻
	private void checkGetMoreData(AbsListView view){
		if (view != null) {
			int lastPostition = view.getLastVisiblePosition();
			// The count comes from the list view and includes the footer row, so the test is true
			// when the footer is the last visible position.
			int count = view.getCount();

			if (lastPostition == count - 1 && isMoreAble) {
				// The flag is cleared before the request so later scroll stops do not start a
				// duplicate load.
				isMoreAble = false;
				getMoreNews();
			}
		}
	}
	private void getMoreNews(){
		News news = newsListAdapter.getLastItem();
		if (news != null) {
			// Pages continue from the last item's `timeOder` value. With no last item, nothing is
			// requested and the flag is restored so a later scroll can try again.
			long from = news.getTimeOder();
			String down = "1";
			new GetYouLikeDownTask(activity, getChannelId(),down,from, onMoreNetRequestListener).exe();
		}else{
			isMoreAble = true;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void startPopText(String text,long delayedTime){
		if(pop_text != null){
			pop_text.setText(text);
			// 已经在显示中就不用管了
			if(pop_text.getVisibility()!= View.VISIBLE){
				pop_text.setVisibility(View.VISIBLE);
				// 提示更新了n条微闻，开始动画
				AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
				animation.setDuration(300);
				pop_text.startAnimation(animation);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pop_text.setVisibility(View.GONE);
						// 隐藏动画
						AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
						animation.setDuration(300);
						pop_text.startAnimation(animation);
						pop_text.setClickable(false);
					}
				}, delayedTime);
			}
		}
	}
	
	@Override
	public void forceRefresh() {
		if(pull_refresh_view != null){
			pull_refresh_view.refresh();
		}
	}
	@Override
	public void setOnRefreshCompleteListener(
			OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}
	@Override
	public void onOffLineComplete() {
		startPopText("离线下载已完成", 2500);
		// 获取本地已刷新的数据
		queryData(1);
	}
	
	private BroadcastReceiver onBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ACTION_PUSH_DELETE".equals(action)){
				// Removes the item with the broadcast URL from the adapter and redraws.
				String url = intent.getStringExtra("url");
				if(newsListAdapter != null){
					newsListAdapter.removePushUrl(url);
					newsListAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 9 with `RESULT_OK` and a "news" extra is handled. The stored row is
		// updated off the UI thread, then the list entry is replaced on the UI thread.
		if(resultCode == Activity.RESULT_OK && requestCode == 9){
			if(data != null){
				final News news = (News)data.getSerializableExtra("news");
				if(news!= null && newsListAdapter!= null){
					new AsyncTask<Void, Void, Integer>(){
						@Override
						protected Integer doInBackground(Void... params) {
							//更新本地数据
							String channelID = news.getChannelID();
							if(channelID != null){
								NewsDao<News> dao = new NewsDao<News>(activity);
								// The stored row is matched on both URL and channel id, and the
								// update is skipped when the returned item has no channel id.
								String[] columeNames = new String[]{"u","channelID"};
								String[] columeValues = new String[]{news.getU(),channelID};
								dao.update(news, columeNames, columeValues);
							}
							
							//更新列表
							String u = news.getU();
							int index = newsListAdapter.getIndexByUrl(u);
							return index;
						}
						@Override
						protected void onPostExecute(Integer index) {
							newsListAdapter.replaceItem(news,index);
							newsListAdapter.notifyDataSetChanged();
						}
					}.execute();
				}
			}
		}
	}
}
