/*
 * String encryption for the account module: encryptDES delegates to BaseUtil, and decryptDES
 * reverses the Base64 and DES steps locally with the same key string. Any exception during
 * decryption is logged and yields an empty string instead of reaching the caller.
 */
package com.qihoo360.accounts.base.utils;

import android.util.Base64;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.news.utils.BaseUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding 加解密, IV 为密钥本身, 密文为 Base64
 */
public class DesUtil {

    private static final String TAG = "ACCOUNT.DesUtil";

    public static String encryptDES(String plain, String key8) {
        return BaseUtil.qucDesEncryptStr(plain, key8);
    }

    public static String decryptDES(String b64, String key8) {
        String plain = "";
        try {
            // key8 must encode to exactly 8 bytes in the default charset: DESKeySpec uses the
            // first 8, and an IV of any other length makes init throw, which ends in "".
            DESKeySpec dks = new DESKeySpec(key8.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key8.getBytes()));
            byte[] data = cipher.doFinal(Base64.decode(b64, Base64.DEFAULT));
            // Decoded with the platform default charset, the same one used for the key bytes.
            plain = new String(data);
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return plain;
    }
}
