/*
 * Stores Java-serializable objects in SharedPreferences as Base64 text and restores them, under a
 * store name and a key that defaults to "default". Writing runs the object stream into bytes, then
 * NO_WRAP Base64, and commits synchronously; reading runs the same steps in reverse through the
 * context's private preferences. Both directions log any exception and swallow it, returning false
 * or null, so a null read means nothing was stored or decoding failed.
 */
package com.dravibex.iwop.utils;

import android.content.Context;
import android.util.Base64;

import com.generallibrary.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationSpUtils {
    private static final String KEY_DEFAULT = "default";

    public static boolean serializationWithSP(Object obj, String spName) {
        return serializationWithSP(obj, spName, KEY_DEFAULT);
    }

    public static boolean serializationWithSP(Object obj, String spName, String key) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing before toByteArray flushes the object stream's buffered data into bos, so
            // the stored bytes hold the whole object.
            oos.close();
            // commit blocks until the write is done, and its boolean becomes this method's result.
            return SharedPreferencesUtils.get(spName).edit()
                    .putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Logger.e(1, "serialization failed:" + e);
            return false;
        }
    }

    public static Object deserializationWithSP(Context context, String spName) {
        return deserializationWithSP(context, spName, KEY_DEFAULT);
    }

    public static Object deserializationWithSP(Context context, String spName, String key) {
        String data = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
        if (data == null) {
            return null;
        }
        try {
            // If the stored bytes no longer fit the class, readObject throws and null is returned.
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            Logger.e(1, "deserialization failed:" + e);
            return null;
        }
    }

    public static void clear(String spName) {
        // Removes every key in the named store, not just the default key.
        SharedPreferencesUtils.get(spName).edit().clear().commit();
    }
}
