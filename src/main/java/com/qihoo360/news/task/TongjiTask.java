/*
 * Sends one statistics request off the main thread: UriUtil.getTongjiUri builds the URI, the GET
 * is timed and logged, and the raw response is returned, or null on any exception. No post-execute
 * step is overridden, so the result reaches no callback.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;

/** Sends the session statistics (duration, message id, link). */
public class TongjiTask extends BaseTask<Void, Void, String> {
    private Context context;
    private String u;
    private String msgID;
    private String duration;
    private String url;
    private long startTime;

    public TongjiTask(Context context, String u, String msgID, String duration, String url) {
        this.context = context;
        this.u = u;
        this.msgID = msgID;
        this.duration = duration;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The URI builder takes duration before msgID, the reverse of the constructor's order.
            URI uri = UriUtil.getTongjiUri(context, u, duration, msgID, url);
            startTime = System.currentTimeMillis();
            String response = HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("TongjiTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
