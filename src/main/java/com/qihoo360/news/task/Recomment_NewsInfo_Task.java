/*
 * Sends one report built from five strings, as a GET whose response is ignored. Only the timing is
 * logged, and any exception is printed.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;

public class Recomment_NewsInfo_Task extends BaseTask<Void, Void, Void> {

    private Context context;
    /**
     * All five are passed unchanged to the URI builder, in the order the constructor takes them.
     */
    private String url, nt, from, c, title;

    public Recomment_NewsInfo_Task(Context context, String url, String nt, String from, String c, String title) {
        this.context = context;
        this.url = url;
        this.nt = nt;
        this.from = from;
        this.c = c;
        this.title = title;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            URI uri = UriUtil.getRecommentNewsInfoTaskUri(context, url, nt, from, c, title);
            long startTime = System.currentTimeMillis();
            // The body is thrown away; only the fact that the request was made matters.
            HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("Recomment_NewsInfo_Task", uri.toURL().toString(), startTime, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
