/*
 * Fetches one page of the subscription identified by site, timing and logging the GET, and parses
 * the body into a Result of SpecficSubscrbe. When the status is 0, only the data part is
 * serialized again and stored through BaseUtil.saveSubscribeResult keyed by site. The parsed
 * result, or null if anything throws, reaches the listener after the work finishes. Both cancel
 * paths report null.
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
import com.qihoo360.news.model.SpecficSubscrbe;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;

/**
 * Loads one page of a specific subscription and caches successful responses.
 */
public class GetSpecificSubscribeTask extends
		BaseTask<Void, Void, Result<SpecficSubscrbe>> {

	private Context context;

	private OnNetRequestListener<Result<SpecficSubscrbe>> onNetRequestListener;

	private int p;

	private int n;

	private String site;

	public GetSpecificSubscribeTask(Context context,int p,int n, String site,
			OnNetRequestListener<Result<SpecficSubscrbe>> onNetTopRequestListener) {
		this.context = context;
		this.p = p;
		this.n = n;
		this.site = site;
		this.onNetRequestListener = onNetTopRequestListener;
	}

	@Override
	protected Result<SpecficSubscrbe> doInBackground(Void... params) {
		try {
			// If uri is null, uri.toURL() below throws and the catch turns the whole call into a
			// null result.
			URI uri = UriUtil.getSpecificSubscribeUri(context,p,n,site);
			long startTime = System.currentTimeMillis();
			String   result = HttpUtil.doGetRequest(uri);
			LogUtil.debugLog("GetSpecificSubscribeTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			Type type = new TypeToken<Result<SpecficSubscrbe>>() {
			}.getType();
			Result<SpecficSubscrbe> result_value = gson.fromJson(result, type);
			// A response with a non-zero status is still returned to the listener but never
			// overwrites the stored data for this site.
			if(result_value != null && result_value.getStatus() == 0){
				BaseUtil.saveSubscribeResult(context, site, gson.toJson(result_value.getData()));
			}
			return result_value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Result<SpecficSubscrbe> result2) {
		super.onPostExecute(result2);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result2);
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
	protected void onCancelled(Result<SpecficSubscrbe> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			// Although a result is passed in, cancellation reports null, the same as the
			// no-argument variant.
			onNetRequestListener.onNetRequest(null);
		}
	}
}
