/*
 * Checked exception that carries an integer error code beside the message; callers read the code
 * back with getErrorCode.
 */
package com.qihoo360.accounts.api.http;

/**
 * http 请求异常, 带错误码(HTTP 状态码或 201xx)
 */
public class HttpRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set once at construction; both constructors require it.
     */
    private final int mErrorCode;

    public HttpRequestException(int errorCode, String msg) {
        super(msg);
        mErrorCode = errorCode;
    }

    public HttpRequestException(int errorCode, String msg, Throwable cause) {
        super(msg, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
