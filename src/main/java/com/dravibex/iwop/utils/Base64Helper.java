/*
 * Decodes Base64 text to raw bytes using Android's Base64 with NO_WRAP.
 */
package com.dravibex.iwop.utils;

import android.util.Base64;

public class Base64Helper {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
