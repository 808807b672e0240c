/*
 * Runs a Weibo single sign-on login for an Activity and turns the outcome into a User delivered
 * through OnGetWeiboInfoBack. init builds or reuses one shared helper and SsoHandler per Activity,
 * then stores the caller's callback in a static field. loginWeibo starts authorization, and the
 * host Activity must forward onActivityResult to onAuthorizeResult so the SDK can finish. On a
 * valid token, the token, expiry and uid are saved to preferences and GetUserInfoTask fetches the
 * profile, whose result maps to OnSuccess or OnError; cancel and SDK errors go straight to
 * OnCancel and OnException.
 */
package com.qihoo360.news.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetUserInfoTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class LoginWeiboHelper {
    private Activity activity;
    /**
     * All three statics are shared by every caller; the last init call decides the handler and
     * callback in use.
     */
    private static LoginWeiboHelper loginWeiboHelper;
    private static SsoHandler mSsoHandler;
    private static OnGetWeiboInfoBack onGetweiboInfoBack;

    public LoginWeiboHelper(Activity activity) {
        this.activity = activity;
    }

    public static LoginWeiboHelper init(Activity activity, OnGetWeiboInfoBack onGetWeiboInfoListener) {

        // A new helper and handler are built only when none exists or the Activity differs, so
        // each handler is bound to the Activity that now calls init.
        if (loginWeiboHelper == null || loginWeiboHelper.activity != activity) {
            loginWeiboHelper = new LoginWeiboHelper(activity);
            WeiboAuth mWeibo = new WeiboAuth(activity, WbUtil.getWbAppKey(), "https://api.weibo.com/oauth2/default.html", "all");
            mSsoHandler = new SsoHandler(activity, mWeibo);
        }
        // Replaced on every call, even when the helper is reused, so only the most recent caller
        // is notified.
        onGetweiboInfoBack = onGetWeiboInfoListener;
        return loginWeiboHelper;

    }

    public void loginWeibo() {
        // init must run first, since mSsoHandler is static and null until then; the result comes
        // back through onAuthorizeResult.
        mSsoHandler.authorize(new AuthDialogListener(), null);
    }

    /**
     * 须在调用Activity的onActivityResult()中回调
     */
    public void onAuthorizeResult(int requestCode, int resultCode, Intent data) {
        // Skips forwarding when init has never run.
        if (null != mSsoHandler) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {

            // A null or expired token falls through without any callback, so the caller hears
            // nothing for that attempt.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                SharePreferenceUtil.saveAccessToken4wb(activity, accessToken.getToken(), accessToken.getExpiresTime(), accessToken.getUid());
                // The task reports to the outer helper's onGetWeiboInfoListener, which routes the
                // User to the current static callback.
                new GetUserInfoTask(activity, accessToken.getUid(), accessToken.getToken(), onGetWeiboInfoListener).exe();
            }
        }

        @Override
        public void onCancel() {
            if (onGetweiboInfoBack != null) {
                onGetweiboInfoBack.OnCancel();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (onGetweiboInfoBack != null) {
                onGetweiboInfoBack.OnException();
            }
        }
    }

    public interface OnGetWeiboInfoBack {
        public void OnSuccess(User user);

        public void OnError(User user);

        public void OnCancel();

        public void OnException();

    }

    /**
     * Reads the static onGetweiboInfoBack when the result arrives, so a later init with a new
     * callback receives results from earlier requests.
     */
    private UriUtil.OnNetRequestListener<User> onGetWeiboInfoListener = new UriUtil.OnNetRequestListener<User>() {
        @Override
        public void onNetRequest(User user) {
            if (user != null) {
                if (onGetweiboInfoBack != null) {
                    onGetweiboInfoBack.OnSuccess(user);
                }
            } else {
                if (onGetweiboInfoBack != null) {
                    // In this branch user is always null, so OnError receives null.
                    onGetweiboInfoBack.OnError(user);
                }
            }
        }
    };

}
