/*
 * Asks the server whether each news id in the given list is favored and passes the parsed Result
 * of FavorStatus entries to the listener. The request URI is built from the whole id list, so one
 * call covers all ids.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.FavorStatus;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

public class IsFavoredTask extends
		BaseTask<String, Void, Result<ArrayList<FavorStatus>>> {
	private Context context;
	private UriUtil.OnNetRequestListener<Result<ArrayList<FavorStatus>>> onNetRequestListener;
	/**
	 * News ids whose favored state is requested together.
	 */
	private ArrayList<String> nids;
	private long startTime;

	public IsFavoredTask(Context context, ArrayList<String> nids,
			UriUtil.OnNetRequestListener<Result<ArrayList<FavorStatus>>> onNetRequestListener) {
		this.context = context;
		this.nids = nids;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected Result<ArrayList<FavorStatus>> doInBackground(String... params) {
		// Starts as an empty Result, which is what an exception before the parse returns. Parsing
		// a null or empty body replaces it with null.
		Result<ArrayList<FavorStatus>> news_list = new Result<ArrayList<FavorStatus>>();

		try {
			URI isFavorUri = UriUtil.getIsFavorUri(context,nids);
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(isFavorUri);
			LogUtil.debugLog("IsFavoredTask", isFavorUri.toURL()
					.toString(), startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			Type type = new TypeToken<Result<ArrayList<FavorStatus>>>() {
			}.getType();
			// Gson fills the Result wrapper and its list of FavorStatus from the body.
			news_list = gson.fromJson(result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news_list;
	}

	@Override
	protected void onPostExecute(Result<ArrayList<FavorStatus>> result) {
		super.onPostExecute(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
	}

	/**
	 * Cancellation reports null rather than the empty placeholder Result.
	 */
	protected void onCancelled() {
		super.onCancelled();
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(11)
	protected void onCancelled(Result<ArrayList<FavorStatus>> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
