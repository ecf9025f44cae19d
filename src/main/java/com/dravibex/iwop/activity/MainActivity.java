package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dravibex.iwop.fragment.MainHomeFragment;

public class MainActivity extends AppBaseActivity {

    public static void actionStart(Context context, String tenantName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tenant", tenantName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
    }

    @Override
    protected void initView() {
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MainHomeFragment.newInstance(getIntent().getStringExtra("tenant")))
                    .commit();
        }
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
