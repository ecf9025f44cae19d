package com.dravibex.iwop.Camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.dravibex.iwop.activity.AppBaseActivity;

public class CameraActivity extends AppBaseActivity {
    public static final int REQUEST_CODE = 3003;

    public static void actionStart(Activity activity, String callbackId, String params) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("callbackId", callbackId);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void initVar() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
