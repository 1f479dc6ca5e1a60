package com.cydenia.util;

import java.security.GeneralSecurityException;

/** AES with the key's UTF-8 bytes as the key (16, 24 or 32 bytes); encrypt gives Base64 text. */
public final class AesUtil {

    private AesUtil() {
    }

    /**
     * A key of any other UTF-8 length makes init throw InvalidKeyException, which is a
     * GeneralSecurityException.
     */
    public static String encrypt(String key, String text) throws GeneralSecurityException {
        return CipherUtil.encrypt("AES", key, text);
    }

    public static String decrypt(String key, String encryptedText) throws GeneralSecurityException {
        return CipherUtil.decrypt("AES", key, encryptedText);
    }
}
