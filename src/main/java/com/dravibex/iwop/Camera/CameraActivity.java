/*
 * Takes one photo with the legacy camera API and returns it to the caller as a one-item media list
 * under the Boxing result key. actionStart pairs the request code with the callbackId in
 * PageActivityResultHandler, then launches for a result. The base class runs initVar, initView and
 * initListener in that order, so the camera is opened before the preview surface and the shutter
 * button are wired to it. onDestroy releases the camera.
 */
package com.dravibex.iwop.Camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.handler.PageActivityResultHandler;
import com.generallibrary.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CameraActivity extends AppBaseActivity {
    /**
     * One code serves both startActivityForResult and the expect registration, so the returned
     * result can be matched back to its callbackId.
     */
    public static final int REQUEST_CODE = 3003;
    private Camera mCamera;
    private Button mBtnTake;

    public static void actionStart(Activity activity, String callbackId, String params) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("callbackId", callbackId);
        intent.putExtra("params", params);
        // The pairing is registered before the activity is launched.
        PageActivityResultHandler.expect(REQUEST_CODE, callbackId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initVar() {
        try {
            // A RuntimeException here, for example when the camera is busy or not permitted, shows
            // an error toast and finishes the screen.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            toastGo("无法打开相机");
            finish();
        }
    }

    @Override
    protected void initView() {
        SurfaceView sv = new SurfaceView(this);
        sv.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The preview can only be attached once the surface exists, so it starts in
                    // surfaceCreated and not in initView.
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (Exception e) {
                    Logger.e(1, "preview failed:" + e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        mBtnTake = new Button(this);
        mBtnTake.setText("拍照");
        FrameLayout box = new FrameLayout(this);
        box.addView(sv);
        box.addView(mBtnTake, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(box);
    }

    @Override
    protected void initListener() {
        // Only the JPEG callback is given, so data holds the encoded JPEG bytes. They are written
        // unchanged to a cache file named after the current millisecond, e.g.
        // IMG_1700000000000.jpg.
        mBtnTake.setOnClickListener(v -> mCamera.takePicture(null, null, (data, camera) -> {
            File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(data);
            } catch (Exception e) {
                toastGo("保存照片失败");
                // On a write failure the handler returns without setting a result or finishing.
                return;
            }
            ImageMedia media = new ImageMedia(file.getName(), file.getPath());
            // The size is read after the try-with-resources has closed the stream, so
            // file.length() counts every written byte.
            media.setSize(file.length());
            ArrayList<BaseMedia> medias = new ArrayList<>();
            medias.add(media);
            setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, medias));
            finish();
        }));
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where Camera.open threw in initVar and mCamera was never
        // set.
        if (mCamera != null) {
            mCamera.release();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
