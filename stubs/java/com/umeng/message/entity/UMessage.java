// Stand-in for the Umeng push SDK message entity.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom, title, text;

    public UMessage() {
    }

    /**
     * Reads top-level keys; Umeng reads a nested body.
     */
    public UMessage(JSONObject json) {
        custom = json.optString("custom");
        title = json.optString("title");
        text = json.optString("text");
    }

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + ", custom=" + custom + "}";
    }
}
