/*
 * Reads a signature file from another installed package's assets and checks it with RSAUtil
 * against the built-in public key. The stored signature is checked against a SHA digest of a
 * source string built from the file's header fields plus a key. verify takes that key from the
 * first public key CertUtils reports for the package, and verifyDebugCert uses the fixed
 * DEBUG_KEY. parser fills every header field, the signature bytes and an AppPermissionInfo, so
 * getSource, getSigData, getAppPermissionInfo and continueVerifyDebugCert only reflect the file
 * after a verify call has parsed it. Failures are logged when enabled and yield false.
 */
package com.qihoo360.accounts.sso.extra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.RSAUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureParser {
    private static final String TAG = "ACCOUNT.SignatureParser";
    /**
     * Fixed key put in place of the package's own key when checking a debug certificate.
     */
    private static final String DEBUG_KEY= "55AA55AADEBUGCERTIFICATEAA55AA55";

    private final String mPackageName;
    private String mParam3;
    private int mVersionCode;
    private int mParam1;
    private int mParam2;
    private byte[] mSigData;
    /**
     * Built from the parsed header; stays null until parser runs successfully.
     */
    private AppPermissionInfo mAppPermissionInfo;

    public SignatureParser(String packageName) {
        mPackageName = packageName;
    }

    public boolean verify(Context context) {
        boolean result = false;
        try {
            String[] publicKeys = CertUtils.getPublicKeys(context, mPackageName);
            // With no keys reported, the file is never read and the result stays false.
            if (null != publicKeys && publicKeys.length > 0) {
                Context dstContext = context.createPackageContext(mPackageName, 0x02);
                AssetManager am = dstContext.getResources().getAssets();
                InputStream is = am.open("qihoo360account.sig");
                parser(is);
                // Only the first key takes part, even when the package reports several.
                String src = getSource(publicKeys[0]);
                byte[] shaData = RSAUtil.MdigestSHA(src);
                result = RSAUtil.decryptByPublicKey(RSAUtil.PUBLIC_KEY_IN_BYTES, shaData, this.getSigData());
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (IOException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (InvalidKeyException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (NoSuchAlgorithmException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (InvalidKeySpecException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (SignatureException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Same steps as verify but needs no key from CertUtils; catching Exception here also turns
     * runtime errors into false.
     */
    public boolean verifyDebugCert(Context context) {
        boolean result = false;
        try {
            Context dstContext = context.createPackageContext(mPackageName, 0x02);
            AssetManager am = dstContext.getResources().getAssets();
            InputStream is = am.open("qihoo360account.sig");
            parser(is);
            String src = getSource(DEBUG_KEY);
            byte[] shaData = RSAUtil.MdigestSHA(src);
            result = RSAUtil.decryptByPublicKey(RSAUtil.PUBLIC_KEY_IN_BYTES,
                    shaData, 
                    this.getSigData());
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Re-checks against DEBUG_KEY using fields left by an earlier verify call, without reopening
     * the file; if those fields are unset, a thrown exception is logged and the result is false.
     */
    public boolean continueVerifyDebugCert() {
        boolean result = false;
        try {
            String src = getSource(DEBUG_KEY);
            byte[] shaData = RSAUtil.MdigestSHA(src);
            result = RSAUtil.decryptByPublicKey(RSAUtil.PUBLIC_KEY_IN_BYTES,
                    shaData,
                    this.getSigData());
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Layout: three big-endian ints (version, param1, param2), a length-prefixed modified UTF-8
     * string, an int byte count, then that many signature bytes.
     */
    private void parser(InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        mVersionCode = dis.readInt();
        mParam1 = dis.readInt();
        mParam2 = dis.readInt();
        mParam3 = dis.readUTF();
        int sigDataLength = dis.readInt();
        // Rejects a negative count or one larger than the bytes left; for example, 256 with 100
        // available throws, and the verify methods then return false.
        if (sigDataLength < 0 || sigDataLength > dis.available()) {
            throw new IOException("invalid signature length: " + sigDataLength);
        }
        mSigData = new byte[sigDataLength];
        dis.read(mSigData);

        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "pkg sig: param1=" + mParam1 + " param2=" + mParam2 + " mParam3=" + mParam3);
        }

        // param1 becomes the permission flag, so param1 = 5 grants server and read; param2 becomes
        // the values and param3 the body.
        mAppPermissionInfo = new AppPermissionInfo(mPackageName.hashCode(), mParam1, mParam2, mParam3);
    }

    /**
     * Fields are joined as decimal text with no separators: version 1, param1 3, param2 0, param3
     * "abc" and key "K" give "130abcK".
     */
    public String getSource(String publickey) {
        StringBuffer sb = new StringBuffer();
        sb.append(mVersionCode);
        sb.append(mParam1);
        sb.append(mParam2);
        sb.append(mParam3);
        sb.append(publickey);
        return sb.toString();
    }

    public byte[] getSigData() {
        return mSigData;
    }

    public AppPermissionInfo getAppPermissionInfo() {
        return mAppPermissionInfo;
    }
}
