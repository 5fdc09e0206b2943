/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, turning UTF-8 text
 * into Base64 text and back. encode produces its Base64 through Base64Utils, and decode parses its
 * input with Android's Base64 decoder. Both methods catch every exception, log it and return null.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.util.Base64;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    private static final String KEY_ALGORITHM = "desede";
    private static final String CIPHER_ALGORITHM = "desede/CBC/PKCS5Padding";

    public static String encode(String str, String key) {
        String encodeStr = null;
        try {
            // The key string's bytes, in the platform default charset, form the key. DESedeKeySpec
            // uses the first 24 bytes and rejects anything shorter, so a short key ends in the
            // catch and returns null.
            DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
            SecretKey desKey = secretKeyFactory.generateSecret(desedeKeySpec);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // Both methods build the IV from the same constant, so a given key and plaintext
            // always encode to the same text, and decode needs only the key.
            IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, desKey, iv);
            byte[] encrypted = cipher.doFinal(str.getBytes(FlowLibConstants.CHARSET_UTF));
            if (encrypted != null) {
                encodeStr = Base64Utils.encode(encrypted);
            }
        } catch (Exception e) {
            DLog.e("encode Exception", e);
        }
        return encodeStr;

    }

    public static String decode(String str, String key) {
        String decodeStr = null;
        try {
            DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
            SecretKey desKey = secretKeyFactory.generateSecret(desedeKeySpec);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, desKey, iv);
            // A wrong key or corrupted input usually fails the padding check in doFinal, which
            // makes the method return null.
            byte[] bytes = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));
            decodeStr = new String(bytes, FlowLibConstants.CHARSET_UTF);
        } catch (Exception e) {
            DLog.e("decode Exception", e);
        }
        return decodeStr;
    }
}
