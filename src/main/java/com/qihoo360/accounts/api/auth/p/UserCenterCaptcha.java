/*
 * Builds the request for a captcha image. It supplies the endpoint, no cookie, and an encrypted
 * parameter list holding only the common parameters for UserIntf.getCaptcha. deCryptResult decodes
 * the response text with the same key.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UserCenterCaptcha implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterCaptcha";

    public static final String METHOD = "UserIntf.getCaptcha";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private ArrayList<NameValuePair> mParams;

    public UserCenterCaptcha(Context context, ClientAuthKey authKey) {
        mContext = context;
        mAuthKey = authKey;
    }

    private void initParams() {
        // A fresh list on each call stops repeated getCryptedParams calls from piling up duplicate
        // entries and extra signatures.
        this.mParams = new ArrayList<NameValuePair>();
        mAuthKey.buildCommonParams(mContext, METHOD, this.mParams);
    }

    @Override
    public URI getUri() {
        // Returns null instead of throwing when the URI cannot be built; the exception is logged
        // only when error logging is enabled.
        URI ret = null;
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
        initParams();
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }
}
