/*
 * Fetches the update-info JSON from the URI UriUtil builds, parses it with Gson into an UpdateInfo
 * and hands it to the listener after execution. A successful parse also clears the first-install
 * flag in shared preferences. Any failure reaches the listener as null, and so does a
 * cancellation.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.UpdateInfo;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;

public class GetUpdateInfoTask extends BaseTask<Void, Void, UpdateInfo> {
	String TAG = "GetUpdateInfoTask";
	private Context context;
	private UriUtil.OnNetRequestListener<UpdateInfo> onNetRequestListener;
	private long startTime;

	public GetUpdateInfoTask(Context context,
			UriUtil.OnNetRequestListener<UpdateInfo> onNetRequestListener) {
		this.context = context;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected UpdateInfo doInBackground(Void... params) {
		try {
			URI updateInfoUri = UriUtil.getUpdateInfoUri(context);
			// Timing starts after the URI is built, so the logged duration covers only the HTTP
			// request.
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(updateInfoUri);
			LogUtil.debugLog(TAG, updateInfoUri.toURL().toString(), startTime,
					System.currentTimeMillis());
			Gson gson = new Gson();
			Type type = new TypeToken<UpdateInfo>(){}.getType();
			UpdateInfo updateInfo = gson.fromJson(result, type);
			// Gson yields null for a null or empty body, so the first-install flag is cleared only
			// when a response was actually parsed.
			if (updateInfo != null) {
				SharePreferenceUtil.saveFirstInstall(context, false);
				return updateInfo;
			}
		} catch (Exception e) {
			// Network, URL and parse errors all fall through to the null return below.
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(UpdateInfo result) {
		super.onPostExecute(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
	}

	/**
	 * Both cancel overloads report null, so the listener still hears back, with no data, when the
	 * task is cancelled.
	 */
	protected void onCancelled() {
		super.onCancelled();
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(11)
	protected void onCancelled(UpdateInfo result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
