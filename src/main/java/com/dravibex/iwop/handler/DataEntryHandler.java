package com.dravibex.iwop.handler;

import java.nio.charset.Charset;

public class DataEntryHandler {

    public Decrypted AESDecrypt(byte[] data, String key, String iv) {
        throw new UnsupportedOperationException("Login, tenants and the server setting");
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
