/*
 * Runs named hashing and cipher actions sent over the plugin bridge and reports each result
 * through the callback context. execute parses the data string as a JSON array of positional
 * arguments, then picks a branch by the action name. Most branches hand off to the util classes.
 * RC4 encryption is done inline with the platform Cipher and Base64, while RC4 decryption goes
 * through Rc4Util. A malformed array, a missing index or a failing cipher all end in STATUS_ERROR,
 * and an unknown action gives STATUS_INVALID_ACTION.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

import com.cydenia.util.AesUtil;
import com.cydenia.util.DesUtil;
import com.cydenia.util.FileUtils;
import com.cydenia.util.Md5Util;
import com.cydenia.util.Rc4Util;
import com.cydenia.util.Sha1Util;
import com.cydenia.util.XorUtil;

public class CryptoPlugin extends BasePlugin {

    @Override
    public void init(Context application) {
        super.init(application);
    }

    @Override
    public void execute(String action, String data, CydeNiaCallbackContext callbackContext) {
        try {
            // Parsing happens before the action is checked, so an unknown action sent with
            // non-array data reports STATUS_ERROR instead of STATUS_INVALID_ACTION.
            JSONArray aData = new JSONArray(data);
            if ("getHashCode".equals(action)) {
                String str = aData.getString(0);
                // The reply is the boxed String.hashCode of the first element; for example, "a"
                // gives 97.
                callbackContext.sendResult(STATUS_OK, Integer.valueOf(str.hashCode()));
            } else if ("getUUID".equals(action)) {
                // The two longs become the high and low 64 bits of the UUID; for example, [0, 1]
                // gives "00000000-0000-0000-0000-000000000001".
                long mostSigBits = aData.getLong(0);
                long leastSigBits = aData.getLong(1);
                String uuid = (new UUID(mostSigBits, leastSigBits)).toString();
                callbackContext.sendResult(STATUS_OK, uuid);
            } else if ("MD5EncryptFile".equals(action)) {
                // Each element is hashed in order, so output index i holds the hash for input
                // index i, and an empty input array gives an empty reply array.
                int size = aData.length();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < size; i++) {
                    String filePath = aData.getString(i);
                    jsonArray.put(FileUtils.getFileMd5(filePath));
                }
                callbackContext.sendResult(STATUS_OK, jsonArray);
            } else if ("MD5Encrypt".equals(action)) {
                int size = aData.length();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < size; i++) {
                    // Each element's text is hashed as given; nothing is read from disk in this
                    // branch.
                    String filePath = aData.getString(i);
                    jsonArray.put(Md5Util.md5(filePath));
                }
                callbackContext.sendResult(STATUS_OK, jsonArray);
            } else if ("SHA1Encrypt".equals(action)) {
                // Only index 0 is used, and any further elements are ignored.
                String content = aData.getString(0);
                String sha1 = Sha1Util.sha1(content);
                callbackContext.sendResult(STATUS_OK, sha1);
            } else if ("XOREncrypt".equals(action)) {
                // XOR takes the key at index 0 and the text at index 1, while the AES, DES and RC4
                // branches take the text at index 0 and the key at index 1.
                String key = aData.getString(0);
                String text = aData.getString(1);
                String encryptedText = XorUtil.encrypt(key, text);
                callbackContext.sendResult(STATUS_OK, encryptedText);
            } else if ("XORDecrypt".equals(action)) {
                String key = aData.getString(0);
                String encryptedText = aData.getString(1);
                String text = XorUtil.decrypt(key, encryptedText);
                callbackContext.sendResult(STATUS_OK, text);
            } else if ("AESEncrypt".equals(action)) {
                String key = aData.getString(1);
                String text = aData.getString(0);
                String encryptedText = AesUtil.encrypt(key, text);
                callbackContext.sendResult(STATUS_OK, encryptedText);
            } else if ("AESDecrypt".equals(action)) {
                String key = aData.getString(1);
                String encryptedText = aData.getString(0);
                String text = AesUtil.decrypt(key, encryptedText);
                callbackContext.sendResult(STATUS_OK, text);
            } else if ("DESEncrypt".equals(action)) {
                String key = aData.getString(1);
                String text = aData.getString(0);
                String encryptedText = DesUtil.encrypt(key, text);
                callbackContext.sendResult(STATUS_OK, encryptedText);
            } else if ("DESDecrypt".equals(action)) {
                String key = aData.getString(1);
                String encryptedText = aData.getString(0);
                String text = DesUtil.decrypt(key, encryptedText);
                callbackContext.sendResult(STATUS_OK, text);
            } else if ("RC4Encrypt".equals(action)) {
                String key = aData.getString(1);
                String text = aData.getString(0);
                // The key's raw UTF-8 bytes go straight into SecretKeySpec with no padding or
                // hashing, so a key length the provider rejects ends in STATUS_ERROR through the
                // catch.
                byte[] byteKey = key.getBytes("UTF-8");
                byte[] byteBody = text.getBytes("UTF-8");
                SecretKeySpec secretKeySpec = new SecretKeySpec(byteKey, "RC4");
                Cipher cipher = Cipher.getInstance("RC4");
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                byte[] encryptedBytes = cipher.doFinal(byteBody);
                String encryptedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                // Base64.DEFAULT appends a trailing line break; strip it
                if (encryptedText.endsWith("\n")) {
                    // Only the final character is removed; Base64.DEFAULT also wraps long output
                    // every 76 characters, and those inner line breaks stay in the text.
                    StringBuilder sb = new StringBuilder(encryptedText);
                    encryptedText = sb.deleteCharAt(encryptedText.length() - 1).toString();
                }
                callbackContext.sendResult(STATUS_OK, encryptedText);
            } else if ("RC4Decrypt".equals(action)) {
                String key = aData.getString(1);
                String encryptedText = aData.getString(0);
                byte[] byteKey = key.getBytes("UTF-8");
                byte[] byteEncryptedBody = Base64.decode(encryptedText, Base64.DEFAULT);
                byte[] byteText = Rc4Util.decrypt(byteKey, byteEncryptedBody);
                // The decrypted bytes are read back as UTF-8, which matches how RC4Encrypt encodes
                // its input.
                String text = new String(byteText, "UTF-8");
                callbackContext.sendResult(STATUS_OK, text);
            } else {
                callbackContext.sendStatus(BasePlugin.STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            // The catch covers JSON, encoding and cipher errors alike, and the callback receives
            // only the status, with no message.
            callbackContext.sendStatus(BasePlugin.STATUS_ERROR);
        }
    }

}
