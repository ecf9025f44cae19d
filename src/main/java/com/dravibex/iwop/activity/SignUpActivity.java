package com.dravibex.iwop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class SignUpActivity extends AppBaseActivity {

    public static final int REQUEST_CODE = 3002;

    public static void actionStart(Context context, String callbackId) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("callbackId", callbackId);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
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
