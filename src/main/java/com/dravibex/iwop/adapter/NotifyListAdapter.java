/*
 * Adapter for notification rows in the item_notify layout. Each row shows the group name, an
 * unread badge and one tappable title per article. A tap reports the row position and the article
 * index to OnItemClickListener. The adapter keeps the caller's list object, so the caller must
 * call the notify methods after changing it.
 */
package com.dravibex.iwop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.models.NotifyBean;

import java.util.List;

public class NotifyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<NotifyBean> mData;
    private OnItemClickListener mListener;

    public NotifyListAdapter(Context context, List<NotifyBean> data, String template) {
        mContext = context;
        // The list is stored by reference, not copied, so the caller's later changes show up after
        // a notify call.
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notify, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NotifyBean notify = mData.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_group)).setText(notify.mGroupName);
        // The unread badge is hidden when mState is 0 and shown for any other value.
        holder.itemView.findViewById(R.id.tv_unread).setVisibility(notify.mState == 0 ? View.GONE : View.VISIBLE);
        LinearLayout articles = holder.itemView.findViewById(R.id.ll_articles);
        // Recycled rows still hold the previous item's article views, so they are removed before
        // this item's titles are added.
        articles.removeAllViews();
        for (int i = 0; i < notify.mArticles.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, articles, false);
            tv.setText(notify.mArticles.get(i).mTitle);
            final int index = i;
            // The row position and article index are captured at bind time and passed to the
            // listener on click.
            tv.setOnClickListener(v -> mListener.onItemClick(v, position, index));
            articles.addView(tv);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        /**
         * position is the row and index is the article within that row. For example, (2, 0) is the
         * first article of the third row.
         */
        void onItemClick(View v, int position, int index);
    }
}
