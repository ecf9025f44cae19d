/*
 * Holds a notification's group, link, message id and tenant, built directly or from JSON.
 */
package com.dravibex.iwop.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class NotifyExtraBean implements Serializable {
    public int mGroup;
    public String mGroupName;
    public String mUrl;
    public String mMsgId;
    public int mTenantId;

    public NotifyExtraBean(int group, String groupName, String url, String msgId, int tenantId) {
        mGroup = group;
        mGroupName = groupName;
        mUrl = url;
        mMsgId = msgId;
        mTenantId = tenantId;
    }

    public NotifyExtraBean(JSONObject json) throws JSONException {
        // group and msgId are required, and getInt or getString throws JSONException when either
        // is missing; the others default to empty text or 0.
        this(json.getInt("group"), json.optString("groupName"), json.optString("url"), json.getString("msgId"), json.optInt("tenantId"));
    }
}
