/*
 * One static helper: the MD5 hex digest of a string's UTF-8 bytes.
 */
package com.branovex.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hash helpers of the SDK. */
public final class HashUtils {
    private HashUtils() {}

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive BigInteger and zero-padded to 32 lowercase hex
            // digits, because leading zero bytes would otherwise disappear.
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
