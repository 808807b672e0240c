/*
 * Two building blocks for signature checks: SHA-1 of a string, and RSA verification of a digest
 * against a signature using an X.509-encoded public key. The caller hashes first and passes the
 * digest, because NONEwithRSA adds no hash of its own and checks the given bytes as they are.
 */
package com.qihoo360.accounts.base.utils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验 qihoo360account.sig 的 RSA 签名; 签发它的公钥不可得, PUBLIC_KEY_IN_BYTES 为空, 故其他应用一律校验失败
 */
public class RSAUtil {

    public static final byte[] PUBLIC_KEY_IN_BYTES = new byte[0];

    /**
     * Hashes source.getBytes() in the platform default charset, giving 20 bytes.
     */
    public static byte[] MdigestSHA(String source) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        return md.digest(source.getBytes());
    }

    public static boolean decryptByPublicKey(byte[] publicKey, byte[] sha, byte[] sig)
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException,
            SignatureException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // A malformed key makes generatePublic throw InvalidKeySpecException, which reaches the
        // caller instead of a false result.
        PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initVerify(key);
        signature.update(sha);
        return signature.verify(sig);
    }
}
