package com.dravibex.iwop.models;

public class NotifyGroupBean {
    public int mUnreadCount;
}
