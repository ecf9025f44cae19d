/*
 * Full-screen, swipeable image viewer. It reads URL and thumbnail lists from the intent, gives a
 * ViewPager one page per URL, and selects the page matching the "current" extra. Each page is an
 * ImageView loaded by Glide, with a thumbnail request when a thumbnail exists at the same index.
 * Tapping any image closes the viewer.
 */
package com.dravibex.iwop.activity;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagePreviewActivity extends AppBaseActivity {
    /**
     * mThumbs is index-aligned with mUrls and may be shorter; pages beyond its length get no
     * thumbnail.
     */
    private ArrayList<String> mUrls, mThumbs;
    private ViewPager mPager;

    @Override
    protected void initVar() {
        mUrls = getIntent().getStringArrayListExtra("urls");
        mThumbs = getIntent().getStringArrayListExtra("thumbs");
    }

    @Override
    protected void initView() {
        mPager = new ViewPager(this);
        mPager.setBackgroundColor(Color.BLACK);
        setContentView(mPager);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void loadData() {
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so matching a view to its key is an
                // identity check.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(mContext);
                img.setOnClickListener(v -> finish());
                // When there is no thumbnail at this position, null is passed, so no thumbnail
                // request is made.
                Glide.with(mContext).load(mUrls.get(position)).thumbnail(position < mThumbs.size()
                        ? Glide.with(mContext).load(mThumbs.get(position)) : null).into(img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are not reused: a view leaving the pager's kept range is removed, and
                // instantiateItem later builds a fresh one.
                container.removeView((View) object);
            }
        });
        // indexOf returns -1 when "current" is missing or not in the list, and Math.max clamps
        // that to the first page. With urls [a, b, c], "b" opens page 1 and an absent value opens
        // page 0.
        mPager.setCurrentItem(Math.max(0, mUrls.indexOf(getIntent().getStringExtra("current"))));
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
