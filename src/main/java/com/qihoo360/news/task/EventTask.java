/*
 * Sends one GET that reports an event for a news URL, with the URI built from the context, the URL
 * and the event name; the response is discarded and no listener is told.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;

import java.net.URI;

public class EventTask extends BaseTask<Void, Void, Void> {

    private String newsUrl;

    private String event;

    private Context context;

    public EventTask(Context context, String uri, String event) {
        this.context = context;
        this.newsUrl = uri;
        this.event = event;
    }

    @Override
    protected Void doInBackground(Void... params) {
        URI uri = UriUtil.getEventUri(context, newsUrl, event);
        HttpUtil.doGetRequest(uri);
        return null;
    }
}
