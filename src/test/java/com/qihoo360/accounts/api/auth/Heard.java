package com.qihoo360.accounts.api.auth;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.news.Harness;

/** What the accounts library tells its listeners, in order (a UserTokenInfo, CaptchaData or a short text). */
public class Heard extends ArrayList<Object> implements ILoginListener, ICaptchaListener, IEmailRegisterListener,
        IRequestListener, ISendActiveEmailListener, IDownSmsRegListener, IUpSmsRegListener {
    private static final long serialVersionUID = 1L;

    /** The key triple LoginListActivity hands to the accounts screens. */
    public static final ClientAuthKey KEY = new ClientAuthKey("CLIENT_AUTH_FROM", "CLIENT_SIGN_KEY", "CLIENT_CRYPT_KEY");

    /** Runs the main looper until a listener has been called; returns (and forgets) the first call. */
    public Object next() {
        Harness.waitUntil("a listener call", new Callable<Boolean>() {
            public Boolean call() {
                return !isEmpty();
            }
        });
        return remove(0);
    }

    public void onLoginSuccess(UserTokenInfo info) {
        add(info);
    }

    public void onLoginError(int type, int code, String msg, JSONObject errDetail) {
        add("error " + type + " " + code + " " + msg);
    }

    public void onLoginNeedEmailActive(String loginEmail, String mailHostUrl) {
        add("activate " + loginEmail + " " + mailHostUrl);
    }

    public void onRegNeedCaptcha() {
        add("need captcha");
    }

    public void onRegWrongCaptcha() {
        add("wrong captcha");
    }

    public void onRegWrongCaptcha(int type, int code, String msg) {
        add("wrong captcha " + code);
    }

    public void onCaptchaSuccess(CaptchaData data) {
        add(data);
    }

    public void onCaptchaError(int code) {
        add("error " + code);
    }

    public void onRegSuccess(UserTokenInfo info) {
        add(info);
    }

    public void onRegSuccess(String mailHostUrl) {
        add("activate at " + mailHostUrl);
    }

    public void onRegError(int type, int code, String msg) {
        add("error " + type + " " + code + " " + msg);
    }

    public void onRegError(int type, int code, String msg, String mobile) {
        add("error " + type + " " + code);
    }

    public void onRequestSuccess() {
        add("done");
    }

    public void onRequestError(int type, int code, String msg) {
        add("error " + type + " " + code + " " + msg);
    }

    public void onSendActiveEmail() {
        add("sent");
    }

    public void onSendActiveEmailError(int type, int code, String msg) {
        add("error " + type + " " + code + " " + msg);
    }

    public void onSMSRequestSuccess(boolean requestSmsOnly) {
        add("sms requested");
    }

    public void onRegWaitSmsTimtout() {
        add("timeout");
    }
}
