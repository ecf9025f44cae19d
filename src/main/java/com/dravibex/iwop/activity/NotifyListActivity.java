/*
 * Shows one group's notifications in a paged list. loadData first loads the cached list from the
 * database, and the presenter's callback then refreshes it from the network after a handshake.
 * Pull-to-refresh repeats the network load, and load-more pages forward using the last item's
 * message id. The presenter reports results through the inner ViewCallback, which replaces or
 * appends to mNotifyList and drives the refresh layout's spinners. mNotifyList is the same list
 * object the adapter renders. Tapping an item or the title action marks messages read through the
 * presenter.
 */
package com.dravibex.iwop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.generallibrary.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.adapter.NotifyListAdapter;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.presenter.NotifyPresenter;
import com.dravibex.iwop.widget.TitleSecondary;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ****************************************************************
 * 文件名称 : NotifyListActivity
 * 文件描述 : 消息列表
 * ******************************************************************
 */

public class NotifyListActivity extends AppBaseActivity {
    /**
     * Created once in initVar and shared with the adapter. It is cleared and refilled in place so
     * the adapter keeps the same reference.
     */
    private List<NotifyBean> mNotifyList;
    private NotifyListAdapter mAdapter;
    private int mGroup;
    private String mGroupType;
    private String mTemplate;
    private NotifyPresenter mPresenter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvList;
    private TitleSecondary titleBar;

