/*
 * Builds the encrypted POST request for the UserIntf.login call. The constructor stores the
 * credentials and options. getCryptedParams assembles the form fields and hands them to the
 * ClientAuthKey, which adds common parameters and encrypts them. deCryptResult passes the reply
 * back through the same key. The URI also comes from the key, and no cookie is sent.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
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

public class UserCenterLogin implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterLogin";

    public static final String METHOD = "UserIntf.login";

    /**
     * Profile fields asked for in the reply, sent as one comma-separated value under "fields".
     */
    private static final String FIELDS = "qid,username,nickname,loginemail,head_pic,head_flag,secmobile,secemail";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final CaptchaInfo mCaptcha;

    private final String mUserName;
    private final String mPassword;
    private final boolean mIgnoreCaptcha;
    private final String mHeadType;

    /**
     * Null until the first getCryptedParams call; initParams replaces it with a fresh list each
     * time, so repeated calls never duplicate fields.
     */
    private ArrayList<NameValuePair> mParams;

    public UserCenterLogin(Context context, ClientAuthKey authKey, CaptchaInfo captcha, String username,
            String password, boolean ignoreCaptcha, String headType) {
        mContext = context;
        mAuthKey = authKey;
        mCaptcha = captcha;
        mUserName = username;
        mPassword = password;
        mIgnoreCaptcha = ignoreCaptcha;
        mHeadType = headType;
    }

    private void initParams() {
        this.mParams = new ArrayList<NameValuePair>();
        this.mParams.add(new BasicNameValuePair("username", mUserName));
        // The password field carries MD5Util's digest of the password rather than the text itself.
        this.mParams.add(new BasicNameValuePair("password", MD5Util.getMD5code(mPassword)));
        // Both captcha values are copied under the same names only when a CaptchaInfo was given;
        // with null, neither field appears.
        if (mCaptcha != null) {
            this.mParams.add(new BasicNameValuePair("sc", mCaptcha.sc));
            this.mParams.add(new BasicNameValuePair("uc", mCaptcha.uc));
        }
        // ignore_captcha is sent only when the flag is set; false adds nothing rather than "0".
        if (mIgnoreCaptcha) {
            this.mParams.add(new BasicNameValuePair("ignore_captcha", "1"));
        }
        this.mParams.add(new BasicNameValuePair("head_type", mHeadType));
        this.mParams.add(new BasicNameValuePair("fields", FIELDS));
        this.mParams.add(new BasicNameValuePair("is_keep_alive", "1"));
        // The list built so far is handed to buildCommonParams together with the method name,
        // after all login-specific fields are in place.
        mAuthKey.buildCommonParams(mContext, METHOD, this.mParams);
    }

    @Override
    public URI getUri() {
        URI ret = null;
        // Any exception from buildUri is logged when error logging is on and is returned to the
        // caller as a null URI.
        try {
            ret = mAuthKey.buildUri();
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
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
        // initParams runs first, so the encrypted fields always reflect the constructor arguments
        // and never a list left over from an earlier call.
        initParams();
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }
}
