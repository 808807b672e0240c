/*
 * Fetches one page of comments for a news item and reports the parsed result to a listener.
 * doInBackground builds the request URI from the constructor's arguments, performs a GET, logs the
 * URL and duration, and parses the JSON body into Result<CommentResponse>. onPostExecute passes
 * that value, possibly null, to the listener, while both onCancelled variants pass null instead.
 * Any exception while building, fetching or parsing yields null.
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
import com.qihoo360.news.model.CommentResponse;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;

public class GetCommentTask extends
        BaseTask<Void, Void, Result<CommentResponse>> {

    private Context context;
    private String nid;
    private String url;
    private String pos;
    private OnNetRequestListener<Result<CommentResponse>> onNetRequestListener;
    private String len;
    private int n_t;

    public GetCommentTask(Context context, String nid, String url, String tp,
            String len, int n_t,
            OnNetRequestListener<Result<CommentResponse>> onNetRequestListener) {
        this.context = context;
        this.nid = nid;
        this.url = url;
        this.len = len;
        // The constructor's tp argument is kept as pos and is sent in that position to
        // UriUtil.getCommentsUri.
        this.pos = tp;
        this.n_t = n_t;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected Result<CommentResponse> doInBackground(Void... params) {
        Result<CommentResponse> data = null;
        try {
            URI uri = UriUtil.getCommentsUri(context, nid, url, pos, len, n_t);

            long start = System.currentTimeMillis();
            String result = HttpUtil.doGetRequest(uri);
            long end = System.currentTimeMillis();
            LogUtil.debugLog("GetCommentTask", uri.toURL().toString(), start,
                    end);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds
            // CommentResponse objects inside Result rather than untyped maps.
            Type type = new TypeToken<Result<CommentResponse>>() {
            }.getType();
            data = (Result<CommentResponse>) gson.fromJson(result, type);

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(Result<CommentResponse> result) {
        super.onPostExecute(result);
        // A null listener is allowed, and the result is then dropped.
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.onNetRequestListener != null) {
            // Cancellation reports null, so the listener must treat null as meaning either failure
            // or cancellation.
            this.onNetRequestListener.onNetRequest(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Result<CommentResponse> result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }
    }
}
