/*
 * Reports whether sending an activation email succeeded, or the error it failed with.
 */
package com.qihoo360.accounts.api.auth.i;

/**
 * 发送激活邮件的回调
 */
public interface ISendActiveEmailListener {

    void onSendActiveEmail();

    void onSendActiveEmailError(int errorType, int errorCode, String errorMessage);
}
