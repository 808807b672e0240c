/*
 * Fetches the recommended subscription list in the background: it builds the request URI, performs
 * a GET, and parses the JSON with Gson into a Result holding an ArrayList of Subscribe. A
 * non-empty data list is written back as JSON under the preference key "sub_recommend", so the
 * stored copy is only ever replaced by a list with at least one entry. The parsed result goes to
 * the listener in onPostExecute. It is null when the URI is missing or any step throws.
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
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

/**
 * Loads the recommended subscriptions and caches them when the list is not empty.
 */
public class GetRecommendSubsTask extends
		BaseTask<Void, Void, Result<ArrayList<Subscribe>>> {

	private Context context;

	private OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener;

	public GetRecommendSubsTask(Context context,
			OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener) {
		this.context = context;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected Result<ArrayList<Subscribe>> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getRecommendSubsUri(context);
			if (uri != null) {
				String result = HttpUtil.doGetRequest(uri);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
				// Subscribe elements inside the ArrayList rather than generic maps.
				Type type = new TypeToken<Result<ArrayList<Subscribe>>>() {
				}.getType();
				Result<ArrayList<Subscribe>> recommend = gson
						.fromJson(result, type);
				if(recommend != null && recommend.getData() != null && recommend.getData().size() > 0){
					SharePreferenceUtil.saveJson(context,
							"sub_recommend", gson.toJson(recommend.getData()));
				}
				return recommend;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the URI is null or a step above threw; the listener then receives null.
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
			onNetRequestListener.onNetRequest(result);
		}
	}
}
