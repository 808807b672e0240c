/*
 * Downloads the detail of one news item and reports the parsed ResponseBean<NewsDetail> to a
 * listener. doInBackground chooses the atlas form of the URI when the item's multi-image flag is
 * "1", performs a GET with one retry on an empty body, and logs the timing. It then parses the
 * JSON and, on errno 0, stores the raw response locally keyed by the item's u value. Null is
 * returned when no URI can be built, when the body parses to null, or when any exception occurs;
 * cancellations report null.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsDetail;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;

/**
 * 新闻详情页面网络获取数据异步任务
 */
public class GetNewsDetailTask extends
		BaseTask<Void, Void, ResponseBean<NewsDetail>> {

	private News news;
	private OnNetRequestListener<ResponseBean<NewsDetail>> onNetRequestListener;
	private Context context;
	/**
	 * Set just before the first request, so the logged duration also covers the retry.
	 */
	private long startTime;

	public GetNewsDetailTask(Context context, News news,
			OnNetRequestListener<ResponseBean<NewsDetail>> onNetRequestListener) {
		super();
		this.context = context;
		this.news = news;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected ResponseBean<NewsDetail> doInBackground(Void... params) {
		ResponseBean<NewsDetail> data = null;
		try {
            boolean isAtlas = false;
            // Only the exact string "1" selects the atlas URI; null or any other value uses the
            // normal one.
            if ("1".equals(news.getMuti_img())){
                isAtlas = true;
            }
			URI uri = UriUtil.getNewsDetailUri(context, news.getM(),
					news.getU(), isAtlas);
			if (uri == null) {
				return null;
			}
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(uri);

			// 结果为空时重试一次
			if (TextUtils.isEmpty(result)) {
				result = HttpUtil.doGetRequest(uri);
			}
			long end = System.currentTimeMillis();
			LogUtil.debugLog("getNewsDetail", uri.toURL().toString(),
					startTime, end);

			Gson gson = new Gson();
			Type type = new TypeToken<ResponseBean<NewsDetail>>() {
			}.getType();

			data = (ResponseBean<NewsDetail>) gson.fromJson(result, type);
			if (data == null) {
				return null;
			}
			// Responses with a non-zero errno are still returned to the listener but are not
			// saved.
			if (data.getErrno() == 0) {
				// 保存结果到本地
				BaseUtil.saveNewsResult(context, news.getU(), result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}

	@Override
	protected void onPostExecute(ResponseBean<NewsDetail> result) {
		super.onPostExecute(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(ResponseBean<NewsDetail> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

}
