/*
 * Has setters but no getters, so its three fields are read back only through serialization or
 * reflection; expiredAt is a long that defaults to 0.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * QQ登录的accessToken
 */
public class AccessToken implements Serializable {

    private static final long serialVersionUID = 1L;
    private String accessToken;
    private String openId;
    private long expiredAt;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }
}
