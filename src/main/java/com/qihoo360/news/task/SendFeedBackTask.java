/*
 * Sends user feedback, made of a message and a contact value, as a form POST and passes the parsed
 * FeedbackResponseBean to a listener. The URI comes from the activity. doInBackground posts the
 * two form fields, logs the elapsed time and has Gson turn the body into the bean. onPostExecute
 * hands the bean on, and either onCancelled overload sends null. Any exception while posting or
 * parsing is printed and leads to null.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.google.gson.Gson;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.FeedbackResponseBean;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendFeedBackTask extends BaseTask<Void, Void, FeedbackResponseBean>{
	private long startTime;
	/**
	 * Used here only as the context for building the URI; this class does no UI work with it.
	 */
	private Activity activity;
	private String content;
	private String contact;
	
	private OnNetRequestListener<FeedbackResponseBean> onNetRequestListener;
	
	public SendFeedBackTask(Activity activity, String content, String contact, OnNetRequestListener<FeedbackResponseBean> onNetRequestListener){
		this.activity = activity;
		this.content = content;
		this.contact = contact;
		this.onNetRequestListener = onNetRequestListener;
	}
	
	@Override
	protected FeedbackResponseBean doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getFeedbackUri(activity);
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			parameters.add(new BasicNameValuePair("content", content));
			// Both fields are added on every call whatever their values; the code checks neither
			// one.
			parameters.add(new BasicNameValuePair("contact", contact));
			
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doPostRequest(uri,parameters);	
			LogUtil.debugLog("SendFeedBackTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
			Gson gson = new Gson();
			// FeedbackResponseBean takes no type arguments, so the class literal is enough for
			// Gson.
			FeedbackResponseBean responseBean = (FeedbackResponseBean)gson.fromJson(result, FeedbackResponseBean.class);	
			return responseBean;
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(FeedbackResponseBean result) {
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
	protected void onCancelled(FeedbackResponseBean result) {
		super.onCancelled(result);
		if(onNetRequestListener != null){
			onNetRequestListener.onNetRequest(null);
		}
	}

}
