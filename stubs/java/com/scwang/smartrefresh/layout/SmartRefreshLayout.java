// Stand-in for SmartRefreshLayout 1.0.x: pull-to-refresh on SwipeRefreshLayout, load-more at the list end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mLoading, mNoMore;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a RecyclerView child gets load-more here; SmartRefreshLayout also loads more for
        // other scrollable content such as list and scroll views.
        if (!(child instanceof RecyclerView)) return;
        ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1) && mLoadmoreListener != null && !mLoading && !mNoMore) {
                    mLoading = true;
                    mLoadmoreListener.onLoadmore(SmartRefreshLayout.this);
                }
            }
        });
    }

    // Fully qualified: the inherited SwipeRefreshLayout.OnRefreshListener hides the import here.
    public void setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void finishLoadmore() {
        mLoading = false;
    }

    /**
     * Success is ignored here; SmartRefreshLayout passes false to its footer to show a failed
     * load.
     */
    @Override
    public void finishLoadmore(boolean success) {
        finishLoadmore();
    }

    @Override
    public void finishLoadmore(int delayed) {
        postDelayed(() -> mLoading = false, delayed);
    }

    @Override
    public void setLoadmoreFinished(boolean finished) {
        mNoMore = finished;
    }
}
