/*
 * Builds the "CommonAccount.getUserInfo" request, sending the Q and T values as its cookie. The
 * constructor builds the whole parameter list once. It joins the requested fields into one
 * comma-separated "fields" entry and adds head_type and sso_tag when they are non-empty.
 * ClientAuthKey then appends its common parameters. getCryptedParams reuses that list unchanged.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCenterUpdate implements IHttpPostHelper {

    private static final String TAG = "ACCOUNT.UserCenterUpdate";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    public static final String METHOD = "CommonAccount.getUserInfo";

    /**
     * These are the values callers pass as headtype. HEAD_DEFAULT is empty, so passing it leaves
     * out the head_type parameter.
     */
    public static final String HEAD_20X20 = "a";
    public static final String HEAD_48X48 = "s";
    public static final String HEAD_64X64 = "m";
    public static final String HEAD_100X100 = "b";
    public static final String HEAD_150X150 = "q";
    public static final String HEAD_DEFAULT = "";

    private final String mQ;
    private final String mT;
    private final HashSet<String> mFields;
    private final String mHeadType;

    private final ArrayList<NameValuePair> mParams;

    public UserCenterUpdate(Context context, ClientAuthKey authKey, String q, String t, Set<String> fields,
            String headtype) {
        // sso_tag is null here, so no sso_tag parameter is sent.
        this(context, authKey, q, t, fields, headtype, null);
    }

    public UserCenterUpdate(Context context, ClientAuthKey authKey, String q, String t, Set<String> fields,
            String headtype, String sso_tag) {
        this.mContext = context;
        this.mAuthKey = authKey;

        this.mQ = q;
        this.mT = t;

        mFields = new HashSet<String>();
        // A null or empty set leaves mFields empty. In that case "qid" is not added and no fields
        // parameter is sent.
        if (fields != null && fields.size() > 0) {
            // 请求字段时总是附带qid
            mFields.add("qid");
            // Because this is a HashSet, duplicates collapse, so a caller who passes "qid" still
            // sends it once. The iteration order, and with it the order in the joined string, is
            // not fixed.
            mFields.addAll(fields);
        }

        this.mHeadType = headtype;

        this.mParams = new ArrayList<NameValuePair>();
        {
            if (mFields.size() > 0) {
                String fs = "";
                for (String f : mFields) {
                    // A comma goes before every field except the first, which is detected by fs
                    // still being empty. For example, {"qid","nickname"} gives "qid,nickname" or
                    // "nickname,qid".
                    if (!TextUtils.isEmpty(fs)) {
                        fs += ",";
                    }
                    fs += f;
                }
                this.mParams.add(new BasicNameValuePair("fields", fs));
            }

            if (!TextUtils.isEmpty(mHeadType)) {
                this.mParams.add(new BasicNameValuePair("head_type", mHeadType));
            }

            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "sso_tag: " + sso_tag);
            }
            if (!TextUtils.isEmpty(sso_tag)) {
                this.mParams.add(new BasicNameValuePair("sso_tag", sso_tag));
            }
        }
        // This is still inside the constructor, so the common parameters are added once, after
        // fields, head_type and sso_tag.
        mAuthKey.buildCommonParams(mContext, METHOD, this.mParams);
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
        // The string uses the Q and T values given to the constructor, and the map argument is
        // ignored. For example, q "abc" and t "xyz" give "Q=abc; T=xyz".
        return "Q=" + mQ + "; T=" + mT;
    }

    public List<NameValuePair> getCryptedParams() {
        // This passes the list built in the constructor and does not rebuild it.
        return mAuthKey.getCryptedParams(mParams);
    }

    public String deCryptResult(String result) {
        return mAuthKey.deCryptResult(result);
    }
}
