/*
 * Fetches a list of HotNews entries and reports it to a listener. doInBackground passes a fixed
 * string to UriUtil.getKeywordsUri, performs a timed GET, logs it, and parses the body directly as
 * a JSON array of HotNews with no Result wrapper. Any exception gives null. onPostExecute forwards
 * the list, while both cancellation callbacks forward null.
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
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

public class GetKeywordsTask extends BaseTask<Void, Void, List<HotNews>> {

    private OnNetRequestListener<List<HotNews>> onNetRequestListener;
    private Context context;

    public GetKeywordsTask(Context context,
            OnNetRequestListener<List<HotNews>> onNetRequestListener) {
        super();
        this.context = context;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected List<HotNews> doInBackground(Void... params) {
        List<HotNews> data = null;
        try {
            String s = "YOUR_SIGN";
            URI uri = UriUtil.getKeywordsUri(context, s);
            long start = System.currentTimeMillis();
            String result = HttpUtil.doGetRequest(uri);

            long end = System.currentTimeMillis();
            // The log label differs from the class name, so search the logs for "HotNewsTask" to
            // find these requests.
            LogUtil.debugLog("HotNewsTask", uri.toURL().toString(), start, end);
            Gson gson = new Gson();
            // The response must be a top-level array. A body shaped as an object makes Gson throw,
            // and the catch turns that into null.
            Type type = new TypeToken<List<HotNews>>() {
            }.getType();
            data = (List<HotNews>) gson.fromJson(result, type);

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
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
        // Unlike the other callbacks, this one notifies the listener before super.onPostExecute
        // runs.
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
        super.onPostExecute(result);
    }

}
