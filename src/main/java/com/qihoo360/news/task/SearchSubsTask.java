/*
 * Looks up subscriptions that match the keyword q with an HTTP GET and delivers the parsed
 * Result<ArrayList<Subscribe>> to a listener. The request, the timing log and the Gson parse all
 * happen in doInBackground. onPostExecute passes that value on unchanged, while either onCancelled
 * overload passes null. Any exception during the request or parse is printed and becomes a null
 * result, which the listener cannot tell apart from a cancelled task.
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

public class SearchSubsTask extends BaseTask<Void, Void, Result<ArrayList<Subscribe>>>{
	private Context context;
	private String q;
	private OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener;
	
	public SearchSubsTask(Context context, String q, OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener){
		this.context = context;
		this.q = q;
		this.onNetRequestListener = onNetRequestListener;
	}
	
	@Override
	protected Result<ArrayList<Subscribe>> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getSubscribeByKeywordUri(context, q);
			
			// st is taken after the URI is built, so the logged span covers the GET and nothing
			// before it.
			long st = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(uri);
			LogUtil.debugLog("SearchSubsTask", uri.toURL().toString(), st, System.currentTimeMillis());
			
			Gson gson = new Gson();
			// The TypeToken captures the full nested type, so Gson builds an ArrayList of
			// Subscribe objects rather than untyped maps.
			Type type = new TypeToken<Result<ArrayList<Subscribe>>>(){}.getType(); 
			Result<ArrayList<Subscribe>> subscribes = gson.fromJson(result, type);
			return subscribes;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Result<ArrayList<Subscribe>> result) {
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
	protected void onCancelled(Result<ArrayList<Subscribe>> result) {
		super.onCancelled(result);
		
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(null);
		}
	}

}
