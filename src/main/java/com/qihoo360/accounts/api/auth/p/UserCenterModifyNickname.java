/*
 * Builds the encrypted POST request for the UserIntf.modifyNickName call. The only call-specific
 * field in the body is the new nickname. The ClientAuthKey adds common parameters, encrypts the
 * list and decrypts the reply. The values given as q and t are sent as a cookie header rather than
 * in the body.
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

public class UserCenterModifyNickname implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterModifyNickname";

    public static final String METHOD = "UserIntf.modifyNickName";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private final String mQ;
    private final String mT;
    private final String mNickname;

    /**
     * Replaced by initParams on each getCryptedParams call.
     */
    private ArrayList<NameValuePair> mParams;

    public UserCenterModifyNickname(Context context, ClientAuthKey authKey, String q, String t, String nickname) {
        mContext = context;
        mAuthKey = authKey;
        mQ = q;
        mT = t;
        mNickname = nickname;
    }

    private void initParams() {
        this.mParams = new ArrayList<NameValuePair>();
        this.mParams.add(new BasicNameValuePair("nickname", mNickname));
        mAuthKey.buildCommonParams(mContext, METHOD, this.mParams);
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
        // For example, q "a" and t "b" give "Q=a; T=b". The passed map is not read, and a null
        // value prints as "null".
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
