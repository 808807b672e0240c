package com.qihoo360.accounts.api.auth.model;

/**
 * 图片验证码: 图片数据及其 key(sc)
 */
public class CaptchaData {

    public byte[] bytes;

    public String sc;
}
