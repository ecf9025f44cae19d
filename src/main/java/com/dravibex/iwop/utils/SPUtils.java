/*
 * Wraps one private SharedPreferences file named at construction, writing values by their runtime
 * type and reading them back with typed getters. Lists are stored as JSON array text, which
 * getList parses back into strings under the same key.
 */
package com.dravibex.iwop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class SPUtils {
    private SharedPreferences mSp;

    public SPUtils(Context context, String spName) {
        mSp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();
        // Only Long, Boolean and List get their own storage; other objects are stored as toString
        // text, so an Integer 5 is saved as the string "5" and must be read with getString.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof List) {
            editor.putString(key, new JSONArray((List<?>) value).toString());
        } else {
            // Storing null through putString acts like removing the key in SharedPreferences.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background and reports no failure to the caller.
        editor.apply();
    }

    public String getString(String key, String def) {
        return mSp.getString(key, def);
    }

    public List<String> getList(String key, List<String> def) {
        String json = mSp.getString(key, null);
        // A missing key returns def, and so does text that is not a JSON array.
        if (json == null) {
            return def;
        }
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getString turns each element into text, so [1,true] becomes "1" and "true".
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            return def;
        }
        return list;
    }

    public long getLong(String key, long def) {
        return mSp.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return mSp.getBoolean(key, def);
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
