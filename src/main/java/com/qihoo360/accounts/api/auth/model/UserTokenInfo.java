/*
 * Collects the user data from a successful login or registration in public fields that the code
 * filling it sets directly.
 */
package com.qihoo360.accounts.api.auth.model;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * 登录/注册成功后的用户信息
 */
public class UserTokenInfo {

    public String u;
    public String qid;
    public String q;
    public String t;
    public String mUsername;
    public String mLoginEmail;
    public String mNickname;
    public String mAvatorUrl;
    public boolean mAvatorFlag;
    public String mSecPhoneZone;
    public String mSecPhoneNumber;
    public String mSecEmail;
    public JSONObject orgInfo;

    /**
     * Uses u as the account name. The secure phone, secure email and orgInfo are not carried over,
     * and the new account's mOwned is false.
     */
    public QihooAccount toQihooAccount() {
        return new QihooAccount(u, qid, q, t, mUsername, mNickname, mLoginEmail, mAvatorUrl, mAvatorFlag);
    }

    @Override
    public String toString() {
        return "UserTokenInfo {u=" + u + ", qid=" + qid + ", nickname=" + mNickname + "}";
    }
}
