/*
 * Downloads weather JSON for one location code and maps it to a Tianqi with Gson. It then parses
 * the same text again with org.json to copy the first pm25 reading into that object. The result
 * goes to the listener. When the result is null and isToast is set, a network-error toast follows,
 * while cancellation reports null without a toast.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Tianqi;
import com.qihoo360.news.utils.LogUtil;
import com.qihoo360.news.utils.ToastHelper;

import java.lang.reflect.Type;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWeatherTask extends BaseTask<Void, Void, Tianqi> {
	String TAG = "GetWeatherTask";
	private Context context;
	private UriUtil.OnNetRequestListener<Tianqi> onNetRequestListener;
	private long startTime;
	private String code;
	/**
	 * When true, a null result also shows the net_err toast.
	 */
	private boolean isToast; 

	public GetWeatherTask(Context context, String code,
			UriUtil.OnNetRequestListener<Tianqi> onNetRequestListener,boolean isToast) {
		this.context = context;
		this.code = code;
		this.onNetRequestListener = onNetRequestListener;
		this.isToast = isToast;
	}

	@Override
	protected Tianqi doInBackground(Void... params) {
		try {
			URI updateInfoUri = UriUtil.getWeatherInfoUri(context, code);
			startTime = System.currentTimeMillis();
			String result = HttpUtil.doGetRequest(updateInfoUri);
			LogUtil.debugLog(TAG, updateInfoUri.toURL().toString(), startTime,
					System.currentTimeMillis());
			// An empty or null body skips parsing and ends in the null return.
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				Type type = new TypeToken<Tianqi>(){}.getType();
				Tianqi tianqi = gson.fromJson(result, type);
				
				// Gson maps the main fields, and the nested pm25 object is read separately: for a
				// body like {"pm25":{"pm25":["35"]}} the string "35" becomes the pm field.
				JSONObject jsonObject = new JSONObject(result);
				JSONObject pm25 = jsonObject.optJSONObject("pm25");
				if (pm25 != null) {
					// If the pm25 object has no pm25 array, this throws and the whole result
					// becomes null; an array that is present but empty gives an empty string
					// instead.
					JSONArray jsonArray = pm25.getJSONArray("pm25");
					String pm = jsonArray.optString(0);
					
					tianqi.setPm(pm);
				}
				
				return tianqi;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(Tianqi result) {
		super.onPostExecute(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
		// The toast comes after the listener call, and only for a completed run that produced
		// nothing.
		if(result==null&&isToast){
			ToastHelper.getInstance(context).toast(R.string.net_err);
		}
	}

	protected void onCancelled() {
		super.onCancelled();
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(11)
	protected void onCancelled(Tianqi result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
