/*
 * Logs a user in with a username and password through up to two URIs from UriUtil, which differ
 * only in the boolean flag passed. When a reply has a user object, q and t values are taken from
 * the HTTP response and attached to that user. The user is then saved as JSON in shared
 * preferences. The parsed bean, or null on failure, goes to the listener.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginResponseBean;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.MyLog;

import java.lang.reflect.Type;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LoginQihooTask extends BaseTask<Void, Void, LoginResponseBean> {
	public static final String TAG = "LoginQihooTask";
	private Context context;
	private UriUtil.OnNetRequestListener<LoginResponseBean> onNetRequestListener;
	private String username;
	private String password;

	public LoginQihooTask(Context context, String username, String password,
			UriUtil.OnNetRequestListener<LoginResponseBean> onNetRequestListener) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected LoginResponseBean doInBackground(Void... params) {
		try {
			URI qihooLoginUri = UriUtil.getQihooLoginUri(context, username,
					password,true);
			HttpResponse response = HttpUtil
					.doGetRequestWithCookieResponse(qihooLoginUri);
			Gson gson = new Gson();
			Type type = new TypeToken<LoginResponseBean>() {
			}.getType();
			// A null first response, or a reply without a user, falls through to the second URI.
			if (response != null) {
				String result = EntityUtils.toString(response.getEntity());
				LoginResponseBean responseBean = gson.fromJson(result, type);
				if (responseBean != null && responseBean.getUser() != null) {
					// BaseUtil reads q and t from the same HttpResponse whose body was just
					// parsed.
					String q = BaseUtil.retrieveQFromResponse(response);
					String t = BaseUtil.retrieveTFromResponse(response);
					responseBean.getUser().setQ(q);
					responseBean.getUser().setT(t);
					SharePreferenceUtil.saveUserInfo4Qihoo(context,
							gson.toJson(responseBean.getUser()));
					return responseBean;
				}
			}

			
			URI qihooLoginUri2 = UriUtil.getQihooLoginUri(context, username, password,false);
			// If no second URI can be built, the method returns null.
			if(qihooLoginUri2!=null){
				HttpResponse response2 = HttpUtil
						.doGetRequestWithCookieResponse(qihooLoginUri2);
				String result = EntityUtils.toString(response2.getEntity());
				LoginResponseBean responseBean = gson.fromJson(result, type);
				if (responseBean != null && responseBean.getUser() != null) {
					String q = BaseUtil.retrieveQFromResponse(response2);
					String t = BaseUtil.retrieveTFromResponse(response2);
					responseBean.getUser().setQ(q);
					responseBean.getUser().setT(t);
					SharePreferenceUtil.saveUserInfo4Qihoo(context,
							gson.toJson(responseBean.getUser()));
				} if(!TextUtils.isEmpty(result)){
					MyLog.i(result);
				}
				// Unlike the first attempt, this returns the bean even when it has no user, so the
				// listener sees the server's failure reply.
				return responseBean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(LoginResponseBean result) {
		super.onPostExecute(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
	}

	protected void onCancelled() {
		super.onCancelled();
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(11)
	protected void onCancelled(LoginResponseBean result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
}
