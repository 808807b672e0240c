/*
 * Fetches the news groups of one topic id, parses them into a Result of TopicGroupNews lists, and
 * stores the raw response text via BaseUtil.saveTopicResult keyed by the request URL. The parsed
 * object is returned even when it is not stored, so the listener can see a non-zero status or
 * empty data. On an exception the stack trace is printed and whatever was parsed so far is
 * returned, usually null. Both cancel paths report null.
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
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.TopicGroupNews;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

/**
 * Loads the news groups of a topic and caches non-empty successful responses.
 */
public class GetSpecificTopicTask extends
		BaseTask<String, Void, Result<ArrayList<TopicGroupNews>>> {

	private Context context;

	private OnNetRequestListener<Result<ArrayList<TopicGroupNews>>> onNetRequestListener;

	private String tid;

	private long startTime;

	public GetSpecificTopicTask(Context context, String tid,
			OnNetRequestListener<Result<ArrayList<TopicGroupNews>>> onNetRequestListener) {
		this.context = context;
		// A null tid is replaced by an empty string before the URI is built.
		this.tid = "";
		if(tid != null){
			this.tid = tid;
		}
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected Result<ArrayList<TopicGroupNews>> doInBackground(String... params) {
		Result<ArrayList<TopicGroupNews>> groupNews = null;
		try {
			URI uri = UriUtil.getSpecficTopicUri(context, tid);
			if (uri != null) {
				startTime = System.currentTimeMillis();
				String   result = HttpUtil.doGetRequest(uri);
				LogUtil.debugLog("GetSpecificTopicTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
				Gson gson = new Gson();
				Type type = new TypeToken<Result<ArrayList<TopicGroupNews>>>() {
				}.getType();
				groupNews = gson.fromJson(result, type);
				// This unbraced if governs the nested if, so storing needs status 0 and a
				// non-empty data list: status 0 with three groups is saved, while status 0 with
				// none is not.
				if(groupNews != null && groupNews.getStatus() == 0)
				if(groupNews.getData() != null && groupNews.getData().size() > 0){
					String url=uri.toURL().toString();
					if(!TextUtils.isEmpty(url)){
						// The response string is stored exactly as received, keyed by the full
						// request URL.
						BaseUtil.saveTopicResult(context, url, result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupNews;
	}

	@Override
	protected void onPostExecute(Result<ArrayList<TopicGroupNews>> result) {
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
	protected void onCancelled(Result<ArrayList<TopicGroupNews>> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
	
}
