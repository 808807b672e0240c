/*
 * Sends any method name chosen by the caller, with a parameter list the caller supplies, and
 * forwards the caller's Q and T cookie values. The constructor copies the parameters and stores
 * the method name. ClientAuthKey appends its common parameters only when getCryptedParams runs.
 * The stored Q and T values are what getCookie returns.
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

public class UserCenterRpc implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterRpc";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private ArrayList<NameValuePair> mParams;

    /**
     * This is public and non-final, and it holds whatever method name the constructor received.
     */
    public String METHOD;
    private String mQ;
    private String mT;

    public UserCenterRpc(Context ctx, ClientAuthKey authkey, String method, ArrayList<NameValuePair> params,
            Map<String, String> cookie) {
        mParams = new ArrayList<NameValuePair>();

        mContext = ctx;
        mAuthKey = authkey;
        if (params != null) {
            // Copying into a new list means later changes to the caller's list are not seen here.
            // A null list leaves the parameters empty.
            mParams.addAll(params);
        }
        METHOD = method;
        if (cookie != null) {
            // Keys missing from the map leave mQ or mT null.
            mQ = cookie.get("Q");
            mT = cookie.get("T");
        }
    }

    private void initParams() {
        // This appends to the existing mParams on every call and does not create a new list.
        mAuthKey.buildCommonParams(mContext, METHOD, mParams);
    }

    @Override
    public URI getUri() {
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
        // The string is built from the values captured in the constructor, and the map passed here
        // is ignored. For example, Q "abc" and T "xyz" give "Q=abc; T=xyz".
        return "Q=" + mQ + "; T=" + mT;
    }

    public List<NameValuePair> getCryptedParams() {
        initParams();
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }
}
