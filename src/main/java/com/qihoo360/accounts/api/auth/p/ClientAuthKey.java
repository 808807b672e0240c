/*
 * Holds one client's credentials and turns them into request pieces: the endpoint URI, the common
 * signed parameters and a DES-encrypted parameter envelope. A request helper first adds its own
 * parameters. It then calls buildCommonParams to append method, from, format, version and
 * signature, and getCryptedParams to wrap the whole list. The response text is decoded with
 * deCryptResult using the same key.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.http.HttpHelperUtils;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.PackageUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户中心接入的密钥: from、签名密钥、DES 加密密钥(取前 8 位)
 */
public class ClientAuthKey {

    public final String mFrom;

    private final String mSignKey;

    private final String mCryptKey;

    /**
     * The crypt key is fixed at 8 characters. Shorter keys are right-padded with '0', so "abc"
     * becomes "abc00000"; longer ones are cut, so "abcdefghij" becomes "abcdefgh". A null key is
     * handled like an empty one.
     */
    public ClientAuthKey(String from, String signKey, String cryptKey) {
        mFrom = from;
        mSignKey = signKey;
        StringBuilder key = new StringBuilder(cryptKey != null ? cryptKey : "");
        while (key.length() < 8) {
            key.append('0');
        }
        mCryptKey = key.substring(0, 8);
    }

    public URI buildUri() throws URISyntaxException {
        // Non-null test constants replace the default scheme and host; the path is the same either
        // way.
        String protocol = CoreConstant.TEST_PROTOCOL != null ? CoreConstant.TEST_PROTOCOL : "https";
        String host = CoreConstant.TEST_HOST != null ? CoreConstant.TEST_HOST : "passport.360.cn";
        return new URI(protocol + "://" + host + "/api.php");
    }

    public void buildCommonParams(Context context, String method, ArrayList<NameValuePair> params) {
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("from", mFrom));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("v",
                PackageUtils.getPackageVersionName(context, context.getPackageName())));
        // The sig pair is computed from the list before it is appended to it. Every request
        // parameter must therefore be added before this call; anything added later was not in the
        // list when it was signed.
        params.add(new BasicNameValuePair("sig", HttpHelperUtils.getSign(params, mSignKey)));
    }

    public List<NameValuePair> getCryptedParams(List<NameValuePair> params) {
        // The whole signed list is form-encoded as UTF-8 and encrypted as a single string, so only
        // parad and a plain from are sent.
        String plain = URLEncodedUtils.format(params, "UTF-8");
        List<NameValuePair> crypted = new ArrayList<NameValuePair>();
        crypted.add(new BasicNameValuePair("parad", DesUtil.encryptDES(plain, mCryptKey)));
        crypted.add(new BasicNameValuePair("from", mFrom));
        return crypted;
    }

    public String deCryptResult(String result) {
        return DesUtil.decryptDES(result, mCryptKey);
    }
}
