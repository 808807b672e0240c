/*
 * Builds the request that changes an account's password through "CommonAccount.modifyAccountPwd".
 * The constructor does all the work once. It passes both passwords through MD5Util.getMD5code,
 * fills mParams, and lets ClientAuthKey append its common parameters. The remaining methods hand
 * URI building, parameter encryption and reply decryption to that same ClientAuthKey.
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

public class UserCenterModifyPwd implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterModifyPwd";

    public static final String METHOD = "CommonAccount.modifyAccountPwd";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final String mAccount;
    private final String mOldMD5;
    private final String mNewMD5;
    private final ArrayList<NameValuePair> mParams;

    public UserCenterModifyPwd(Context ctx, ClientAuthKey authkey, String account, String oldpwd, String newpwd) {
        mContext = ctx;
        mAuthKey = authkey;

        mAccount = account;
        // Only the MD5Util results are kept in fields, so the plain passwords given to the
        // constructor are not held by this object.
        mOldMD5 = MD5Util.getMD5code(oldpwd);
        mNewMD5 = MD5Util.getMD5code(newpwd);

        mParams = new ArrayList<NameValuePair>();
        {
            mParams.add(new BasicNameValuePair("account", mAccount));
            mParams.add(new BasicNameValuePair("oldpwd", mOldMD5));
            mParams.add(new BasicNameValuePair("newpwd", mNewMD5));

            // This runs after the three fields are added, so the common parameters come after them
            // in the list.
            mAuthKey.buildCommonParams(mContext, METHOD, mParams);
        }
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
        // This call sends no cookie, and the map argument is ignored.
        return null;
    }

    /**
     * mParams was filled once in the constructor, so each call hands the same list to
     * ClientAuthKey.
     */
    public List<NameValuePair> getCryptedParams() {
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }

}
