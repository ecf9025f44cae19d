package com.dravibex.iwop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravibex.iwop.models.NotifyBean;

import java.util.List;

public class NotifyListAdapter0 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String ISSUE = "Notifications and push";
    private Context mContext;
    private List<NotifyBean> mData;
    private String mTemplate;
    private OnItemClickListener mListener;

    public NotifyListAdapter0(Context context, List<NotifyBean> data, String template) {
        mContext = context;
        mData = data;
        mTemplate = template;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException(ISSUE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException(ISSUE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, int index);
    }
}
