/*
 * Fetches the names of all second-level channels as Result<List<String>> and hands the result to
 * the listener. When the URI builder returns null, no request is sent and the result is null. A
 * normal run reports the parsed result, while a cancel reports null or the given result depending
 * on which hook fires.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Result;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

/**
 * 获取全部二级频道列表名称
 * 
 */
public class GetChannelsTask extends
        BaseTask<Void, Void, Result<List<String>>> {
    private Context context;
    private UriUtil.OnNetRequestListener<Result<List<String>>> onNetRequestListener;
    
    public GetChannelsTask(Context context, UriUtil.OnNetRequestListener<Result<List<String>>> onNetRequestListener) {
        this.context = context;
        this.onNetRequestListener = onNetRequestListener;
    }
    @Override
    protected Result<List<String>> doInBackground(Void... params) {
        try {
         
            URI uri = UriUtil.getChannelsUri(context);
            if (uri != null) {
                String result = HttpUtil.doGetRequest(uri);
                Gson gson = new Gson();
                Type type = new TypeToken<Result<List<String>>>() {

                }.getType();
                // A failed request or malformed JSON throws into the catch below and yields null.
                return gson.fromJson(result, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override 
    protected void onPostExecute(Result<List<String>> result) {
        super.onPostExecute(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(result);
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
    protected void onCancelled(Result<List<String>> result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            // This cancel hook passes the result on, while the no-argument hook passes null.
            this.onNetRequestListener.onNetRequest(result);
        }
    }
}
