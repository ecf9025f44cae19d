/*
 * Signature pad. Finger strokes build one Path, which a custom View draws. The clear button resets
 * the path. The OK button renders the pad into a bitmap, saves it as a PNG in the cache directory
 * and returns the file path under "result". actionStart registers the request code with
 * PageActivityResultHandler and casts the context to Activity, so the context passed in must be an
 * Activity.
 */
package com.dravibex.iwop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravibex.iwop.handler.PageActivityResultHandler;

import java.io.File;
import java.io.FileOutputStream;

public class SignUpActivity extends AppBaseActivity {

    public static final int REQUEST_CODE = 3002;
    /**
     * A single path holds every stroke; each ACTION_DOWN begins a new subpath with moveTo, so
     * earlier strokes stay.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mPad;
    private Button mBtnClear, mBtnOk;

    public static void actionStart(Context context, String callbackId) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("callbackId", callbackId);
        PageActivityResultHandler.expect(REQUEST_CODE, callbackId);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initVar() {
        mPaint.setStyle(Paint.Style.STROKE);
        // The width is in pixels, and the paint keeps the default black color.
        mPaint.setStrokeWidth(8);
    }

    @Override
    protected void initView() {
        mPad = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawPath(mPath, mPaint);
            }
        };
        mPad.setBackgroundColor(Color.WHITE);
        mBtnClear = new Button(this);
        mBtnClear.setText("重写");
        mBtnOk = new Button(this);
        mBtnOk.setText("确定");
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the pad take all the vertical space left above the two
        // buttons.
        box.addView(mPad, new LinearLayout.LayoutParams(-1, 0, 1));
        box.addView(mBtnClear);
        box.addView(mBtnOk);
        setContentView(box);
    }

    @Override
    protected void initListener() {
        mPad.setOnTouchListener((v, e) -> {
            // DOWN starts a subpath at the finger. Every other action, including MOVE and UP, adds
            // a line to the current point, so lifting the finger adds a final segment.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(e.getX(), e.getY());
            } else {
                mPath.lineTo(e.getX(), e.getY());
            }
            v.invalidate();
            // Consuming ACTION_DOWN is what lets this listener receive the following MOVE and UP
            // events.
            return true;
        });
        mBtnClear.setOnClickListener(v -> {
            mPath.reset();
            mPad.invalidate();
        });
        mBtnOk.setOnClickListener(v -> {
            if (mPath.isEmpty()) {
                toastGo("请先签名");
                return;
            }
            // The bitmap matches the pad's current size. draw() paints the white background and
            // then the path, so the PNG has a white background, not a transparent one.
            Bitmap bitmap = Bitmap.createBitmap(mPad.getWidth(), mPad.getHeight(), Bitmap.Config.ARGB_8888);
            mPad.draw(new Canvas(bitmap));
            File file = new File(getCacheDir(), "SIGN_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream os = new FileOutputStream(file)) {
                // PNG compression is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (Exception e) {
                toastGo("保存签名失败");
                // On failure the screen stays open and no result is set.
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("result", file.getPath()));
            finish();
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
