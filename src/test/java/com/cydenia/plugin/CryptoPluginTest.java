package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jallatix.stub.ScriptHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoPluginTest {

    /**
     * The Java values are sent as one JSON array of arguments.
     */
    private static JSONArray call(String id, String action, Object... args) throws Exception {
        return ScriptHost.of(id).call("CryptoPlugin", action, new JSONArray(args));
    }

    @Test
    public void hashesAndDigests() throws Exception {
        assertEquals("abc".hashCode(), call("c1", "getHashCode", "abc").getInt(2));
        // The two longs are the UUID's high and low halves: (1, 2) gives the value shown.
        assertEquals("00000000-0000-0001-0000-000000000002", call("c1", "getUUID", 1L, 2L).getString(2));
        // One digest per argument, in order; the second argument holds non-ASCII text.
        JSONArray md5 = call("c1", "MD5Encrypt", "abc", "héllo").getJSONArray(2);
        // Digests are given as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.getString(0));
        assertEquals("be50e8478cf24ff3595bc7307fb91b50", md5.getString(1));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", call("c1", "SHA1Encrypt", "abc").getString(2));
        File f = File.createTempFile("md5", ".txt");
        Files.write(f.toPath(), "abc".getBytes("UTF-8"));
        // A file's digest equals the digest of its content as text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                call("c1", "MD5EncryptFile", f.getPath()).getJSONArray(2).getString(0));
    }

    @Test
    public void encryptThenDecrypt() throws Exception {
        // Non-ASCII text checks that each cipher round-trips characters beyond ASCII.
        String text = "Grüße, 123";
        String[][] cases = { { "XOR", "k3y" }, { "AES", "0123456789abcdef" }, { "DES", "8bytekey" },
                { "RC4", "rc4-secret" } };
        for (String[] c : cases) {
            // XOR takes the key first and the text second; the other ciphers take the text first.
            boolean xor = c[0].equals("XOR");
            String enc = call("c2", c[0] + "Encrypt", xor ? c[1] : text, xor ? text : c[1]).getString(2);
            assertNotEquals(c[0], text, enc);
            assertEquals(c[0], text, call("c2", c[0] + "Decrypt", xor ? c[1] : enc, xor ? enc : c[1]).getString(2));
        }
    }

    @Test
    public void malformedArgumentAndUnknownAction() throws Exception {
        // Raw args that are not valid JSON answer STATUS_ERROR.
        assertEquals(BasePlugin.STATUS_ERROR, ScriptHost.of("c3").call("CryptoPlugin", "MD5Encrypt", "[1,").getInt(1));
        // An unknown action answers STATUS_INVALID_ACTION.
        assertEquals(BasePlugin.STATUS_INVALID_ACTION, call("c3", "ROT13", "x").getInt(1));
    }
}
