/*
 * Full-screen live video. A bare SurfaceView is the whole content, and loadData starts
 * HikVideoPlayer real-time play on it, while onDestroy stops playback. Because the base template
 * runs loadData after initView, the surface field is set before play starts.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.SurfaceView;

import com.hikvision.open.hikvideoplayer.HikVideoPlayer;

public class HikPlayV2Activity extends AppBaseActivity {
    private final HikVideoPlayer mPlayer = new HikVideoPlayer();
    private SurfaceView mSurface;

    public static void actionStart(Context context, long orgId) {
        Intent intent = new Intent(context, HikPlayV2Activity.class);
        intent.putExtra("orgId", orgId);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
    }

    @Override
    protected void initView() {
        mSurface = new SurfaceView(this);
        setContentView(mSurface);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void loadData() {
        String url = getIntent().getStringExtra("url");
        // A "url" extra takes priority. Otherwise the source string is built from the orgId extra,
        // which defaults to 0, e.g. orgId 42 gives "orgId:42".
        mPlayer.startRealPlay(url != null ? url : "orgId:" + getIntent().getLongExtra("orgId", 0), mSurface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.stopPlay();
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
