/*
 * Encrypts text with RSA under a Base64 X.509 public key and returns the ciphertext as a single
 * line of Base64.
 */
package com.ralvevan.jianyansdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption under the server's public key (Base64 X.509), answered in Base64.
 */
public class CryptoUtil {
    /**
     * A bad key or an input that is too long surfaces as the thrown exception. With PKCS#1
     * padding, a 1024-bit key takes at most 117 bytes of UTF-8.
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the result free of line breaks.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
