package com.qihoo360.news.activity;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

/**
 * 从登录列表进入的 360 帐号登录/注册: 成功时记下帐号名并返回 RESULT_OK
 */
public class CustomAddAccountsForSsoActivity extends CustomAddAccountsActivity {

    @Override
    public void handleLoginSuccess(UserTokenInfo info) {
        SharePreferenceUtil.saveUsrAccount(getApplicationContext(), info.u);
        setResult(RESULT_OK);
        super.handleLoginSuccess(info);
    }

    @Override
    public void handleRegisterSuccess(UserTokenInfo info) {
        SharePreferenceUtil.saveUsrAccount(getApplicationContext(), info.u);
        setResult(RESULT_OK);
        super.handleRegisterSuccess(info);
    }
}
