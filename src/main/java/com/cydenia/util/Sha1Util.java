package com.cydenia.util;

import java.nio.charset.StandardCharsets;

public final class Sha1Util {

    private Sha1Util() {
    }

    /** Lower-case hex SHA-1 of the text's UTF-8 bytes. */
    public static String sha1(String text) {
        // Same lower-case hex as Md5Util: 40 characters for SHA-1's 20 bytes.
        return Md5Util.digest("SHA-1", text.getBytes(StandardCharsets.UTF_8));
    }
}
