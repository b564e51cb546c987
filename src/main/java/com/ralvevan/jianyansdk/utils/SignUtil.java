/*
 * Hashes text as UTF-8 with SHA-256 and returns the 32-byte digest as 64 lower-case hex
 * characters.
 */
package com.ralvevan.jianyansdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request: the lower-case hex SHA-256 of the "key=value&...&appkey=..." text.
 */
public class SignUtil {
    public static String sign(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a negative byte unsigned: 0x0a gives "0a",
                // and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
