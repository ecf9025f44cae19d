/*
 * Title bar settings that round-trip through JSON. The JSONObject constructor reads them, init
 * sets defaults, overrideBy layers another config over this one, and toJSONObject writes all five
 * fields back. Calling init and then overrideBy with a parsed config gives defaults for every
 * field the JSON left out or left empty.
 */
package com.dravibex.iwop.widget;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TitlePageConfig {

    public String mTitle = "";
    // "default" | "translate"
    public String mStyle = "";
    // "black" | "white"
    public String mForegroundColor = "";
    // 如 "#ffffff"，为空时不修改背景色
    public String mBackgroundColor = "";
    // "default" | "empty" | "noBack"
    public String mButtonStyle = "";

    public TitlePageConfig() {
    }

    // JSON 中缺省的字段为空串，overrideBy 时不覆盖
    public TitlePageConfig(JSONObject obj) {
        // optString gives an empty string for an absent key, which is what marks a field as unset.
        mTitle = obj.optString("title");
        mStyle = obj.optString("style");
        mForegroundColor = obj.optString("foregroundColor");
        mBackgroundColor = obj.optString("backgroundColor");
        mButtonStyle = obj.optString("buttonStyle");
    }

    void init() {
        mTitle = "";
        mStyle = "default";
        mForegroundColor = "black";
        mBackgroundColor = "";
        mButtonStyle = "default";
    }

    /**
     * Only non-empty fields of other replace ours; e.g. another config with only style "translate"
     * changes the style and keeps title, colors and button style.
     */
    void overrideBy(TitlePageConfig other) {
        if (!TextUtils.isEmpty(other.mTitle)) mTitle = other.mTitle;
        if (!TextUtils.isEmpty(other.mStyle)) mStyle = other.mStyle;
        if (!TextUtils.isEmpty(other.mForegroundColor)) mForegroundColor = other.mForegroundColor;
        if (!TextUtils.isEmpty(other.mBackgroundColor)) mBackgroundColor = other.mBackgroundColor;
        if (!TextUtils.isEmpty(other.mButtonStyle)) mButtonStyle = other.mButtonStyle;
    }

    /**
     * Writes all five keys, empty ones included, so the output always has the same shape.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", mTitle)
                    .put("style", mStyle)
                    .put("foregroundColor", mForegroundColor)
                    .put("backgroundColor", mBackgroundColor)
                    .put("buttonStyle", mButtonStyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String toJSON() {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        // Makes logging or string concatenation print the serialized JSON.
        return toJSON();
    }
}
