/*
 * Fetches the newest items for a channel from the server and stamps each with a synthetic
 * descending time spread over the span since the channel's last refresh. Items tagged "vedio" are
 * dropped, and the rest are saved to the database and returned. After execution, Wi-Fi-only
 * offline download of the result may start before the listener is called.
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
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class GetYouLikeTask extends BaseTask<String, Void, List<News>> {
	private Context context;
	private UriUtil.OnNetRequestListener<List<News>> onNetRequestListener;
	private String channelId;
	/**
	 * Requested item count, also the divisor that spreads the timestamps.
	 */
	private int len;

	public GetYouLikeTask(Context context, String channelId, int len,
			UriUtil.OnNetRequestListener<List<News>> onNetRequestListener) {
		this.context = context;
		this.channelId = channelId;
		this.len = len;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected List<News> doInBackground(String... params) {
		try {
			// Created up front, so an all-video response still returns an empty, non-null list.
			ArrayList<News> news_list = new ArrayList<News>();

			URI youlikeUri = UriUtil.getYoulikeUri(context, channelId, len,
					null, 0, 0, false);
			long startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(youlikeUri);
			LogUtil.debugLog("GetYouLikeTask", youlikeUri.toURL().toString(),
					startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<News>>() {
			}.getType();
			ArrayList<News> newsList = gson.fromJson(result, type);

			if (newsList != null) {
				long lastTime = SharePreferenceUtil.getRefreshTime(context,
						channelId);
				long currentTime = System.currentTimeMillis();
				long searchRange = currentTime - lastTime;
				long time = currentTime;

				// The span is capped at one hour, 3,600,000 ms, so a long-stale channel does not
				// widen the spread beyond that cap.
				if (searchRange > 60 * 60 * 1000) {
					searchRange = 60 * 60 * 1000;
				}

				double interval = 0;
				for (News news : newsList) {
					if (news != null) {
						// On average the len gaps add up to the span. With a one-hour span, len 20
						// and random 0.5, the gap is 180,000 ms, and each item also steps back one
						// extra second.
						interval = (searchRange * Math.random() * 2) / len;
						time = (long) (time - interval - 1000);
						String p = BaseUtil.formatToFormatTime(time);
						news.setTimeOder(time);
						news.setP(p);
						news.setChannelID(channelId);
						String tag = news.getTag();
						if (!"vedio".equals(tag)) {
							news_list.add(news);
						}
					}
				}

				// Only the kept items are stored, after their time, display time and channel
				// fields are set.
				new NewsDao<News>(context).insertList(news_list);

				return news_list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	protected void onPostExecute(List<News> result) {
		super.onPostExecute(result);
		boolean isAutoOfflineWithWify = SharePreferenceUtil.isAutoOfflineWithWify(context);
		boolean netTypeMobile = BaseUtil.isNetTypeMobile(context);
		// Offline detail download needs a non-null result, the auto-offline setting and a
		// non-mobile connection; it gets its own list copy before the listener sees the result.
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
