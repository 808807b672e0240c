/*
 * Sends one like or dislike for an article off the main thread. doInBackground builds a GET URI
 * from the article's url and nid, the vote type and the user's identity, sends it, logs its
 * duration and returns the raw response, or null on any exception. The identity comes from saved
 * logins: a stored Weibo user wins over a 360 login, and with neither the device guid is sent.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/** Likes ("1") or dislikes ("2") an article. */
public class SupportTask extends BaseTask<Void, Void, String> {
    private Context context;
    private News news;
    private String type;
    private long startTime;

    public SupportTask(Context context, News news, String type) {
        this.context = context;
        this.news = news;
        this.type = type;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // getSupportUri returns null when building fails, and that null is passed on to
            // HttpUtil inside the same try.
            URI uri = getSupportUri(context, news, type);
            startTime = System.currentTimeMillis();
            String response = HttpUtil.doGetRequest(uri);
            LogUtil.debugLog("SupportTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an http URI on the news-list host with path index.php and the parameters form-encoded
     * as UTF-8 in the order added; any exception is printed and the method returns null.
     */
    private static URI getSupportUri(Context context, News news, String type) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "news"));
            params.add(new BasicNameValuePair("ra", "support"));
            params.add(new BasicNameValuePair("url", news.getU()));
            params.add(new BasicNameValuePair("nid", news.getNid()));
            params.add(new BasicNameValuePair("type", type));
            // tp tells the server which identity uid carries: "0" with the device guid when nobody
            // is logged in, "1" for a Weibo user, "4" for a 360 login.
            String tp = "0";
            String uid = UriUtil.getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    tp = "4";
                    // A 360 login replaces the guid with its qid.
                    uid = loginInfo.getQid();
                }
            } else {
                // With a saved Weibo user tp is "1" even when no access token is stored; uid then
                // stays the device guid.
                tp = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }
            }
            params.add(new BasicNameValuePair("tp", tp));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", UriUtil.getTokenID(context)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String src = BaseUtil.getMetaDataValueByKey("SRC");
            // The literal "__src__" counts as no source, so apid is added with a null value.
            if ("__src__".equals(src)) {
                src = null;
            }
            params.add(new BasicNameValuePair("apid", src));
            // Port -1 leaves the port out of the URI and the null fragment adds none.
            return URIUtils.createURI("http", UriUtil.getNewsListHost(), -1, "index.php",
                    URLEncodedUtils.format(params, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
