/*
 * Reports each stage of registering with an SMS code sent to the phone: request sent, success with
 * tokens, captcha needed, timeout or error.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * 下行短信(验证码)注册的回调
 */
public interface IDownSmsRegListener {

    void onRegSuccess(UserTokenInfo info);

    void onRegError(int errorType, int errorCode, String errorMessage);

    void onRegNeedCaptcha();

    void onRegWaitSmsTimtout();

    void onSMSRequestSuccess(boolean requestSmsOnly);
}
