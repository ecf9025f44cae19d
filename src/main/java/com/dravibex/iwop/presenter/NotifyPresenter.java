package com.dravibex.iwop.presenter;

import android.content.Context;

import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyGroupBean;

import java.util.List;

public class NotifyPresenter {
    private static final String ISSUE = "Notifications and push";
    private Context mContext;
    private ViewCallback mViewCallback;

    private NotifyPresenter(Context context, ViewCallback callback) {
        mContext = context;
        mViewCallback = callback;
    }

    public static NotifyPresenter create(Context context, ViewCallback callback) {
        return new NotifyPresenter(context, callback);
    }

    public void setNotifyAllRead(String group, String upToMsgId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void checkNotifyState(List<NotifyBean> list, String group, String msgId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void setNotifyRead(String group, String msgId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void loadMoreNotifyList(int group, String groupType, String lastMsgId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void loadNotifyListFromDb(int group, String groupType) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getNotifyList(int group, String groupType) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void refreshNotifyGroup() {
    }

    public interface ViewCallback {
        void onGroupGet(List<NotifyGroupBean> data);

        void onCachedGroupGet(List<NotifyGroupBean> data);

        void onCachedNotifyListGet(List<NotifyBean> data);

        void onCachedNotifyListUpdate(List<NotifyBean> data);

        void onNotifyListGet(List<NotifyBean> data);

        void onLoadMoreNotifyList(List<NotifyBean> data, boolean isSuccess);

        void onFinishRefresh();

        void onFinishLoadMore();

        void onSetLoadMoreFinish(boolean isFinish);
    }
}
