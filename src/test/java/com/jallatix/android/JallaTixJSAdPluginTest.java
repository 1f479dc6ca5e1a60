package com.jallatix.android;

import static org.junit.Assert.assertEquals;

import com.cydenia.PluginManager;
import com.jallatix.stub.ScriptHost;

import java.math.BigInteger;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JallaTixJSAdPluginTest {

    @Test
    public void parsePidToken() throws Exception {
        PluginManager.registerServiceClass("JallaTixJSAdPlugin", JallaTixJSAdPlugin.class);
        // token: 3 header bytes, then RC4("Secret", "Attack at dawn") (a published test vector);
        // every byte after the first is XORed with the first
        byte[] cipher = new BigInteger("45a01f645fc35b383552544b9bf5", 16).toByteArray();
        byte[] token = new byte[cipher.length + 3];
        // The first byte is the XOR key; with it undone the header reads 9, 1, 2.
        token[0] = 9;
        token[1] = 1 ^ 9;
        token[2] = 2 ^ 9;
        for (int i = 0; i < cipher.length; i++) {
            token[i + 3] = (byte) (cipher[i] ^ 9);
        }
        JSONObject args = new JSONObject().put("key", "Secret").put("value", Base64.getEncoder().encodeToString(token));
        JSONArray answer = ScriptHost.of("pid1").call("JallaTixJSAdPlugin", "ParsePIDToken", args);
        JSONArray bytes = answer.getJSONArray(2);
        StringBuilder text = new StringBuilder();
        for (int i = 3; i < bytes.length(); i++) {
            text.append((char) bytes.getInt(i));
        }
        // The answer holds the three header bytes, then the decrypted text, one int per byte.
        assertEquals("9,1,2 Attack at dawn", bytes.getInt(0) + "," + bytes.getInt(1) + "," + bytes.getInt(2) + " " + text);
    }
}
