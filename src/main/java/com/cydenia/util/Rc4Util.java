package com.cydenia.util;

/**
 * RC4; it is its own inverse, so crypt both encrypts and decrypts. Any key length the callers give
 * is taken.
 */
public final class Rc4Util {

    private Rc4Util() {
    }

    public static byte[] crypt(byte[] key, byte[] data) {
        int[] s = new int[256];
        // Key scheduling: s starts as 0..255 and is shuffled by the key bytes, which are reused in
        // turn.
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // & 0xff keeps j in 0..255 and reads key bytes as unsigned, so -1 counts as 255.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        // Each output byte is the input byte XOR one keystream byte, so the output has the input's
        // length; empty data gives an empty array.
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return crypt(key, data);
    }
}
