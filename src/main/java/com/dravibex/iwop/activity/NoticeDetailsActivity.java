/*
 * Shows one notice's title and content, both taken from intent extras. The string launcher packs
 * the extras directly. The bean launcher first resolves the title and content from
 * NotifyPresenter's cached notifications, using the message id and an article index.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.dravibex.iwop.presenter.NotifyPresenter;

public class NoticeDetailsActivity extends AppBaseActivity {

    public static void actionStart(Context context, NotifyExtraBean bean, int index) {
        // Defaults: the title falls back to the group name and the content to an empty string, and
        // both are kept when no cached notification has an article at that index.
        String title = bean.mGroupName, content = "";
        // Every cached notification with enough articles overwrites the values, so the last match
        // wins. For example, with cached entries of 3 and 1 articles and index 2, only the first
        // entry matches.
        for (NotifyBean notify : NotifyPresenter.getCachedNotify(context, bean.mMsgId)) {
            if (index < notify.mArticles.size()) {
                title = notify.mArticles.get(index).mTitle;
                content = notify.mArticles.get(index).mContent;
            }
        }
        actionStart(context, title, content);
    }

    public static void actionStart(Context context, String title, String content) {
        Intent intent = new Intent(context, NoticeDetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_notice_details);
        initTitleSecondary("公告详情");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
