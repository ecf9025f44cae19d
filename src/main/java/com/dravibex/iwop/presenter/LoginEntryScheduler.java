/*
 * Builds JSON request bodies for password, WeChat-auth and SMS logins, and pairs each body with a
 * freshly generated key and iv. Every public method goes through holder, which writes the given
 * fields plus "key" and "iv" into a JSON object. It returns the serialized body together with the
 * same key and iv, so the caller still has them when the reply arrives.
 */
package com.dravibex.iwop.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LoginEntryScheduler {

    /**
     * loginDataJson must be an existing JSON object text; fresh key and iv values are added to it,
     * replacing any already present.
     */
    public LoginDataEntryHolder getLoginDataEntry(String loginDataJson) {
        return holder(loginDataJson);
    }

    public LoginDataEntryHolder initLoginDataJson(String first, String second, int type, String deviceToken) {
        return holder("{}", "username", first, "password", second, "type", type, "deviceToken", deviceToken);
    }

    public LoginDataEntryHolder initLoginDataJsonWxAuth(String wxData, String deviceToken) {
        return holder("{}", "wxData", wxData, "deviceToken", deviceToken);
    }

    public LoginDataEntryHolder initSMSDataJson(String phone) {
        return holder("{}", "phone", phone);
    }

    // No private key exists for CommonDefine's RSA keys, so the per-request AES key and iv travel
    // in the body; the server encrypts its "secures" reply with them.
    private static LoginDataEntryHolder holder(String json, Object... keyValues) {
        LoginDataEntryHolder holder = new LoginDataEntryHolder();
        // Each value is the last 16 hex characters of a dash-free random UUID, which is 32
        // characters long; key and iv come from two separate UUIDs.
        holder.key = UUID.randomUUID().toString().replace("-", "").substring(16);
        holder.iv = UUID.randomUUID().toString().replace("-", "").substring(16);
        try {
            JSONObject jo = new JSONObject(json);
            // keyValues must alternate a String key and its value; an odd count throws
            // ArrayIndexOutOfBoundsException. A later duplicate key overwrites an earlier one, and
            // a null value leaves the key out of the object.
            for (int i = 0; i < keyValues.length; i += 2) {
                jo.put((String) keyValues[i], keyValues[i + 1]);
            }
            // "key" and "iv" are put last, so they replace any same-named fields passed in.
            holder.loginEntryData = jo.put("key", holder.key).put("iv", holder.iv).toString();
        } catch (JSONException e) {
            // Wrapped as an unchecked exception so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return holder;
    }

    /**
     * Result of holder: loginEntryData is the body to send, and key and iv are the values embedded
     * in it.
     */
    public static class LoginDataEntryHolder {
        public String loginEntryData;
        public String key;
        public String iv;
    }
}
