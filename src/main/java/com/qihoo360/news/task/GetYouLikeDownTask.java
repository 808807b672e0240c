/*
 * Loads older items for a channel, up to the time given as to. Up to 20 stored items from the two
 * hours before to are read first. Only when none are found does it fetch a four-hour window from
 * the server, give each item not tagged "vedio" a descending synthetic time, store and return
 * them. If the server returns no items, it falls back to all stored history. Wi-Fi-only offline
 * download may start before the listener is called.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class GetYouLikeDownTask extends BaseTask<String, Void, List<News>> {
	private Context context;
	private UriUtil.OnNetRequestListener<List<News>> onNetRequestListener;
	private String channelId;
	private String down;
	/**
	 * Upper time bound in milliseconds for both the database query and the server request.
	 */
	private long to;

	public GetYouLikeDownTask(Context context, String channelId, String down,
			long to, UriUtil.OnNetRequestListener<List<News>> onNetRequestListener) {
		this.context = context;
		this.channelId = channelId;
		this.down = down;
		this.to = to;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected List<News> doInBackground(String... params) {
		try {
			long to = this.to;
			// Two hours is 7,200,000 ms, so with to = 10,000,000 the stored window starts at
			// 2,800,000.
			long from = to - 1000 * 60 * 60 * 2;
			// 1.read from db
			List<News> news_list = new NewsDao<News>(context).query(News.class,
					channelId, 0, 20, "timeOder", to, from);
			if (news_list == null || news_list.size() == 0) {
				// The server window is widened to four hours, 14,400,000 ms.
				from = to - 1000 * 60 * 60 * 4;
				int len = 20;
				URI youlikeUri = UriUtil.getYoulikeUri(context, channelId, len,
						down, from, to, false);
				String result = HttpUtil.doGetRequest(youlikeUri);
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<News>>() {
				}.getType();
				ArrayList<News> news_list1 = gson.fromJson(result, type);
				// A null body marks the network as unreachable, which later decides between
				// returning the query result and null.
				boolean isNetAble = true;
				if (result == null) {
					isNetAble = false;
				}
				if (news_list1 != null && news_list1.size() > 0) {
					long searchRange = 1000 * 60 * 60 * 2;
					long time = to;
					double interval = 0;
					for (News news : news_list1) {
						if (news != null) {
							// Each gap is at most a tenth of two hours, 720,000 ms. With random
							// 0.5, an item lands 361,000 ms (gap plus one second) before the
							// previous one, so times strictly descend.
							interval = (searchRange * Math.random()) / 10;
							time = (long) (time - interval - 1000);
							String p = BaseUtil.formatToFormatTime(time);
							news.setTimeOder(time);
							news.setP(p);
							news.setChannelID(channelId);
							String tag = news.getTag();
							if(!"vedio".equals(tag)){
								
								// The database query may have returned null, so the list is
								// created on first use.
								if(news_list == null){
									news_list = new ArrayList<News>();
								}
								news_list.add(news);
							}
						}
					}
					// add to db
					
					new NewsDao<News>(context).insertList(news_list);
				} else {
					// get history data
					news_list = new NewsDao<News>(context).query(News.class,
							channelId, 0, 20, "timeOder", to, 0);
					// Even with the window reopened from 0, nothing stored and an unreachable
					// network gives null; a reachable network returns the query result as it is.
					if (news_list == null || news_list.size() == 0) {
						if (!isNetAble) {
							news_list = null;
						}
					}
				}
			}
			return news_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(List<News> result) {
		super.onPostExecute(result);
		
		boolean isAutoOfflineWithWify = SharePreferenceUtil.isAutoOfflineWithWify(context);
		boolean netTypeMobile = BaseUtil.isNetTypeMobile(context);
		// Offline detail download needs a non-null result, the auto-offline setting and a
		// non-mobile connection; it gets its own copy of the list.
		if(result!=null&&isAutoOfflineWithWify&&!netTypeMobile){
			//获取当前的数据，进行详情页的离线下载
			ArrayList<News> list = new ArrayList<News>();
			list.addAll(result);
			new NewsDetailOffLineDownloadTask(context, list).start();
		}
		
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
	}

	protected void onCancelled() {
		super.onCancelled();
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(11)
	protected void onCancelled(List<News> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
