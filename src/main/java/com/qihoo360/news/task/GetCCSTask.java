/*
 * Fetches CCS data for a user id and type, caches the raw JSON in shared preferences, and parses
 * it into Result<CCSModel>. It then replaces the server's share count with the number of news
 * stored locally in the "share" channel. The listener gets the result after a normal run and null
 * from either cancel hook.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.CCSModel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.lang.reflect.Type;
import java.net.URI;

/**
 * 获取CCS任务
 * 
 */
public class GetCCSTask extends BaseTask<Void, Void, Result<CCSModel>> {
    private Context context;
    private String uid;
    private String type;
    private UriUtil.OnNetRequestListener<Result<CCSModel>> onNetRequestListener;

    public GetCCSTask(Context context,String uid,String type,
            UriUtil.OnNetRequestListener<Result<CCSModel>> onNetRequestListener) {
        this.context = context;
        this.uid = uid;
        this.type = type;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected Result<CCSModel> doInBackground(Void... params) {
        URI uri = UriUtil.getCCS(context,uid,type);
        String result = HttpUtil.doGetRequest(uri);
        // Only a non-empty reply is cached, so a failed request leaves the earlier copy in place;
        // the key is uid and type joined, e.g. "u1" and "t" give "u1t".
        if (!TextUtils.isEmpty(result)) {
            //保存CCS数据
            SharePreferenceUtil.saveJson(context, uid+type, result);
        }
        Type dataType = new TypeToken<Result<CCSModel>>() {
        }.getType();
        Gson gson = new Gson();
        Result<CCSModel> result1 = null;
        try {
            // Malformed JSON is caught and leaves result1 null; the local count below is still
            // taken but not applied.
            result1 = gson.fromJson(result, dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        
        //本地"share"频道的新闻数
        NewsDao<News> newsDao2 = new NewsDao<News>(context);
        int shareCount = newsDao2.countByChannerlId(News.class, "share");
        
        //用本地数量覆盖share计数
        if(result1!=null&&result1.getData()!= null&& result1.getData().getCount()!=null){
            result1.getData().getCount().setShare(""+shareCount);
        }
        return result1;
    }

    @Override 
    protected void onPostExecute(Result<CCSModel> result) {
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
    protected void onCancelled(Result<CCSModel> result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            // Both cancel hooks report null rather than any partial result.
            this.onNetRequestListener.onNetRequest(null);
        }
    }
}
