/*
 * Fetches the hot news list as a plain JSON array of HotNews, timing and logging the GET. A
 * non-empty list stores the refresh time and the raw response under the "topic" key in
 * preferences, and may start an offline download of the topics. The list, or null on any
 * exception, is passed to the listener. Unlike the other tasks, onPostExecute calls the listener
 * before the superclass method.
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
import com.qihoo360.news.model.HotNews;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

public class GetTopicTask extends BaseTask<Void, Void, List<HotNews>> {
    
    private OnNetRequestListener<List<HotNews>> onNetRequestListener;
    
    private Context context;
    
    public GetTopicTask(Context context,
            OnNetRequestListener<List<HotNews>> onNetRequestListener) {
        this.context = context;
        this.onNetRequestListener = onNetRequestListener;
    }
    
    @Override
    protected List<HotNews> doInBackground(Void... params) {
        List<HotNews> list = null;
        try {
            URI uri = UriUtil.getHotNewsUri(context);
            long start = System.currentTimeMillis();
            String result = HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("HotNewsTask", uri.toURL().toString(), start, System.currentTimeMillis());
            Gson gson = new Gson();
            // The response is parsed as a bare list with no Result status, so any non-empty list
            // is stored without a status check.
            Type type = new TypeToken<List<HotNews>>() {
            }.getType();
            list = gson.fromJson(result, type);
            if (list != null && list.size() > 0) {
                // The refresh time is taken after the request has completed, not when it started.
                long time = System.currentTimeMillis();
                SharePreferenceUtil.saveRefreshTime(context, time, "topic");
                SharePreferenceUtil.saveChannelNewsJson(context,result, "topic");
                // topics are downloaded for offline reading only over a non-mobile connection
                boolean isAutoOffline = SharePreferenceUtil.isAutoOfflineWithWify(context);
                boolean isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
                if (isAutoOffline && !isNetTypeMobile) {
                    // The download task receives the same list object that is returned to the
                    // listener.
                    new SpecificTopicOfflineDownloadTask(context, list).start();
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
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
	protected void onCancelled(List<HotNews> result) {
		super.onCancelled(result);
		if (onNetRequestListener != null) {
			onNetRequestListener.onNetRequest(null);
		}
	}
    @Override
    protected void onPostExecute(List<HotNews> result) {
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
        super.onPostExecute(result);
    }
}