    /**
     * The extra keys here must match the ones read in initVar.
     */
    public static void actionStart(Context context, int group, String groupType) {
        Intent intent = new Intent(context, NotifyListActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("groupType", groupType);
        context.startActivity(intent);
    }

    public static void actionStartForResult(Context context, int group, String groupType,
                                            String template, int requestCode) {
        // Only this path passes template; actionStart leaves mTemplate null. The context must be
        // an Activity, or the cast throws ClassCastException.
        Intent intent = new Intent(context, NotifyListActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("groupType", groupType);
        intent.putExtra("template", template);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on each return, so changes made before leaving, such as mState set on
        // click, are shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initVar() {
        mPresenter = NotifyPresenter.create(mContext, new ViewCallback());
        mNotifyList = new ArrayList<>();
        // Defaults to -1 when the extra is missing, and that value still goes to the presenter
        // unchanged.
        mGroup = getIntent().getIntExtra("group", -1);
        mGroupType = getIntent().getStringExtra("groupType");
        mTemplate = getIntent().getStringExtra("template");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notify_list);
        titleBar = initTitleSecondary("通知列表");
        titleBar.setItemEnable(true);
        titleBar.setItemText("全部已读");
        titleBar.setOnItemClickListener(view -> {
            // Sorting reorders the shown list in place by NotifyBean's natural order. The id of
            // the first item after sorting is sent as the all-read marker. The adapter is then
            // refreshed because the order may have changed.
            if (mNotifyList.size() > 0) {
                Collections.sort(mNotifyList);
                mPresenter.setNotifyAllRead(String.valueOf(mGroup), mNotifyList.get(0).mMsgId);
                mPresenter.checkNotifyState(mNotifyList, String.valueOf(mGroup), mNotifyList.get(0).mMsgId);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mRvList = initRvSimple();
        mAdapter = new NotifyListAdapter(mContext,mNotifyList, mTemplate);
        mRvList.setAdapter(mAdapter);
        // position picks the notification, and index picks the article inside it.
        mAdapter.setOnItemClickListener((v, position, index) -> {
            NotifyBean notify = mNotifyList.get(position);
            NotifyBean.ArticlesBean article = notify.mArticles.get(index);
            NotifyExtraBean notifyExtraBean = new NotifyExtraBean(notify.mGroup, notify.mGroupName,
                    article.mUrl, notify.mMsgId, notify.mTenantId);
            // The local state is set to 0 together with the read request, so the row updates
            // without a reload.
            mNotifyList.get(position).mState = 0;
            mPresenter.setNotifyRead(String.valueOf(mGroup), mNotifyList.get(position).mMsgId);
            if (TextUtils.isEmpty(article.mUrl)) { // 跳转到详情页
                NoticeDetailsActivity.actionStart(mContext, notifyExtraBean, index);
            } else { //通知的网页类型
                PageActivity.Companion.actionStartNotify(mContext, notifyExtraBean);
            }
        });

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(refreshlayout -> loadNotifyList());
        // Load more needs a cursor, so when the list is empty it just ends the spinner.
        mRefreshLayout.setOnLoadmoreListener(refreshlayout -> {
            if (mNotifyList.isEmpty()) {
                refreshlayout.finishLoadmore();
                return;
            }
            Logger.i(1, "lastId:" + mNotifyList.get(mNotifyList.size() - 1).mMsgId);
            // The last item's message id is the paging cursor. Results come back in
            // onLoadMoreNotifyList.
            mPresenter.loadMoreNotifyList(mGroup, mGroupType, mNotifyList.get(mNotifyList.size() - 1).mMsgId);
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        // Result code 1 returns the group and groupType to a caller that started this page with
        // actionStartForResult.
        Intent intent = new Intent();
        intent.putExtra("group", mGroup);
        intent.putExtra("groupType", mGroupType);
        setResult(1, intent);
        // Clears the notification dot flag as soon as the list is opened.
        AppSettingManager.getInstance().setNotifyDotShow(false);
        mPresenter.loadNotifyListFromDb(mGroup, mGroupType);
    }

    @Override
    public void handleMessage(Message msg) {

    }


    private void loadNotifyList() {
        // A successful handshake and offline mode both go on to fetch the list. Only a session
        // failure stops here: it shows the login dialog and ends the refresh spinner itself, since
        // no request will end it.
        handShakeWithLogin(new HandShakeHandler.shakeResultCallback2() {
            @Override
            protected void onSuccess() {
                mPresenter.getNotifyList(mGroup, mGroupType);
            }

            @Override
            protected void onOffLine() {
                mPresenter.getNotifyList(mGroup, mGroupType);
            }

            @Override
            protected void onSessionFailed() {
                showNeedLoginDialog();
                mRefreshLayout.finishRefresh();
            }
        });
    }

    private class ViewCallback implements NotifyPresenter.ViewCallback {

        @Override
        public void onGroupGet(final List<NotifyGroupBean> data) {

        }

        @Override
        public void onCachedGroupGet(final List<NotifyGroupBean> data) {

        }

        @Override
        public void onCachedNotifyListGet(final List<NotifyBean> data) {
            // The cached results replace the list, and then the network refresh starts. This is
            // the link from loadData to loadNotifyList.
            mNotifyList.clear();
            mNotifyList.addAll(data);
            mAdapter.notifyDataSetChanged();
            loadNotifyList();
        }

        @Override
        public void onCachedNotifyListUpdate(final List<NotifyBean> data) {

        }


        @Override
        public void onNotifyListGet(final List<NotifyBean> data) {
            // A full refresh replaces the list and turns load more back on, which an earlier empty
            // page may have turned off.
            mRefreshLayout.finishRefresh();
            mNotifyList.clear();
            mNotifyList.addAll(data);
            mAdapter.notifyDataSetChanged();
            mRefreshLayout.setLoadmoreFinished(false);
        }

        @Override
        public void onLoadMoreNotifyList(final List<NotifyBean> data, final boolean isSuccess) {
            // With null data the spinner ends with the given isSuccess flag and the list is left
            // unchanged.
            if (null == data) {
                mRefreshLayout.finishLoadmore(isSuccess);
            } else {
                // An empty page marks the end, so further load-more pulls stay off until the next
                // full refresh.
                if (data.size() == 0) {
                    mRefreshLayout.setLoadmoreFinished(true);
                    mRefreshLayout.finishLoadmore();
                } else {
                    // For a non-empty page the spinner ends after a 100 ms delay, and the new
                    // items are added after the existing ones.
                    mRefreshLayout.finishLoadmore(100);
                    mNotifyList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFinishRefresh() {
            mRefreshLayout.finishRefresh();
        }

        @Override
        public void onFinishLoadMore() {

        }

        @Override
        public void onSetLoadMoreFinish(boolean isFinish) {

        }
    }
}
