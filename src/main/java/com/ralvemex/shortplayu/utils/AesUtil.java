/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode. It puts a fresh random IV in front of the
 * cipher text and Base64-encodes the whole, so decrypt reads the IV back from the first 16 bytes.
 * Both directions build the key from the key string's UTF-8 bytes, so its UTF-8 length sets the
 * AES key size; it must be 16, 24 or 32 bytes, or init throws.
 */
package com.ralvemex.shortplayu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 over UTF-8 text. The cipher text is Base64 (no line breaks) of a random
 * 16-byte IV followed by the encrypted bytes.
 */
public class AesUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String getKey() {
        return "rX7m2Lq9Vc4TzK1e";
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            // A new IV on every call means that encrypting the same text twice gives different
            // results.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf pads the IV copy with zeros up to the full length, and the encrypted body
            // then overwrites that tail.
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Any cryptographic failure, including a key of the wrong length, comes out as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws when the text is not Base64 or not encrypted with this key.
     */
    public static String decrypt(String cipherText, String key) throws GeneralSecurityException {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is not
        // the declared checked exception.
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        // Input of 16 bytes or fewer leaves no room for a body after the IV.
        if (in.length <= 16) throw new GeneralSecurityException("too short");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        // A wrong key or altered text typically fails the padding check in doFinal.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
