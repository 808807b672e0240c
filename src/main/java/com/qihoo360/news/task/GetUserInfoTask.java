/*
 * Runs one Weibo user lookup off the main thread. doInBackground builds the user-info URI from uid
 * and token, times and logs the GET, parses the JSON body into User and writes the re-serialized
 * user to preferences. Any exception is printed and yields null. The listener then gets the user,
 * or null on failure or cancellation, on the main thread.
 */
package com.qihoo360.news.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;

/** Fetches the Weibo user, saves it as the logged-in Weibo user and hands it to the listener. */
public class GetUserInfoTask extends BaseTask<Void, Void, User> {
    private Context context;
    private String uid;
    private String token;
    private UriUtil.OnNetRequestListener<User> onNetRequestListener;
    /**
     * Used only to measure the request time for the log line.
     */
    private long startTime;

    public GetUserInfoTask(Context context, String uid, String token,
            UriUtil.OnNetRequestListener<User> onNetRequestListener) {
        this.context = context;
        this.uid = uid;
        this.token = token;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected User doInBackground(Void... params) {
        User user = null;
        try {
            URI uri = UriUtil.getUserInfoUri(uid, token);
            startTime = System.currentTimeMillis();
            String response = HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("GetUserInfoTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
            // A null or empty body skips parsing, so the task returns null.
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                user = gson.fromJson(response, User.class);
                if (user != null) {
                    // The saved JSON is rebuilt from the parsed User rather than copied from the
                    // response, so only the fields User declares are kept.
                    SharePreferenceUtil.saveUserInfo4wb(context, gson.toJson(user));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    protected void onPostExecute(User result) {
        super.onPostExecute(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled AsyncTask skips onPostExecute, so the listener is called here with null and
        // still gets exactly one callback.
        super.onCancelled();
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(null);
        }
    }
}
