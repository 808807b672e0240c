/*
 * Shows a three-tab ranking list that can be refreshed by pulling down, with the `type` field
 * selecting the ranking: 1 for likes (the default), 2 for dislikes and 0 for comments. A
 * pull-to-refresh or reload tap goes through `onRefresh` and `refresh`, which start a
 * `GetRankTask` with a listener chosen by `type`. The result comes back to `handleResult`, which
 * fills the shared `RankAdapter`. Switching tabs changes `type`, the pull view's channel id and
 * the adapter's type, and fetches only when the adapter reports no data. An item returned from a
 * detail screen replaces its list entry, and the list is saved as JSON under the key "rank" plus
 * `type`.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.RankAdapter;
import com.qihoo360.news.fragment.MainFrgment.OnRefreshCompleteListener;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetRankTask;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.PullRefreshView.OnRefreshListener;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.util.List;

public class RankFragment extends BaseFragment implements OnClickListener,OnRefreshListener,OnCheckedChangeListener,OnScrollListener{
	private View mMain;
	private PullRefreshView pull_refresh_view;
	// 新闻列表
	private Pull_Refresh_ListView news_list;
	// 新闻列表适配器
	private RankAdapter adapter;
	
	private OnRefreshCompleteListener onRefreshCompleteListener;
	
	private View loading_view;
	private View reload;
	
	
	
	/**
	 * Current ranking tab: 1 likes, 2 dislikes, 0 comments. It is appended to "rank" to build the
	 * pull view's channel id and the saved-list key, so "rank1" belongs to the likes tab.
	 */
	private int type=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment keeps one view for its whole life. When the view is re-requested, it is
		// detached from its old parent, because adding a view that still has a parent throws.
		if(mMain != null){
			// 复用已创建的视图，先从原来的父视图中移除
			ViewParent parent = mMain.getParent();
	        if (parent != null &&parent instanceof ViewGroup) {
	            ((ViewGroup) parent).removeView(mMain);
	        }
		}else{
			mMain = inflater.inflate(R.layout.rank_fragment,container, false);
			//初始化进度条
			loading_view = mMain.findViewById(R.id.loading_view);
			reload = mMain.findViewById(R.id.reload);
			reload.setOnClickListener(this);
			
			LayoutInflater mInflater = LayoutInflater.from(getActivity());	    
		    // The header is inflated without a parent and later added as a list header, so the tab
		    // buttons scroll with the list.
		    RadioGroup header = (RadioGroup) mInflater.inflate(R.layout.rank_header, null);
		    header.setOnCheckedChangeListener(this);
			pull_refresh_view = (PullRefreshView)mMain.findViewById(R.id.channel_pull_refresh_view);
			pull_refresh_view.setRefreshListener(this);
			String channelId = getChannelId();
	
			news_list = (Pull_Refresh_ListView) mMain.findViewById(R.id.news_list);
			
			news_list.setOnScrollListener(this);
			
			adapter = new RankAdapter(getActivity(),null,0);
			
			news_list.addHeaderView(header);
			
			news_list.setAdapter(adapter);
			//获取数据
			pull_refresh_view.setChannelId(channelId+type);

			// The first refresh runs only when the view is first built, so a reused view does not
			// fetch again.
			pull_refresh_view.refresh();
		}
		return mMain;
	}
	@Override
	public String getChannelId() {
		return "rank";
	}

	@Override
	public void onOffLineComplete() {
		
	}
	@Override
	public void autoRefreshIfNeeded() {
	}
	@Override
	public void forceRefresh() {
		pull_refresh_view.refresh();
	}
	
	@Override
	public void setOnRefreshCompleteListener(OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.reload:
			// Swaps the reload prompt for the spinner before retrying. `handleResult` hides the
			// spinner again and shows reload if the list is still empty.
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			onRefresh();
			break;

		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		List<News> currentList = null;
		if(adapter!= null){
			// Passes the current list to the task, or null if the adapter is not created yet.
			currentList = adapter.getCurrentList();
		}
		refresh(currentList);
	}
	private void refresh(List<News> currentList){
		// The default is the likes listener, so a `type` outside 0 to 2 still gets a listener.
		OnNetRequestListener<Result<List<News>>> onNetRequestListener = onDingNetRequestListener;
		 switch (type) {
		case 0:
			onNetRequestListener = onCmtNetRequestListener;
			break;
		case 1:
			onNetRequestListener = onDingNetRequestListener;
			break;
		case 2:
			onNetRequestListener = onCaiNetRequestListener;
			break;
		default:
			break;
		}
		// The listener captured here checks `type` again when the result arrives, so a result
		// whose tab is no longer selected is ignored.
		new GetRankTask(getActivity(),type,currentList,onNetRequestListener).exe();
	}
	
	private OnNetRequestListener<Result<List<News>>> onDingNetRequestListener = new OnNetRequestListener<Result<List<News>>>() {
		@Override
		public void onNetRequest(Result<List<News>> result) {
			// Drops stale results. If a likes request is in flight and the user switches to
			// dislikes (type 2), this listener sees 2 and does nothing, which leaves that tab's
			// data untouched.
			if(type ==1){
				handleResult(result,type);
			}
		}
	};
	
	private OnNetRequestListener<Result<List<News>>> onCaiNetRequestListener = new OnNetRequestListener<Result<List<News>>>() {
		@Override
		public void onNetRequest(Result<List<News>> result) {
			if(type == 2){
				handleResult(result,type);
			}
		}
	};
	private OnNetRequestListener<Result<List<News>>> onCmtNetRequestListener = new OnNetRequestListener<Result<List<News>>>() {
		@Override
		public void onNetRequest(Result<List<News>> result) {
			if(type ==0){
				handleResult(result,type);
			}
		}
	};
	/**
	 * Always ends the loading state and notifies the refresh-complete listener, even when the
	 * request failed. Data is replaced only for a non-null result with status 0.
	 */
	private void handleResult(Result<List<News>> result,int type){
		loading_view.setVisibility(View.GONE);
		if(pull_refresh_view != null){
			pull_refresh_view.completeRefresh();
		}
		if(onRefreshCompleteListener!= null){
			onRefreshCompleteListener.onRefreshComplete(getChannelId());
		}
		//新的数据
		if (result != null && result.getStatus() == 0) {
			List<News> news_list = result.getData();
			adapter.setNews_list(news_list,type);
			adapter.notifyDataSetChanged();
		} 
		// Shows reload whenever the adapter is empty after the result, whether the request failed
		// or succeeded with no rows.
		int c = adapter.getCount();
		if(c==0){
			reload.setVisibility(View.VISIBLE);
		}else{
			reload.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown button id leaves `type` unchanged, but the channel id, refresh state and
		// adapter type are still reapplied.
		if(checkedId == R.id.rank_ding_rbtn){
			// 获取点赞排行
			type = 1;
		}else if(checkedId == R.id.rank_cai_rbtn){
			// 获取踩排行
			type = 2;
		}else if(checkedId == R.id.rank_cmt_rbtn){
			// 获取留言排行
			type = 0;
		}
		String channelId = getChannelId();
		pull_refresh_view.setChannelId(channelId+type);
		// Ends any pull that is in progress for the previous tab before switching.
		pull_refresh_view.completeRefresh();
		adapter.setType(type);
		// A network fetch happens only for a tab whose data the adapter reports missing.
		// Revisiting a loaded tab shows its existing data without a request.
		boolean has = adapter.hasData();
		if(!has){
			pull_refresh_view.refresh();
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading is paused only while a finger drags the list and resumes at rest. The
		// fling state is not matched, so the flag keeps its last value during a fling.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 调用图片加载类，将全局的图片加载标记改为true，不加载图片
			ImageLoad.getInstence().setScrolling(true);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			//静止后重新允许图片加载
			ImageLoad.getInstence().setScrolling(false);

			break;
		}
	
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 9 with `RESULT_OK` and a serialized "news" extra updates the list.
		if(resultCode == Activity.RESULT_OK && requestCode == 9){
			if(data != null){
				final News news = (News)data.getSerializableExtra("news");
				if(news!= null && adapter!= null){
					new AsyncTask<Void, Void, Integer>(){
						@Override
						protected Integer doInBackground(Void... params) {
							//更新列表
							String u = news.getU();
							// Looks up the item's position by its URL off the UI thread. The
							// replacement is then done on the UI thread in `onPostExecute`.
							int index = adapter.getIndexByUrl(u);
							return index;
						}
						@Override
						protected void onPostExecute(Integer index) {
							adapter.replaceItem(news,index);
							adapter.notifyDataSetChanged();
							//保存当前列表
							new Thread(){
								@Override
								public void run() {
									super.run();
									// Persists the updated list on a separate thread. An empty or
									// null list is not saved. The key uses `type` as read when the
									// thread runs, for example "rank2" on the dislikes tab.
									List<News> news_list = adapter.getCurrentList();
									if(news_list != null && news_list.size()>0){
										Gson gson = new Gson();
										String json = gson.toJson(news_list);
										String key = "rank"+type;
										SharePreferenceUtil.saveChannelNewsJson(getActivity(), json, key);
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
