/*
 * Fetches the category list as Result<ArrayList<Channel>>, caches the channel list as JSON in
 * shared preferences under "class_list", and passes the result to the listener. When the URI
 * builder returns null, no request is sent and the result is null. A normal run reports the parsed
 * result. A cancel reports null or the given result depending on which hook fires.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

/**
 * 获取类别列表
 * 
 */
public class GetClassesTask extends
        BaseTask<Void, Void, Result<ArrayList<Channel>>> {
    private Context context;
    private UriUtil.OnNetRequestListener<Result<ArrayList<Channel>>> onNetRequestListener;
    
    public GetClassesTask(Context context, UriUtil.OnNetRequestListener<Result<ArrayList<Channel>>> onNetRequestListener) {
        this.context = context;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected Result<ArrayList<Channel>> doInBackground(Void... params) {
        try {
            URI uri = UriUtil.getClassesUri(context);
            if (uri != null) {
                String result = HttpUtil.doGetRequest(uri);
                Gson gson = new Gson();
                Type type = new TypeToken<Result<ArrayList<Channel>>>() {
                }.getType();
                Result<ArrayList<Channel>> result1= gson.fromJson(result, type);
                // Only a non-empty list is cached, so an empty or failed reply keeps the earlier
                // saved list; the data list alone is stored, not the whole Result wrapper.
                if(result1!=null&&result1.getData()!=null&&result1.getData().size()>0){
                    SharePreferenceUtil.saveJson(context,"class_list",gson.toJson(result1.getData()));
                }
                // The result is returned whether or not it was cached; parse errors are caught
                // below and give null.
                return result1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override 
    protected void onPostExecute(Result<ArrayList<Channel>> result) {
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
    protected void onCancelled(Result<ArrayList<Channel>> result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            // This cancel hook passes the result on, while the no-argument hook passes null.
            this.onNetRequestListener.onNetRequest(result);
        }
    }
}
