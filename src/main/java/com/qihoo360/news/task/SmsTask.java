/*
 * Requests an SMS for a mobile number, shows a progress dialog while it runs, and passes the
 * parsed AccountResponseBean to a listener. doInBackground tries the URI built with flag true and,
 * if that reply is empty, a second URI built with false. The reply is then logged and parsed with
 * Gson. onPostExecute and both onCancelled overloads notify the listener first and then close the
 * dialog. The listener gets null on cancellation or on any exception.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.AccountResponseBean;
import com.qihoo360.news.utils.MyLog;

import java.lang.reflect.Type;
import java.net.URI;

public class SmsTask extends BaseTask<Void, Void, AccountResponseBean> {
	private String mobile_num;

	private Activity context;

	private OnNetRequestListener<AccountResponseBean> onNetRequestListener;

	private ProgressDialog dialog;

	public SmsTask(Activity context, String mobile_num, OnNetRequestListener<AccountResponseBean> onNetRequestListener) {
		this.context = context;
		this.mobile_num = mobile_num;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected void onPreExecute() {
		// A finishing activity cannot host the dialog, so the dialog is skipped and stays null,
		// which every dismiss checks.
		if(!context.isFinishing()){
			dialog = ProgressDialog.show(context, "", "正在注册...");
		}
		super.onPreExecute();
	}

	@Override
	protected AccountResponseBean doInBackground(Void... params) {
		try {
			URI uri = UriUtil.getSmsUri(context, mobile_num, true);
			String result = HttpUtil.doGetRequest(uri);
			// Only an empty or null reply triggers the second request. A non-empty error body from
			// the first request is parsed as is, and an exception in the first request skips the
			// retry and ends in null.
			if (TextUtils.isEmpty(result)) {
				URI uri2 = UriUtil.getSmsUri(context, mobile_num, false);
				result = HttpUtil.doGetRequest(uri2);
			}
			MyLog.i("result:" + result);
			Gson gson = new Gson();
			Type type = new TypeToken<AccountResponseBean>() {
			}.getType();
			AccountResponseBean responseBean = (AccountResponseBean) gson.fromJson(result, type);
			return responseBean;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(AccountResponseBean result) {
		super.onPostExecute(result);

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(AccountResponseBean result) {
		super.onCancelled(result);

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
