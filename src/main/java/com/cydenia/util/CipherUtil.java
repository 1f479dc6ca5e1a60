package com.cydenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** algorithm/ECB/PKCS5Padding with the key's UTF-8 bytes as the key; encrypt gives Base64 text. */
final class CipherUtil {

    private CipherUtil() {
    }

    static String encrypt(String algorithm, String key, String text) throws GeneralSecurityException {
        // The UTF-8 bytes are padded to whole blocks: 5 bytes under AES become one 16-byte block,
        // which is 24 Base64 characters.
        byte[] data = cipher(algorithm, Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static String decrypt(String algorithm, String key, String encryptedText) throws GeneralSecurityException {
        // Base64.DEFAULT accepts the NO_WRAP text that encrypt writes, as well as text with line
        // breaks. A wrong key usually fails on the padding.
        byte[] data = cipher(algorithm, Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(String algorithm, int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return cipher;
    }
}
