/*
 * Encrypts and decrypts the ad server's request and reply bodies using the key from getSecretKey.
 * encrypt and decrypt must be given the same key string for text to round-trip.
 */
package com.elnodex.tvapp.utils;

import com.elnodex.tvapp.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad server's body encryption: AES/ECB/PKCS5Padding, the key's UTF-8 bytes zero padded or cut
 * to 16, the cipher text in standard Base64.
 */
public class Aes {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String getSecretKey() {
        return BuildConfig.adSecret;
    }

    public static String encrypt(String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * An error reply's data is null: it decrypts to null.
     */
    public static String decrypt(String key, String content) throws Exception {
        if (content == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        // Bad Base64 throws IllegalArgumentException, and a wrong key usually fails the padding
        // check and throws, so callers must handle both.
        return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) {
        // A 10-byte key fills the first 10 bytes with 6 zero bytes after it; a 20-byte key keeps
        // only its first 16 bytes.
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        byte[] k = new byte[16];
        System.arraycopy(src, 0, k, 0, Math.min(src.length, k.length));
        return new SecretKeySpec(k, "AES");
    }
}
