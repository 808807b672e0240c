/*
 * Extends the registration callbacks with a success variant that carries a mail host URL.
 */
package com.qihoo360.accounts.api.auth.i;

/**
 * 需要激活邮箱的邮箱注册回调
 */
public interface IEmailRegisterListener extends IRegisterListener {

    void onRegSuccess(String mailHostUrl);
}
