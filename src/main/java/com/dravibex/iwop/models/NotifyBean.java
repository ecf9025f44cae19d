/*
 * Holds one notification message parsed from JSON, with its articles. Messages are ordered by
 * numeric id, highest first.
 */
package com.dravibex.iwop.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NotifyBean implements Comparable<NotifyBean> {
    public String mMsgId;
    public int mGroup;
    public String mGroupName;
    public int mTenantId;
    public int mState;
    public List<ArticlesBean> mArticles = new ArrayList<>();

    public NotifyBean(JSONObject jo) {
        mMsgId = jo.optString("id");
        mGroup = jo.optInt("group");
        mGroupName = jo.optString("groupName");
        mTenantId = jo.optInt("tenantId");
        mState = jo.optInt("state");
        JSONArray articles = jo.optJSONArray("articles");
        // A missing or non-array articles key leaves the list empty.
        for (int i = 0; articles != null && i < articles.length(); i++) {
            JSONObject item = articles.optJSONObject(i);
            ArticlesBean article = new ArticlesBean();
            article.mTitle = item.optString("title");
            article.mContent = item.optString("content");
            article.mUrl = item.optString("url");
            mArticles.add(article);
        }
    }

    @Override
    public int compareTo(NotifyBean o) {
        // The arguments are swapped so the order is descending, e.g. ids 12, 7 and x sort as 12,
        // 7, x because x counts as 0.
        return Long.compare(idOf(o.mMsgId), idOf(mMsgId));
    }

    /**
     * Any id that does not parse as a long maps to 0.
     */
    public static long idOf(String msgId) {
        try {
            return Long.parseLong(msgId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class ArticlesBean {
        public String mUrl;
        public String mTitle;
        public String mContent;
    }
}
