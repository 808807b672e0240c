/*
 * Persists the signed-in 360 account as JSON in its own private preferences file. store also
 * writes a LoginUser copy through SharePreferenceUtil and opens a QihooAccountManager connection
 * whose listener attaches the account and then closes the connection. get rebuilds the account
 * from the saved JSON and returns null when nothing is saved or parsing fails; clear removes only
 * that JSON entry, not the LoginUser copy.
 */
package com.qihoo360.news.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.IQihooAmListener;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录的 360 帐号; 保存时一并写入应用读取的登录用户(LoginUser), 并把帐号关联到 SSO 帐号服务
 */
public class ManagerLoginAccount {

    private static final String PREF_NAME = "qihoo_login_account";

    private static final String KEY_ACCOUNT = "account";

    public static void store(Context context, QihooAccount account) {
        // commit writes synchronously before store goes on; account must not be null or this
        // throws.
        getPrefs(context).edit().putString(KEY_ACCOUNT, account.toJSONObject().toString()).commit();
        SharePreferenceUtil.saveUserInfo4Qihoo(context, BaseUtil.toJson(toLoginUser(account)));
        // The application context keeps the long-lived manager from holding an activity.
        Context appContext = context.getApplicationContext();
        AttachListener listener = new AttachListener(account);
        // The listener needs mAm to attach and close, and it is only set here, after construction;
        // a callback arriving before this assignment would find it null.
        listener.mAm = new QihooAccountManager(appContext, listener, appContext.getMainLooper(),
                "CLIENT_AUTH_FROM", "CLIENT_SIGN_KEY", "CLIENT_CRYPT_KEY");
    }

    public static QihooAccount get(Context context) {
        String json = getPrefs(context).getString(KEY_ACCOUNT, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new QihooAccount(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clear(Context context) {
        getPrefs(context).edit().remove(KEY_ACCOUNT).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static LoginUser toLoginUser(QihooAccount account) {
        LoginUser user = new LoginUser();
        user.setQid(account.mQID);
        user.setUsername(account.mUsername);
        user.setNickname(account.mNickname);
        user.setLoginemail(account.mLoginEmail);
        user.setHead_pic(account.mAvatorUrl);
        // The boolean avatar flag is stored as 1 for true and 0 for false.
        user.setHead_flag(account.mAvatorFlag ? 1 : 0);
        user.setQ(account.mQ);
        user.setT(account.mT);
        return user;
    }

    /**
     * Every callback ends by closing the manager, so the connection never outlives one attach
     * attempt.
     */
    private static class AttachListener implements IQihooAmListener {

        private final QihooAccount mAccount;

        private QihooAccountManager mAm;

        AttachListener(QihooAccount account) {
            mAccount = account;
        }

        @Override
        public void onServiceConnected() {
            // The account is attached only after the service connects, then the connection is
            // closed at once.
            mAm.attachAccount(mAccount);
            mAm.close();
        }

        @Override
        public void onServiceDisconnected() {
            mAm.close();
        }

        @Override
        public void onServiceError(int errorCode) {
            mAm.close();
        }
    }
}
