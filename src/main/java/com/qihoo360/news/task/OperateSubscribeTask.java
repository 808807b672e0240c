/*
 * Sends one subscription change (site plus action) as a GET. The Q and T login values are attached
 * as cookies when a user is stored. The reply is parsed as Result<ArrayList<News>> and passed to
 * the listener. Any exception ends as a null result, and cancellation also reports null, so the
 * listener cannot tell these apart from a failed request.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 操作新闻订阅类
 */
public class OperateSubscribeTask extends BaseTask<Void, Void, Result<ArrayList<News>>> {

    private Context context;
    private OnNetRequestListener<Result<ArrayList<News>>> onNetRequestListener;
    /**
     * act and site are passed unchanged to the URI builder. Their allowed values are not checked
     * here.
     */
    private String act;
    private String site;

    public OperateSubscribeTask(Context context, String site, String act, OnNetRequestListener<Result<ArrayList<News>>> listener) {
        this.context = context;
        this.site = site;
        this.act = act;
        this.onNetRequestListener = listener;
    }

    @Override
    protected Result<ArrayList<News>> doInBackground(Void... params) {
        Result<ArrayList<News>> res = null;
        try {
            URI uri = UriUtil.getOpSubscribeUri(context, site, act);
            // A local start time, used only for the debug timing log.
            long startTime = System.currentTimeMillis();

            // If no user is stored, the list stays empty and the request is still sent without
            // cookies.
            List<String> cookies = new ArrayList<String>();
            LoginUser qihooUser = SharePreferenceUtil.getUserInfo4Qihoo(context);
            if (qihooUser != null) {
                // Only non-empty values are added, each as a "name=value" cookie string. So the
                // list holds zero, one or two entries.
                if (!TextUtils.isEmpty(qihooUser.getQ())) {
                    cookies.add("Q=" + qihooUser.getQ());
                }
                if (!TextUtils.isEmpty(qihooUser.getT())) {
                    cookies.add("T=" + qihooUser.getT());
                }
            }
            String result = HttpUtil.doGetRequestWithCookie(uri, cookies);
            LogUtil.debugLog("OperateSubscribeTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
            Gson gson = new Gson();
            Type type = new TypeToken<Result<ArrayList<News>>>() {
            }.getType();
            // Null if the body is empty. Any parse error goes to the catch block, so null reaches
            // onPostExecute.
            res = gson.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(Result<ArrayList<News>> result) {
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

    /**
     * Matches the one-argument cancel callback: it reports null the same way as the no-argument
     * one above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Result<ArrayList<News>> result) {
        super.onCancelled(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
    }
}
