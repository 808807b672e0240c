/*
 * Sends a comment or reply for an article, shows a progress dialog while the request runs, and
 * returns the server's Result<String[]> to a listener. onPreExecute opens the dialog.
 * doInBackground builds the URI, attaches Q and T cookies from the stored login user and performs
 * a GET with them. onPostExecute, or either onCancelled overload, closes the dialog before
 * notifying the listener. The listener gets the parsed result on completion, and null on
 * cancellation or on any exception during the request or parse.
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
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SendCommentTask extends BaseTask<Void, Void, Result<String[]>> {
	private Activity context;
	private String nid;
	private String url;
	private String content;
	private String replyCid;
	private int n_t;
	private int from;
	private String fid = "";
	private int fp = -1;
	private OnNetRequestListener<Result<String[]>> onNetRequestListener;

	private ProgressDialog dialog;

	public SendCommentTask(Activity context, String nid, String url, String content, String replyCid, int n_t, int from, String fid, int fp,
			OnNetRequestListener<Result<String[]>> onNetRequestListener) {
		this.context = context;
		this.nid = nid;
		this.url = url;
		this.content = content;
		this.replyCid = replyCid;
		this.n_t = n_t;
		this.from = from;
		this.fid = fid;
		this.fp = fp;
		this.onNetRequestListener = onNetRequestListener;
	}

	public SendCommentTask(Activity context, String nid, String url, String content, String replyCid, int n_t, OnNetRequestListener<Result<String[]>> onNetRequestListener) {
		this.context = context;
		this.nid = nid;
		this.url = url;
		this.content = content;
		this.replyCid = replyCid;
		this.n_t = n_t;
		// This constructor sets from to -1 and leaves fid and fp at their field initializers, so
		// sendCommentUri receives -1, "" and -1 for from, fid and fp.
		from = -1;
		this.onNetRequestListener = onNetRequestListener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog needs a live window, so it is skipped for a finishing activity and dialog
		// stays null; every later dismiss checks for that.
		if(!context.isFinishing()){
			dialog = ProgressDialog.show(context, "", "正在发送评论...");
		}
		
		super.onPreExecute();
	}

	@Override
	protected Result<String[]> doInBackground(Void... params) {
		try {
			URI uri = UriUtil.sendCommentUri(context, nid, url, content, replyCid, n_t, from, fid, fp);
			long st = System.currentTimeMillis();
			List<String> qihooCookies = new ArrayList<String>();
			
			LoginUser qihooUser = SharePreferenceUtil.getUserInfo4Qihoo(context);

			// With no stored user, or with empty Q and T values, the cookie list stays empty and
			// the request goes out without these cookies.
			if (qihooUser != null) {
				if (!TextUtils.isEmpty(qihooUser.getQ())) {
					qihooCookies.add("Q=" + qihooUser.getQ());
				}

				if (!TextUtils.isEmpty(qihooUser.getT())) {
					qihooCookies.add("T=" + qihooUser.getT());
				}
			}

			String result = HttpUtil.doGetRequestWithCookie(uri, qihooCookies);
			LogUtil.debugLog("SendCommentTask", uri.toURL().toString(), st, System.currentTimeMillis());
			Gson gson = new Gson();
			Type type = new TypeToken<Result<String[]>>() {
			}.getType();
			Result<String[]> cids = gson.fromJson(result, type);
			return cids;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Result<String[]> result) {
		super.onPostExecute(result);
		
		// Closing the dialog first means the listener always runs after the dialog is gone,
		// whatever the result.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(Result<String[]> result) {
		super.onCancelled(result);
		
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}

}
