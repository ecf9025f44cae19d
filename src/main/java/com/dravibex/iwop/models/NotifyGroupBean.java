/*
 * Holds one notification group parsed from JSON; absent keys give 0 for numbers and empty text for
 * strings.
 */
package com.dravibex.iwop.models;

import org.json.JSONObject;

public class NotifyGroupBean {
    public int mId;
    public String mName;
    public String mType;
    public int mUnreadCount;

    public NotifyGroupBean(JSONObject jo) {
        mId = jo.optInt("id");
        mName = jo.optString("name");
        mType = jo.optString("type");
        mUnreadCount = jo.optInt("unreadCount");
    }
}
