/*
 * Loads a page of the user's activity feed, or of the user's comments when fp is "1", and reports
 * the parsed Result<List<Dynamic>> to a listener. doInBackground builds the URI from pos, re,
 * muid, mtp and fp, performs a GET and parses the JSON. It then caches the raw response for the
 * first page of the feed and records a refresh time under a key chosen by fp. onPostExecute
 * forwards the value, possibly null, and both cancellation callbacks forward null.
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
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

public class GetDynamicTask extends BaseTask<Void, Void, Result<List<Dynamic>>> {

    private OnNetRequestListener<Result<List<Dynamic>>> onNetRequestListener;
    private Context context;
    private String pos;
    private int re;
    private String muid;
    private String mtp;
    private String fp;// “1”是加载我的评论 其他值时加载我的动态

    public GetDynamicTask(
            OnNetRequestListener<Result<List<Dynamic>>> onNetRequestListener,
            Context context, String muid, String mtp, String pos, int re,
            String fp) {
        super();
        this.onNetRequestListener = onNetRequestListener;
        this.context = context;
        this.pos = pos;
        this.re = re;
        this.muid = muid;
        this.mtp = mtp;
        this.fp = fp;
    }

    @Override
    protected Result<List<Dynamic>> doInBackground(Void... params) {
        Result<List<Dynamic>> data = null;
        try {
            URI uri = UriUtil.getDynamicUri(context, pos, re, muid, mtp, fp);
            String result = HttpUtil.doGetRequest(uri);
            Gson gson = new Gson();
            Type type = new TypeToken<Result<List<Dynamic>>>() {
            }.getType();
            data = (Result<List<Dynamic>>) gson.fromJson(result, type);
            // The raw JSON is cached only when all of these hold: status 0, a non-empty list, pos
            // "0" (the first page) and fp empty or "0" (the feed, not comments). For example, pos
            // "20" or fp "1" skips the cache. A null list throws here, and the exception is caught
            // below.
            if (data != null && data.getStatus() == 0
                    && data.getData().size() > 0 && "0".equals(pos)
                    && (TextUtils.isEmpty(fp) || "0".equals(fp))) {
                // 获取第一页数据后且 我的动态 时保存下来
                BaseUtil.saveDynamicResult(context, muid + mtp, result);
            }
            // The refresh time is stored on every pass that reaches here, whatever the status or
            // list size. It goes under "mycomment" for fp "1" and under "pc_dynamic" otherwise.
            long currTime = System.currentTimeMillis();
            if ("1".equals(fp)) {
                // "我的评论”的最后刷新时间保存
                SharePreferenceUtil.saveRefreshTime(context, currTime,
                        "mycomment");
            } else {
                // "我的动态的”的最后刷新时间保存
                SharePreferenceUtil.saveRefreshTime(context, currTime,
                        "pc_dynamic");

            }
        } catch (Exception e) {
            // data is not cleared here, so an exception thrown after parsing still returns the
            // parsed result.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(Result<List<Dynamic>> result) {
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Result<List<Dynamic>> result) {
        super.onCancelled(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
    }

}
