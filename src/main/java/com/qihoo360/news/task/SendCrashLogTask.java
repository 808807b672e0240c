/*
 * Uploads a crash log as a form POST and hands the server's Result<String> reply to a listener.
 * doInBackground builds the URI from the context, wraps content as the single "log" parameter and
 * posts it. It then logs the elapsed time from startTime and parses the body with Gson.
 * onPostExecute forwards that value, while the onCancelled overloads send null. An exception at
 * any step is printed and the task returns null.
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
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendCrashLogTask extends BaseTask<Void, Void, Result<String>>{
	/**
	 * Set in doInBackground just before the POST and read only by the debug log that follows it.
	 */
	private long startTime;
	private Context context;
	private String content;
	
	private OnNetRequestListener<Result<String>> onNetRequestListener;
	
	public SendCrashLogTask(Context context, String content, OnNetRequestListener<Result<String>> onNetRequestListener){
		this.context = context;
		this.content = content;
		this.onNetRequestListener = onNetRequestListener;
	}
	
	@Override
	protected Result<String> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getCrashLogUri(context);
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			// The whole log text travels as one "log" form field; content is handed to the pair
			// without any check.
			parameters.add(new BasicNameValuePair("log",content));
			
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doPostRequest(uri,parameters);	
			LogUtil.debugLog("SendCrashLogTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			// The TypeToken keeps Result's String type argument for Gson.
			Type type = new TypeToken<Result<String>>() {}.getType();
			Result<String> plans = gson.fromJson(result, type);
			return plans;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Result<String> result) {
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
	protected void onCancelled(Result<String> result) {
		super.onCancelled(result);
		
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(null);
		}
	}

}
