/*
 * Sends one favourites request built from the news ids, op and n_t, parses the reply as
 * Result<Object> and passes it to the listener in onPostExecute. Any failure while building,
 * sending or parsing gives null. Both cancel callbacks also pass null, so the listener gets null
 * for both failure and cancellation.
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

/**
 * @Description 操作收藏新闻类
 */
public class OperateFavorsTask extends BaseTask<String, Void, Result<Object>> {

    private Context context;
    private OnNetRequestListener<Result<Object>> onNetRequestListener;
    private int op;
    private int n_t;
    /**
     * The id list is handed as-is to the URI builder.
     */
    ArrayList<String> nids;
    private long startTime;

    public OperateFavorsTask(Context context, ArrayList<String> nids, int op, int n_t, OnNetRequestListener<Result<Object>> listener) {
        this.context = context;
        this.op = op;
        this.nids = nids;
        this.n_t = n_t;
        this.onNetRequestListener = listener;
    }

    @Override
    protected Result<Object> doInBackground(String... params) {
        // Stays null if any step below throws.
        Result<Object> res = null;
        try {
            URI uri = UriUtil.getOpFavorUri(context, nids, op, n_t);
            startTime = System.currentTimeMillis();
            String result = HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("OperateFavorsTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
            Gson gson = new Gson();
            Type type = new TypeToken<Result<Object>>() {
            }.getType();
            // An empty or unparsable body gives null or throws; in both cases null reaches the
            // listener.
            res = gson.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(Result<Object> result) {
        super.onPostExecute(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
    }

    /**
     * Both cancel overloads are overridden, so the listener hears null whichever one the base
     * class calls.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Result<Object> result) {
        super.onCancelled(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
    }
}
