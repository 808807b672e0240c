/*
 * Fetches a page of the user's subscriptions using the stored login cookies, keeps a local JSON
 * copy of the accumulated list under "mysubs_list", and reports the page to a listener.
 * doInBackground builds the URI from pos and n, sends Q and T cookies when they are present, and
 * parses Result<ArrayList<Subscribed>>. On status 0 it rewrites the cache: a pos of 0 replaces the
 * cache with the new page, and any other pos appends the new page to the cached entries.
 * onPostExecute forwards the result, and cancellations forward null.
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
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class GetMySubscribeTask extends
        BaseTask<Void, Void, Result<ArrayList<Subscribed>>> {

    private Context context;
    private int pos;
    private int n;
    private OnNetRequestListener<Result<ArrayList<Subscribed>>> onNetRequestListener;

    public GetMySubscribeTask(Context context, int pos, int n,
            OnNetRequestListener<Result<ArrayList<Subscribed>>> onNetRequestListener) {
        super();
        this.context = context;
        this.onNetRequestListener = onNetRequestListener;
        this.pos = pos;
        this.n = n;
    }

    @Override
    protected Result<ArrayList<Subscribed>> doInBackground(Void... params) {
        Result<ArrayList<Subscribed>> data = null;
        try {
            URI uri = UriUtil.getMySubscribeUri(context, pos, n);
            long start = System.currentTimeMillis();
            // 添加cookie
            List<String> tokens = new ArrayList<String>();
            // Cookies are added only for values that are present. With no stored user, the list
            // stays empty and the request goes out without cookies.
            LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(context);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getQ())) {
                    tokens.add("Q=" + user.getQ());
                }
                if (!TextUtils.isEmpty(user.getT())) {
                    tokens.add("T=" + user.getT());
                }
            }
            String result = HttpUtil.doGetRequestWithCookie(uri, tokens);
            long end = System.currentTimeMillis();
            LogUtil.debugLog("GetMySubscribeTask", uri.toURL().toString(),
                    start, end);

            Gson gson = new Gson();

            Type type = new TypeToken<Result<ArrayList<Subscribed>>>() {
            }.getType();

            data = (Result<ArrayList<Subscribed>>) gson.fromJson(result, type);
            if (data != null && data.getStatus() == 0) {
                // The listener receives only the fetched page; only the cached copy also holds
                // earlier pages.
                if (data.getData() != null) {
                    // 获取到结果后更新sharepreference中的缓存数据
                    String datas = gson.toJson(data.getData());
                    // 如果是上拉加载 取出之前缓存数据添加到结果集合末尾
                    if (pos != 0) {
                        ArrayList<Subscribed> pre_data = BaseUtil.getMySubscribedResult(context, "mysubs_list");
                        // New entries are appended to the cached list. With 10 cached entries and
                        // a page of 5, the 5 go after index 9 and 15 are saved. If the cache is
                        // empty or absent, only the new page is saved, so the cache restarts from
                        // this page.
                        if (pre_data != null && pre_data.size() > 0) {
                            pre_data.addAll(pre_data.size(), data.getData());
                            datas = gson.toJson(pre_data);
                        }
                    }
                    SharePreferenceUtil.saveJson(context,
                            "mysubs_list",
                            datas);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from reading or writing the cache, discards the already
            // parsed page and returns null.
            data = null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(Result<ArrayList<Subscribed>> result) {
        super.onPostExecute(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(result);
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
    protected void onCancelled(Result<ArrayList<Subscribed>> result) {
        super.onCancelled(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
    }

}
