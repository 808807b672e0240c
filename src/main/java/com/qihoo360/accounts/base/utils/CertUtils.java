/*
 * Reads a package's signing certificates through BinderUtils and parses each one as X.509. Returns
 * the Base64 of each public key, one entry per signature, in signature order.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 应用各签名证书的公钥(X.509 编码, Base64), 取不到时为 null
 */
public class CertUtils {

    private static final String TAG = "ACCOUNT.CertUtils";

    /**
     * Returns null when the package is missing, has no signatures, or any certificate fails to
     * parse; the catch resets keys, so a partly filled array is not returned.
     */
    public static String[] getPublicKeys(Context context, String packageName) {
        String[] keys = null;
        try {
            PackageInfo pi = BinderUtils.getPackageInfo(context.getPackageManager(), packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] sigs = pi.signatures;
            if (sigs != null && sigs.length > 0) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                keys = new String[sigs.length];
                for (int i = 0; i < sigs.length; i++) {
                    // A certificate that is not X.509 throws ClassCastException here, which the
                    // Throwable catch also covers.
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(
                            new ByteArrayInputStream(sigs[i].toByteArray()));
                    // NO_WRAP keeps each encoded key on a single line.
                    keys[i] = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
                }
            }
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            keys = null;
        }
        return keys;
    }
}
