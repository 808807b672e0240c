/*
 * Builds the "CommonAccount.sendActiveEmail" request from the account, type and destination URL
 * given to the constructor. The constructor only stores these values. initParams turns them into
 * the parameter list, with ClientAuthKey's common parameters after them, each time
 * getCryptedParams is called. No cookie is sent, and ClientAuthKey also builds the URI and
 * decrypts the reply.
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

public class UserCenterSendActiveEmail implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterSendActiveEmail";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    public static final String METHOD = "CommonAccount.sendActiveEmail";

    private String mAccount;
    private String mType;
    /**
     * This value is sent unchanged as the destUrl parameter.
     */
    private String mDestUrl;

    private ArrayList<NameValuePair> mParams;

    public UserCenterSendActiveEmail(Context context, ClientAuthKey authKey, String account, String type, String dst) {
        mContext = context;
        mAuthKey = authKey;

        this.mAccount = account;
        this.mType = type;
        this.mDestUrl = dst;
    }

    private void initParams() {
        // A new list is built on each call, so repeated calls do not add the same entries twice.
        this.mParams = new ArrayList<NameValuePair>();
        {

            this.mParams.add(new BasicNameValuePair("account", mAccount));
            this.mParams.add(new BasicNameValuePair("type", mType));
            this.mParams.add(new BasicNameValuePair("destUrl", mDestUrl));

            // The common parameters are added after account, type and destUrl.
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
                Log.e(TAG, e.getMessage(), e);
            }
            ret = null;
        }

        return ret;
    }

    @Override
    public String getCookie(Map<String, String> cookie) {
        // This call sends no cookie, and the map argument is ignored.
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
