/*
 * Reports plain success, or an error with its type, code and message.
 */
package com.qihoo360.accounts.api.auth.i;

/**
 * 一般请求的回调
 */
public interface IRequestListener {

    void onRequestSuccess();

    void onRequestError(int errorType, int errorCode, String errorMessage);
}
