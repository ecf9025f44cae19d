package com.dravibex.iwop.handler;

import android.content.Context;
import android.content.Intent;

import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.models.NotifyExtraBean;

public class PageTaskHandler {
    private static PageTaskHandler mInstance;

    public static synchronized PageTaskHandler getInstance() {
        if (mInstance == null) {
            mInstance = new PageTaskHandler();
        }
        return mInstance;
    }

    public void pushGoPage(Context context, NotifyExtraBean bean) {
        PageActivity.Companion.actionStartNotify(context, bean, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void showLogoutAlert(Context context) {
        throw new UnsupportedOperationException("Notifications and push");
    }
}
