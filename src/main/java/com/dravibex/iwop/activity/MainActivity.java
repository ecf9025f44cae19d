/*
 * Home screen that hosts MainHomeFragment and shows a notification dot mirroring
 * AppSettingManager's flag. It listens on EventBus only between onStart and onStop. It refreshes
 * the dot on every resume and on event status 13, so a flag changed on another screen is shown on
 * return. Launching clears the task, so this screen becomes the root.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.dravibex.iwop.R;
import com.dravibex.iwop.fragment.MainHomeFragment;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventMsgSimple;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppBaseActivity {
    private View mVNotifyDot;

    public static void actionStart(Context context, String tenantName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tenant", tenantName);
        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, such as
        // the login screen that launched this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop. EventBus throws if the same subscriber registers
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NotifyListActivity clears the flag once a list has been read.
        updateNotifyDot();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Event 13: a push notification has arrived and set the flag.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMsgSimple event) {
        // Events with any other status are ignored here.
        if (event.status == 13) {
            updateNotifyDot();
        }
    }

    private void updateNotifyDot() {
        // GONE rather than INVISIBLE, so a hidden dot takes up no layout space.
        mVNotifyDot.setVisibility(AppSettingManager.getInstance().hasNotifyDotShown() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initVar() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        mVNotifyDot = findViewById(R.id.v_notify_dot);
        // After recreation the FragmentManager has already restored the home fragment, and this
        // check keeps it from being replaced by a new one.
        if (getSupportFragmentManager().findFragmentById(R.id.f_layout_main) == null) {
            // The tenant extra can be null, because LoginActivity's offline path starts this
            // screen with a null tenant name.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.f_layout_main, MainHomeFragment.newInstance(getIntent().getStringExtra("tenant")))
                    .commit();
        }
    }

    @Override
    protected void initListener() {
        // Tapping the dot's container opens the notification group list.
        findViewById(R.id.f_layout_notify).setOnClickListener(v -> NotifyGroupActivity.actionStart(mContext));
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
