/*
 * Hashes text to a hex string of fixed width.
 */
package com.ralvemex.shortplayu.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of the UTF-8 text, as 64 lowercase hex digits.
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // A BigInteger with signum 1 reads the digest as unsigned, and %064x pads with leading
            // zeros, so a digest that starts with a zero byte still yields 64 digits.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
