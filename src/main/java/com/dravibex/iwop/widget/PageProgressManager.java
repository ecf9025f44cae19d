package com.dravibex.iwop.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PageProgressManager {
    private static final String ISSUE = "Web-app screen and its JavaScript bridge";
    private Context mContext;
    private FrameLayout mRoot;
    private String mName;

    private PageProgressManager(Context context, FrameLayout root) {
        mContext = context;
        mRoot = root;
    }

    public static PageProgressManager create(Context context, FrameLayout root) {
        return new PageProgressManager(context, root);
    }

    public PageProgressManager setUp(String name) {
        mName = name;
        return this;
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void setPageState(int state) {
        throw new UnsupportedOperationException(ISSUE);
    }
}
