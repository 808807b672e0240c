/*
 * Receives a login's outcome: tokens on success, an error with its JSON detail, an email
 * activation request, or captcha prompts.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

/**
 * 登录的回调
 */
public interface ILoginListener {

    void onLoginSuccess(UserTokenInfo info);

    void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail);

    void onLoginNeedEmailActive(String loginEmail, String mailHostUrl);

    void onRegNeedCaptcha();

    void onRegWrongCaptcha();
}
