/*
 * Receives the outcome of a captcha image request: the image data or an error code.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

/**
 * 获取图片验证码的回调
 */
public interface ICaptchaListener {

    void onCaptchaSuccess(CaptchaData data);

    void onCaptchaError(int errorCode);
}
