/*
 * Reads a barcode from the live camera preview. onCreate opens the camera and registers for
 * preview frames, and surfaceCreated starts the preview on the SurfaceView. Each frame is decoded
 * with ZXing until one yields text, which is returned in the "result" extra with RESULT_OK. Open
 * or preview failures finish without setting a result, and onDestroy releases the camera.
 */
package com.dravibex.zxing_library.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader mReader = new MultiFormatReader();
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView sv = new SurfaceView(this);
        sv.getHolder().addCallback(this);
        setContentView(sv);
        try {
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is read from its leading luminance plane with no crop or mirroring;
            // decodeWithState reuses the reader's hints across frames.
            String text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Unregistered first so frames that arrive before finish completes are not decoded
            // again.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // 本帧没有可识别的码, 等下一帧
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            // Clearing the callback before release stops frames from reaching a destroyed
            // activity.
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }
    }
}
