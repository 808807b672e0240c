/*
 * Downloads the topic page of each listed news item on a separate thread and stores it through
 * BaseUtil.saveTopicPage. For each non-null item, run() builds the page URI and skips the item if
 * a page is already saved under that URL string. Otherwise it fetches the page, logs the time
 * taken and saves the body only if it is non-empty.
 */
package com.qihoo360.news.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.HotNews;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;
import java.util.List;

public class SpecificTopicOfflineDownloadTask extends Thread {
	private long startTime;
	private List<HotNews> news_list;
	private Context context;

	public SpecificTopicOfflineDownloadTask(Context context, List<HotNews> news_list) {
		this.context = context;
		this.news_list = news_list;
	}

	@Override
	public void run() {
		super.run();
		if (news_list != null) {
			// The try wraps the whole loop, so one exception stops every remaining download,
			// though pages saved before it stay stored.
			try {
				for (HotNews news : news_list) {
					if (news != null) {
						URI uri = UriUtil.getSpecficTopicPageUri(context, String.valueOf(news.getId()), news.getFlag(),news.getLtitle());
						if (uri != null) {
							String url = uri.toURL().toString();
							if (!BaseUtil.isTopicPageExist(context, url)) {
								
								startTime = System.currentTimeMillis();
								String result = HttpUtil.doGetRequest(url);
								LogUtil.debugLog("SpecificTopicOfflineDownloadTask", url, startTime, System.currentTimeMillis());
								
								if (!TextUtils.isEmpty(result)) {
									BaseUtil.saveTopicPage(context, url, result);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
