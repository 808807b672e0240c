/*
 * Requests search suggestions for a word and strips the callback wrapper from the response. The
 * remaining JSON is parsed twice: once as a ResponseBean envelope and once as a Suggest, which is
 * then set as the envelope's data. The listener receives the bean after the work ends, or null on
 * any exception or cancellation.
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
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.model.Suggest;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;

/**
 * Loads search suggestions for a word.
 */
public class GetSuggestTask extends
		BaseTask<Void, Void, ResponseBean<Suggest>> {

	private Context context;

	private OnNetRequestListener<ResponseBean<Suggest>> onNetRequestListener;

	private String word;

	private long startTime;

	public GetSuggestTask(Context context, String word,
			OnNetRequestListener<ResponseBean<Suggest>> onNetRequestListener) {
		this.context = context;
		this.word = word;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected ResponseBean<Suggest> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getSuggestUri(context, word);
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(uri);
			LogUtil.debugLog("getSuggest", uri.toURL().toString(), startTime, System.currentTimeMillis());
			// the response is wrapped in a callback: keep only the text between the parentheses
			int start = result.indexOf("(");
			// For a body cb({"q":"a"}), start is 2 and end is 12, so substring(3, 12) leaves
			// {"q":"a"}. Without a ')' end is -1 and substring throws, which ends in a null
			// result.
			int end = result.indexOf(")");
			result = result.substring(start + 1, end);
			Gson gson = new Gson();
			Type type = new TypeToken<ResponseBean<Suggest>>() {
			}.getType();
			ResponseBean<Suggest> bean = gson.fromJson(result, type);
			// The same JSON text is also read as a Suggest, so its fields are taken from the top
			// level of the body.
			Suggest sugg = gson.fromJson(result, Suggest.class);
			bean.setData(sugg);
			if (bean != null) {
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ResponseBean<Suggest> result) {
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
	protected void onCancelled(ResponseBean<Suggest> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
