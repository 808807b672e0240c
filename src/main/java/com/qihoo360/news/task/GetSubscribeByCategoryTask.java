/*
 * Fetches the subscriptions for the category named by cls, timing and logging the GET, and parses
 * the response with Gson into a Result holding an ArrayList of Subscribe. Nothing is stored here:
 * the parsed object, whatever its status, goes straight to the listener from onPostExecute. Any
 * exception, including one caused by a null URI, is printed and produces null. Both cancel paths
 * also report null, so the listener sees the same value for cancellation and failure.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

/**
 * Loads the subscriptions of one category.
 */
public class GetSubscribeByCategoryTask extends
		BaseTask<Void, Void, Result<ArrayList<Subscribe>>> {

	private Context context;

	private OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener;

	/**
	 * Category value forwarded unchanged to UriUtil.getSubscribeByCategoryUri; it is not checked
	 * for null here.
	 */
	private String cls;
	
	public GetSubscribeByCategoryTask(Context context,String cls,
			OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener) {
		this.context = context;
		this.cls = cls;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected Result<ArrayList<Subscribe>> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getSubscribeByCategoryUri(context,cls);
			long startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(uri);
			LogUtil.debugLog("GetSubscribeByCategoryTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			Type type = new TypeToken<Result<ArrayList<Subscribe>>>() {
			}.getType();
			// Gson returns null for a null or empty body, so the listener may receive null from
			// this line too.
			return gson.fromJson(result, type);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Result<ArrayList<Subscribe>> result) {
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
	protected void onCancelled(Result<ArrayList<Subscribe>> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
