/*
 * Sends a digg for one Dynamic as a GET request built from its fid, nid and fp, and passes the
 * parsed Result to the listener when done. A null dynamic or a response that fails to parse gives
 * null.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.Result;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

/**
 * 顶动态
 */
public class DiggDynamicTask extends BaseTask<Void,Void,Result<List<String>>> {
    private Dynamic dynamic;
    private UriUtil.OnNetRequestListener<Result<List<String>>> onNetRequestListener;
    private Context context;

    public DiggDynamicTask(Context context, Dynamic dynamic, UriUtil.OnNetRequestListener<Result<List<String>>> onNetRequestListener){
        this.onNetRequestListener=onNetRequestListener;
        this.context=context;
        this.dynamic=dynamic;
    }

    @Override
    protected Result<List<String>> doInBackground(Void... params) {
        if(dynamic==null){
            return null;
        }

        URI uri= UriUtil.getDiggDynamicUri(context, dynamic.getFid(),dynamic.getNid(),dynamic.getFp());
        String response= HttpUtil.doGetRequest(uri);
        Gson gson=new Gson();
        Type type=new TypeToken<Result<List<String>>>(){}.getType();
        Result<List<String>> host;
        try {
            // Only a JsonParseException is turned into null here. The request before it runs
            // outside the try.
            host= gson.fromJson(response,type);
        } catch (JsonParseException e) {
            return null;
        }
        return host;
    }

    @Override
    protected void onPostExecute(Result<List<String>> aVoid) {
        super.onPostExecute(aVoid);
        // A null from either failure path reaches the listener the same way as a real Result, so
        // the listener must check for null.
        if(onNetRequestListener!=null){
            onNetRequestListener.onNetRequest(aVoid);
        }
    }

}
