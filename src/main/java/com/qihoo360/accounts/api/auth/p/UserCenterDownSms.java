/*
 * Builds the request that asks for an SMS code to be sent to a phone number, using the
 * CommonAccount.sendSmsCode method. The phone and condition are fixed at construction. Each
 * getCryptedParams call rebuilds the parameter list, then signs and encrypts it, and deCryptResult
 * decodes the reply with the same key.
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
import org.apache.http.message.BasicNameValuePair;

public class UserCenterDownSms implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterDownSms";

    public static final String METHOD = "CommonAccount.sendSmsCode";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private final String mPhone;
    /**
     * Sent as its decimal text, so 2 becomes "2".
     */
    private final int mCondition;

    private ArrayList<NameValuePair> mParams;

    public UserCenterDownSms(Context context, ClientAuthKey authKey, String phone, int condition) {
        mContext = context;
        mAuthKey = authKey;
        mPhone = phone;
        mCondition = condition;
    }

    private void initParams() {
        this.mParams = new ArrayList<NameValuePair>();
        // account and condition go in before the common parameters so that they are already in the
        // list when the signature is computed.
        this.mParams.add(new BasicNameValuePair("account", mPhone));
        this.mParams.add(new BasicNameValuePair("condition", Integer.toString(mCondition)));
        mAuthKey.buildCommonParams(mContext, METHOD, this.mParams);
    }

    @Override
    public URI getUri() {
        // Yields null instead of throwing when the URI cannot be built, logging the cause only
        // when error logging is enabled.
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

    /**
     * Rebuilds the list through initParams each time, so the request can be sent again without
     * duplicated entries.
     */
    public List<NameValuePair> getCryptedParams() {
        initParams();
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }
}
