package com.dravibex.iwop.models;

import java.util.ArrayList;
import java.util.List;

public class NotifyBean implements Comparable<NotifyBean> {
    public String mMsgId;
    public int mGroup;
    public String mGroupName;
    public int mTenantId;
    public int mState;
    public List<ArticlesBean> mArticles = new ArrayList<>();

    @Override
    public int compareTo(NotifyBean o) {
        return Long.compare(idOf(o.mMsgId), idOf(mMsgId));
    }

    private static long idOf(String msgId) {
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
