/*
 * Decrypts AES-CBC data with PKCS5 padding and wraps the plaintext so it can be read as UTF-8
 * text.
 */
package com.dravibex.iwop.handler;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataEntryHandler {

    /**
     * The key and IV are the UTF-8 bytes of the strings, so they must come to 16, 24 or 32 bytes
     * and to 16 bytes, or init throws.
     */
    public Decrypted AESDecrypt(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return new Decrypted(cipher.doFinal(data));
    }

    public static class Decrypted {
        private final byte[] mData;

        Decrypted(byte[] data) {
            mData = data;
        }

        public String String() {
            return new String(mData, Charset.forName("UTF-8"));
        }
    }
}
