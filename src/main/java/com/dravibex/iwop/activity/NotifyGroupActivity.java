/*
 * Lists notification groups with their unread counts. initVar creates a NotifyPresenter with the
 * inner ViewCallback, and the group list reloads on every resume and on pull-to-refresh.
 * onGroupGet replaces the shared mGroups list and redraws the adapter, which reads that list
 * directly. Tapping a row opens NotifyListActivity for that group's id and type, and the other
 * callback methods do nothing on this screen.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.presenter.NotifyPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NotifyGroupActivity extends AppBaseActivity {
    /**
     * Shared by the adapter and the callback; it changes only in onGroupGet.
     */
    private List<NotifyGroupBean> mGroups = new ArrayList<>();
    private NotifyPresenter mPresenter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvList;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, NotifyGroupActivity.class));
    }

    @Override
    protected void onResume() {
        // Because loadData is empty, the first load also comes from this call, since onResume
        // follows onCreate.
        super.onResume();
        // Reloads the unread counts, also after coming back from a group's list.
        mPresenter.refreshNotifyGroup();
    }

    @Override
    protected void initVar() {
        mPresenter = NotifyPresenter.create(mContext, new ViewCallback());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_notify_list);
        initTitleSecondary("消息分组");
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(refreshlayout -> mPresenter.refreshNotifyGroup());
        mRvList = initRvSimple();
        mRvList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                NotifyGroupBean group = mGroups.get(position);
                ((TextView) holder.itemView).setText(group.mName + "（" + group.mUnreadCount + "条未读）");
                // The click handler captures this row's group, so each rebind installs the group
                // now shown.
                holder.itemView.setOnClickListener(v -> NotifyListActivity.actionStart(mContext, group.mId, group.mType));
            }

            @Override
            public int getItemCount() {
                return mGroups.size();
            }
        });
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

    private class ViewCallback implements NotifyPresenter.ViewCallback {
        @Override
        public void onGroupGet(List<NotifyGroupBean> data) {
            // The refresh spinner stops whether or not data arrived.
            mRefreshLayout.finishRefresh();
            // A null result leaves the previous list on screen.
            if (data != null) {
                // The list is cleared and refilled in place, and notifyDataSetChanged then redraws
                // every row from it.
                mGroups.clear();
                mGroups.addAll(data);
                mRvList.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onCachedGroupGet(List<NotifyGroupBean> data) {
        }

        @Override
        public void onCachedNotifyListGet(List<NotifyBean> data) {
        }

        @Override
        public void onCachedNotifyListUpdate(List<NotifyBean> data) {
        }

        @Override
        public void onNotifyListGet(List<NotifyBean> data) {
        }

        @Override
        public void onLoadMoreNotifyList(List<NotifyBean> data, boolean isSuccess) {
        }

        @Override
        public void onFinishRefresh() {
        }

        @Override
        public void onFinishLoadMore() {
        }

        @Override
        public void onSetLoadMoreFinish(boolean isFinish) {
        }
    }
}
