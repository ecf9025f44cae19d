/*
 * Edge swipe-back wrapper. setUp moves the activity's decor content into a SliderContainer. The
 * container takes over a rightward drag that starts near the left edge and slides the content with
 * the finger. On release it either calls onSlideBack past a third of the width or animates back.
 * updateConfig resets the content's slide offset.
 */
package com.dravibex.iwop.widget.slide;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SliderContainer extends FrameLayout {
    public interface OnSlideBack {
        void onSlideBack();
    }

    private final OnSlideBack mOnSlideBack;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mIsEdgeDown;

    private SliderContainer(Context context, OnSlideBack onSlideBack) {
        super(context);
        mOnSlideBack = onSlideBack;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The content view must exist already, since decor child 0 is moved. Afterwards the container
     * is decor child 0, which updateConfig relies on.
     */
    public static void setUp(Activity activity, OnSlideBack onSlideBack) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SliderContainer container = new SliderContainer(activity, onSlideBack);
        container.addView(content);
        decor.addView(container);
    }

    public static void updateConfig(Activity activity) {
        View container = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        // Does nothing for an activity that setUp never wrapped.
        if (container instanceof SliderContainer) {
            ((SliderContainer) container).getChildAt(0).setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            // The edge zone is the left twentieth, e.g. x below 54 on a container 1080 px wide.
            mIsEdgeDown = mDownX < getWidth() / 20f;
        }
        // Only a move more than the touch slop to the right of the down point is taken over; the
        // down itself still goes to the children.
        return mIsEdgeDown && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        // Leftward drags clamp to 0, so the content never moves left of its rest position.
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On 1080 px, releasing beyond 360 px calls onSlideBack and leaves the content
                // translated; shorter drags spring back to 0.
                if (dx > getWidth() / 3f) {
                    mOnSlideBack.onSlideBack();
                } else {
                    content.animate().translationX(0).start();
                }
                break;
        }
        // Consumes events only for gestures that began at the edge.
        return mIsEdgeDown;
    }
}
