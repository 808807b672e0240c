/*
 * Receives the outcome of an uplink SMS registration; an error also carries the mobile number
 * involved.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

/**
 * 上行短信注册的回调
 */
public interface IUpSmsRegListener {

    void onRegSuccess(UserTokenInfo info);

    void onRegError(int errorType, int errorCode, String errorMessage, String mobile);
}
