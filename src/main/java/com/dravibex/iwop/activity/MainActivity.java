package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

// Placeholder until the home issue's main screen lands.
public class MainActivity extends AppBaseActivity {

    public static void actionStart(Context context, String tenantName) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra("tenant", tenantName));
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
