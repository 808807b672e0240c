/*
 * Fetches a page of the user's favorites, selected by offset and len, and hands the parsed
 * Result<ArrayList<Favor>> to a listener. doInBackground builds the URI, performs a timed GET,
 * logs the URL and duration, parses the JSON and then stamps the "favor" refresh time.
 * onPostExecute forwards the value, and both cancellation callbacks forward null.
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
import com.qihoo360.news.model.Favor;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

public class GetFavorListTask extends
        BaseTask<String, Void, Result<ArrayList<Favor>>> {

    private Context context;
    private OnNetRequestListener<Result<ArrayList<Favor>>> onNetRequestListener;
    private int offset, len;

    public GetFavorListTask(Context context, int offset, int len,
            OnNetRequestListener<Result<ArrayList<Favor>>> onNetRequestListener) {
        this.context = context;
        this.offset = offset;
        this.len = len;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected Result<ArrayList<Favor>> doInBackground(String... params) {
        Result<ArrayList<Favor>> news_list = null;
        try {
            URI uri = UriUtil.getFavorListUri(context, offset, len);

            long start = System.currentTimeMillis();
            String result = HttpUtil.doGetRequest(uri);
            long end = System.currentTimeMillis();
            LogUtil.debugLog("GetFavorListTask", uri.toURL().toString(), start,
                    end);

            Gson gson = new Gson();
            Type type = new TypeToken<Result<ArrayList<Favor>>>() {

            }.getType();
            news_list = (Result<ArrayList<Favor>>) gson.fromJson(result, type);
            // The refresh time is saved once the request and the parse finish without an
            // exception, even when the parsed result is null or reports an error status.
            long currTime = System.currentTimeMillis();

            SharePreferenceUtil.saveRefreshTime(context, currTime, "favor");
        } catch (Exception e) {
            // An exception before parsing leaves news_list null. One thrown by saveRefreshTime
            // keeps the parsed value, because the value is not cleared here.
            e.printStackTrace();
        }
        return news_list;
    }

    @Override
    protected void onPostExecute(Result<ArrayList<Favor>> result) {
        super.onPostExecute(result);
        // Null results reach the listener too, so it must handle both a failed fetch and an empty
        // response.
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Result<ArrayList<Favor>> result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }
    }
}
