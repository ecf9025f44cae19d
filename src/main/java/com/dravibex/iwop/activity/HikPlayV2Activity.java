package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class HikPlayV2Activity extends AppBaseActivity {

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
