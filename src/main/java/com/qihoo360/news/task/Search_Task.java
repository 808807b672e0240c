/*
 * Runs a news search for searchKey with an HTTP GET and passes the Gson-parsed SearchResponse to a
 * listener. doInBackground records startTime, fetches the body, logs the duration and parses it.
 * onPostExecute forwards the result, and both onCancelled overloads send null. Any exception is
 * printed and yields null.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.SearchResponse;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;

public class Search_Task extends BaseTask<Void, Void, SearchResponse>{
	private String searchKey;
	private String offset;
	private String limit;
	
	private long startTime;
	
	private OnNetRequestListener<SearchResponse> onNetRequestListener;

	public Search_Task(String searchKey, String pageNum, String limit, OnNetRequestListener<SearchResponse> onNetRequestListener){
		this.searchKey = searchKey;
		// The constructor's pageNum argument is stored in offset and passed to
		// UriUtil.getSearchNewsUri as given, so callers must supply it already as a string.
		this.offset = pageNum;
		this.limit = limit;
		this.onNetRequestListener = onNetRequestListener;
	}
	
	@Override
	protected SearchResponse doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getSearchNewsUri(searchKey, offset, limit);
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(uri);
			LogUtil.debugLog("getSearch", uri.toURL().toString(), startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			// SearchResponse takes no type arguments, so the class literal is enough here. Gson
			// returns null for a null or empty body, and that null reaches the listener.
			SearchResponse responseBean = (SearchResponse)gson.fromJson(result, SearchResponse.class);	
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(SearchResponse result) {
		super.onPostExecute(result);
		
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(null);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(SearchResponse result) {
		super.onCancelled(result);
		
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(null);
		}
	}
	
	
}
