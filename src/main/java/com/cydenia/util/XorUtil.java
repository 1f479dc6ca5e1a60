package com.cydenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** XOR of the text's UTF-8 bytes with the key's, repeated; encrypt gives Base64 text. */
public final class XorUtil {

    private XorUtil() {
    }

    public static String encrypt(String key, String text) {
        byte[] data = xor(key, text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String encryptedText) {
        // DEFAULT decoding accepts the NO_WRAP text that encrypt writes.
        byte[] data = xor(key, Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 3-byte key, data byte 3 uses key byte 0 again. XOR twice
            // with the same key gives the data back.
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
