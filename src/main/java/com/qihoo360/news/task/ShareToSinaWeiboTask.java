/*
 * Posts a share request over HTTPS with caller-built form parameters and delivers the parsed
 * WeiboResult to a listener. doInBackground gets the fixed share URI, posts the parameters, logs
 * the raw response and the elapsed time, and parses the response with Gson. onPostExecute forwards
 * the result and the onCancelled overloads report null. Any exception is printed and becomes null.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.WeiboResult;
import com.qihoo360.news.utils.LogUtil;
import com.qihoo360.news.utils.MyLog;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

public class ShareToSinaWeiboTask extends BaseTask<Void, Void, WeiboResult> {
	private long startTime;
	/**
	 * The caller builds this list; the task keeps the reference as given and passes it to the POST
	 * without checking it.
	 */
	List<NameValuePair> parameters;
	private OnNetRequestListener<WeiboResult> onNetRequestListener;
	String TAG = "ShareToSinaWeiboTask";

	public ShareToSinaWeiboTask(List<NameValuePair> parameters, OnNetRequestListener<WeiboResult> onNetRequestListener) {
		this.parameters = parameters;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected WeiboResult doInBackground(Void... params) {
		try {			
			URI uri = UriUtil.getShareToWeiboUri();

			startTime = System.currentTimeMillis();

			String result = HttpUtil.doPostWithHttps(uri, parameters);
			// The raw body is logged before parsing, so a reply that Gson cannot parse still shows
			// up in the log.
			MyLog.e(TAG+" result:"+result);
			
			LogUtil.debugLog(TAG, uri.toURL().toString(), startTime, System.currentTimeMillis());

			Gson gson = new Gson();	
			Type type = new TypeToken<WeiboResult>() {}.getType();
			WeiboResult resultBean = gson.fromJson(result, type);
			
			// A null parse, such as from an empty body, falls through to the return null below.
			if(resultBean != null){
				return resultBean;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(WeiboResult result) {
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
	protected void onCancelled(WeiboResult result) {
		super.onCancelled(result);

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
