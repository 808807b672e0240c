/*
 * Downloads the raw text at a given url in the background, re-decodes it as UTF-8 and stores it
 * through BaseUtil.saveTopicPage keyed by that url. The url comes from the constructor, and the
 * execute parameters are ignored. The decoded text goes to the listener. It is null when the url
 * is empty, when the body is empty or the literal "null", or when an exception occurs.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

/**
 * Downloads a topic page, re-decodes it as UTF-8 and caches it.
 */
public class GetSpecificTopicPageTask extends BaseTask<String, Void, String> {
	private final static String TAG = "GetSpecificTopicPageTask";

	private Context context;

	private OnNetRequestListener<String> onNetRequestListener;

	private String url;

	private long startTime;

	public GetSpecificTopicPageTask(Context context, String req,
			OnNetRequestListener<String> onNetRequestListener) {
		this.context = context;
		// A null request becomes an empty url, which doInBackground treats as nothing to fetch and
		// answers with null.
		url = "";
		if(req != null){
			url = req;
		}
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected String doInBackground(String... params) {
		String s = null;
		String result = null;
		try {
			if(TextUtils.isEmpty(url)){
				return s;
			}
			startTime = System.currentTimeMillis();
			s = HttpUtil.doGetRequest(url);
			LogUtil.debugLog(TAG, url, startTime, System.currentTimeMillis());
			if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
				// If the body was read as ISO-8859-1, getting its bytes in that charset gives back
				// the original bytes one for one, and decoding them as UTF-8 then yields the real
				// characters.
				result = new String(s.getBytes("ISO-8859-1"), "UTF-8");
				BaseUtil.saveTopicPage(context, url, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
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
	protected void onCancelled(String result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
