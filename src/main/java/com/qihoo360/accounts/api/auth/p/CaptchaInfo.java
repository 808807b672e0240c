package com.qihoo360.accounts.api.auth.p;

/**
 * 提交的图片验证码: sc 为验证码的 key, uc 为用户输入的值
 */
public class CaptchaInfo {

    public final String sc;

    public final String uc;

    public CaptchaInfo(String sc, String uc) {
        this.sc = sc;
        this.uc = uc;
    }
}
