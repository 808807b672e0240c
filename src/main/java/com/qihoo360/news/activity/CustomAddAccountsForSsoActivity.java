/*
 * Extends the login/register screen so that each success stores the account name, sets RESULT_OK
 * and runs the parent handling. It then copies sex and sign from the token's orgInfo into the
 * stored user profile.
 */
package com.qihoo360.news.activity;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

/**
 * 从登录列表进入的 360 帐号登录/注册: 成功时记下帐号名并返回 RESULT_OK
 */
public class CustomAddAccountsForSsoActivity extends CustomAddAccountsActivity {

    @Override
    public void handleLoginSuccess(UserTokenInfo info) {
        SharePreferenceUtil.saveUsrAccount(getApplicationContext(), info.u);
        // Set before calling super, so the result is in place if the parent closes the activity.
        setResult(RESULT_OK);
        super.handleLoginSuccess(info);
        saveProfile(info);
    }

    @Override
    public void handleRegisterSuccess(UserTokenInfo info) {
        SharePreferenceUtil.saveUsrAccount(getApplicationContext(), info.u);
        setResult(RESULT_OK);
        super.handleRegisterSuccess(info);
        saveProfile(info);
    }

    /** 帐号里没有的性别和签名(个人资料页显示和修改它们)从用户中心返回的用户信息里补上 */
    private void saveProfile(UserTokenInfo info) {
        // Changes nothing if no user is stored or orgInfo is missing. Missing keys give 0 and
        // empty text through optInt and optString.
        LoginUser user = SharePreferenceUtil.getUserInfo4Qihoo(getApplicationContext());
        if (user != null && info.orgInfo != null) {
            user.setSex(info.orgInfo.optInt("sex"));
            user.setSign(info.orgInfo.optString("sign"));
            SharePreferenceUtil.saveUserInfo4Qihoo(getApplicationContext(), BaseUtil.toJson(user));
        }
    }
}
