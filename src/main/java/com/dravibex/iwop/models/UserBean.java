/*
 * Holds a user's profile and the list of accounts bound to it, parsed from JSON.
 */
package com.dravibex.iwop.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserBean implements Serializable {
    public String mName;
    public String mPhone;
    public long mTenantId;
    public String mHeadImgUrl;
    public List<BindInfo> mBindInfoList = new ArrayList<>();

    public static class BindInfo implements Serializable {
        public String mType;
        public String mName;
    }

    public UserBean() {
    }

    public UserBean(JSONObject userJo) {
        // A null object leaves every field unset except the empty bind list.
        if (userJo == null) {
            return;
        }
        mName = userJo.optString("name");
        mPhone = userJo.optString("phone");
        mTenantId = userJo.optLong("tenantId");
        mHeadImgUrl = userJo.optString("headImgUrl");
        setBindInfo(userJo.optJSONArray("bindInfo"));
    }

    public void setBindInfo(JSONArray array) {
        // Replaces the list rather than adding to it, so a null array clears it.
        mBindInfoList = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            BindInfo info = new BindInfo();
            info.mType = jo.optString("type");
            info.mName = jo.optString("name");
            mBindInfoList.add(info);
        }
    }

    public void removeBindInfo(String toRemove) {
        for (Iterator<BindInfo> it = mBindInfoList.iterator(); it.hasNext(); ) {
            // Removes every entry of that type, e.g. types a, b, a with a removed leave b.
            if (it.next().mType.equals(toRemove)) {
                it.remove();
            }
        }
    }
}
