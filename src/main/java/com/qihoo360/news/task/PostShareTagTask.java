/*
 * Reports a share of one news item. It first picks an identity: the stored login user's qid gives
 * tp 4, otherwise a stored Weibo token uid gives tp 1, otherwise tp 0 and uid stays unset. For tp
 * 4 the request carries Q and T cookies; otherwise it is a plain GET. The response is only logged,
 * and nothing is returned.
 */
package com.qihoo360.news.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.MyLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PostShareTagTask extends BaseTask<Void, Void, Void> {
    private News news;
    private Context context;
    /**
     * Filled only in the tp 4 and tp 1 branches. With tp 0 it stays null when the URI is built.
     */
    private String uid;
    private int tp;

    public PostShareTagTask(Context context, News news) {
        this.news = news;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LoginUser qihooUser = SharePreferenceUtil.getUserInfo4Qihoo(context);
        // A stored user with an empty qid falls through to the Weibo check.
        if (qihooUser != null && !TextUtils.isEmpty(qihooUser.getQid())) {
            tp = 4;
            uid = qihooUser.getQid();
        } else {
            Oauth2AccessToken accessToken4wb = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken4wb != null && !TextUtils.isEmpty(accessToken4wb.getUid())) {
                tp = 1;
                uid = accessToken4wb.getUid();
            } else {
                tp = 0;
            }
        }

        // This method has no try/catch, so an exception here or in the request leaves
        // doInBackground.
        URI shareTagParams = UriUtil.getShareTagParams(context, news, uid, tp);
        // tp is 4 only when qihooUser was non-null with a qid, so the getQ and getT calls below
        // always have a user.
        if (tp == 4) {
            String qHttpRequest = null;
            List<String> cookies = new ArrayList<String>();
            if (!TextUtils.isEmpty(qihooUser.getQ())) {
                cookies.add("Q=" + qihooUser.getQ());
            }
            if (!TextUtils.isEmpty(qihooUser.getT())) {
                cookies.add("T=" + qihooUser.getT());
            }
            qHttpRequest = HttpUtil.doGetRequestWithCookie(shareTagParams, cookies);
            MyLog.e(qHttpRequest);
        } else {
            String wHttpRequest = HttpUtil.doGetRequest(shareTagParams);
            MyLog.e(wHttpRequest);
        }
        return null;
    }

}
