package com.cydenia.util;

import java.security.GeneralSecurityException;

/** DES with the key's UTF-8 bytes as the key (8 bytes); encrypt gives Base64 text. */
public final class DesUtil {

    private DesUtil() {
    }

    /**
     * Output comes in 8-byte blocks: 5 bytes of text give 8 bytes, which is 12 Base64 characters.
     */
    public static String encrypt(String key, String text) throws GeneralSecurityException {
        return CipherUtil.encrypt("DES", key, text);
    }

    public static String decrypt(String key, String encryptedText) throws GeneralSecurityException {
        return CipherUtil.decrypt("DES", key, encryptedText);
    }
}
