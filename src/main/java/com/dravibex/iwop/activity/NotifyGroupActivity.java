package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class NotifyGroupActivity extends AppBaseActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, NotifyGroupActivity.class));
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
