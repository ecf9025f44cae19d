/*
 * Inflates a progress and error overlay into a given FrameLayout and switches it by numeric state.
 * 10 shows the spinner, 14 hides the whole root, and 25 or 27 show an error message with a retry
 * view whose click handler setErrorClickListener sets. The constructor starts in state 10.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravibex.iwop.R;

public class PageProgressManager {
    private FrameLayout mRoot;
    private View mPrg;
    private TextView mTvMsg;
    private View mRetry;

    private PageProgressManager(Context context, FrameLayout root) {
        mRoot = root;
        LayoutInflater.from(context).inflate(R.layout.layout_page_progress, root);
        mPrg = root.findViewById(R.id.prg_page);
        mTvMsg = root.findViewById(R.id.tv_page_msg);
        mRetry = root.findViewById(R.id.tv_page_retry);
        setPageState(10);
    }

    public static PageProgressManager create(Context context, FrameLayout root) {
        return new PageProgressManager(context, root);
    }

    /**
     * Ignores the name and only returns this, so it serves for chaining.
     */
    public PageProgressManager setUp(String name) {
        return this;
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        mRetry.setOnClickListener(listener);
    }

    // 10 验证中, 14 验证通过(隐藏), 25 网络错误, 27 地址无效; 出错时可点击重试
    public void setPageState(int state) {
        mRoot.setVisibility(state == 14 ? View.GONE : View.VISIBLE);
        mPrg.setVisibility(state == 10 ? View.VISIBLE : View.GONE);
        mRetry.setVisibility(state == 25 || state == 27 ? View.VISIBLE : View.GONE);
        // Any code other than 25 or 27, including 14 and unknown values, gets the checking text.
        mTvMsg.setText(state == 25 ? "网络错误,打开应用失败" : state == 27 ? "无效的应用地址" : "正在验证应用...");
    }
}
