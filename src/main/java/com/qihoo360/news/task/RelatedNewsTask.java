/*
 * Fetches related news for one article with an HTTP GET and hands the parsed Result<NewsRelated>
 * to a listener. doInBackground builds the URI from the stored request values, downloads the body,
 * logs the elapsed time and parses the body with Gson. onPostExecute forwards whatever
 * doInBackground returned, while both onCancelled overloads report null instead. Any exception
 * while building, fetching or parsing is printed and becomes null, so the listener sees null for
 * both failure and cancellation.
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
import com.qihoo360.news.model.NewsRelated;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;

public class RelatedNewsTask extends BaseTask<Void, Void, Result<NewsRelated>>{
	private Context context;
	private String nid;
	private String url;
	private int n_t;
	private int page;
	/**
	 * Optional: each callback checks it for null first, so a task built without a listener still
	 * runs but reports nothing.
	 */
	private OnNetRequestListener<Result<NewsRelated>> onNetRequestListener;
	
	public RelatedNewsTask(Context context, String nid, String url, int n_t, int page,	OnNetRequestListener<Result<NewsRelated>> onNetRequestListener){
		this.context = context;
		this.nid = nid;
		this.url = url;
		this.n_t = n_t;
		this.onNetRequestListener = onNetRequestListener;
		this.page = page;
	}
	
	@Override
	protected Result<NewsRelated> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getNewsRelatedUri(context, nid, url, n_t, page);
			
			long st = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(uri);
			LogUtil.debugLog("RelatedNewsTask", uri.toURL().toString(), st, System.currentTimeMillis());
			
			Gson gson = new Gson();
			// An anonymous TypeToken subclass keeps the generic argument NewsRelated, which a
			// plain Result.class would lose at runtime.
			Type type = new TypeToken<Result<NewsRelated>>(){}.getType(); 
			Result<NewsRelated> relatedNews = gson.fromJson(result, type);
			return relatedNews;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Result<NewsRelated> result) {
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
	protected void onCancelled(Result<NewsRelated> result) {
		super.onCancelled(result);
		
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(null);
		}
	}

}
