/*
 * Builds a "CommonAccount.register" request for one of three account kinds, chosen by the setter
 * called last: setEmail gives type "1", setMobile gives "2" and setUserName gives "4". The setters
 * only record values. The parameter list is rebuilt from them in initParams each time
 * getCryptedParams runs, so a setter has to be called before the parameters are fetched. URI
 * building, encryption and decryption of the reply all go through the shared ClientAuthKey.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCenterRegister implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterRegister";
    
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    /**
     * This is optional. When it is non-null, its sc and uc values are added to the parameters.
     */
    private final CaptchaInfo mCaptcha;

    public static final String METHOD = "CommonAccount.register";

    private String mAccount;
    private String mType;
    private String mPassword;
    private String mSmsCode;

    private ArrayList<NameValuePair> mParams;

    private String mUserName;
    private String mEmailNeedActive;

    public UserCenterRegister(Context context, ClientAuthKey authKey, CaptchaInfo cinfo) {
        mContext = context;
        mAuthKey = authKey;
        mCaptcha = cinfo;
        // 默认不需要激活
        mEmailNeedActive = "0";
    }

    /**
     * needActive becomes the is_need_active value, "1" for true and "0" for false.
     */
    public final void setEmail(String email, String pwd, boolean needActive, String uname) {
        this.mAccount = email;
        this.mType = "1";
        this.mPassword = pwd;
        this.mUserName = uname;
        if (needActive) {
            mEmailNeedActive = "1";
        } else {
            mEmailNeedActive = "0";
        }
    }

    /**
     * Unlike setEmail, this leaves mEmailNeedActive as it was, which is "0" unless setEmail
     * changed it earlier.
     */
    public final void setMobile(String phone, String pwd, String smsCode, String uname) {
        this.mAccount = phone;
        this.mType = "2";
        this.mPassword = pwd;
        this.mUserName = uname;
        this.mSmsCode = smsCode;
    }

    /**
     * Type "4" uses the user name itself as the account. This setter sets neither mUserName nor
     * mSmsCode.
     */
    public final void setUserName(String uname, String pwd) {
        this.mAccount = uname;
        this.mType = "4";
        this.mPassword = pwd;
    }

    private void initParams() {
        // A new list is built on each call, so calling getCryptedParams twice does not send the
        // same entries twice.
        this.mParams = new ArrayList<NameValuePair>();
        {

            this.mParams.add(new BasicNameValuePair("account", mAccount));
            this.mParams.add(new BasicNameValuePair("type", mType));
            // The password goes through MD5Util.getMD5code here rather than in the setters, and
            // pwdmethod and is_keep_alive are fixed at "1".
            this.mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(mPassword)));
            this.mParams.add(new BasicNameValuePair("pwdmethod", "1"));
            this.mParams.add(new BasicNameValuePair("is_need_active", mEmailNeedActive));
            this.mParams.add(new BasicNameValuePair("is_keep_alive", "1"));

            // userName and smscode are added only when non-empty. For example, setEmail("a@b",
            // pwd, false, null) sends account, type "1", password, pwdmethod, is_need_active "0"
            // and is_keep_alive, then the common parameters.
            if (!TextUtils.isEmpty(mUserName)) {
                this.mParams.add(new BasicNameValuePair("userName", mUserName));
            }

            if (!TextUtils.isEmpty(mSmsCode)) {
                this.mParams.add(new BasicNameValuePair("smscode", mSmsCode));
            }

            if (mCaptcha != null) {
                this.mParams.add(new BasicNameValuePair("sc", mCaptcha.sc));
                this.mParams.add(new BasicNameValuePair("uc", mCaptcha.uc));
            }

            // The common parameters are appended last, after the optional entries.
            mAuthKey.buildCommonParams(mContext, METHOD, this.mParams);
        }
    }

    @Override
    public URI getUri() {
        URI ret = null;
        try {
            ret = mAuthKey.buildUri();
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                // A failure is logged only when BuildEnv.LOGE_ENABLED is set, and the caller then
                // gets null.
                Log.e(TAG, e.toString(), e);
            }
            ret = null;
        }
        return ret;
    }

    @Override
    public String getCookie(Map<String, String> cookie) {
        return null;
    }

    public List<NameValuePair> getCryptedParams() {
        // The list is rebuilt from the current field values, so changes made by a setter between
        // calls show up in the next request.
        initParams();
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }

}
