/*
 * A read-only reply: errno stays a string, and user and data are two separate LoginUser fields, so
 * either one can be null independently of the other.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 360帐号登录/注册的返回结果
 */
public class LoginResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String errno;
    private String errmsg;
    private LoginUser user;
    private LoginUser data;

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public LoginUser getUser() {
        return user;
    }

    public LoginUser getData() {
        return data;
    }
}
