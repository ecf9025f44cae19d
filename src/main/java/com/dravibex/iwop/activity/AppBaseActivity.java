/*
 * Base activity for the app's pages. Before handing control to BaseActivity it prepares the
 * navigation and status bars, then sets up slide-to-go-back, push app-start reporting and a log
 * check. It offers helpers that subclasses call once their layout is set: a linear RecyclerView
 * and primary or secondary title bars. It also holds a lazily built progress dialog and a reusable
 * re-login dialog. The handshake helpers either pass a caller's callback on or send results to the
 * onHandShakeSuccess and onHandShakeFailure hooks. Subclasses change startup through overridable
 * hooks such as isAutoSetStatusBar, getRcId and onSlideBack.
 */
package com.dravibex.iwop.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.handler.LogManager;
import com.dravibex.iwop.handler.StatusHandler;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.widget.ProgressDialog;
import com.dravibex.iwop.widget.TitlePrimary;
import com.dravibex.iwop.widget.TitleSecondary;
import com.dravibex.iwop.widget.slide.SliderContainer;
import com.umeng.message.PushAgent;

/**
 * ****************************************************************
 * 文件名称 : AppBaseActivity
 * 文件描述 : 在BaseActivity的基础上作了延展和精简，主要为App各页面的基类封装
 * ******************************************************************
 */
public abstract class AppBaseActivity extends BaseActivity {
    /**
     * Built on the first showNeedLoginDialog call and reused after that.
     */
    private AlertDialog mLoginDialog;
    /**
     * Created lazily by showProgressDialog. It stays null if no dialog is ever shown.
     */
    private ProgressDialog mDialog;
    /**
     * 状态栏和虚拟按键处理
     */
    private StatusHandler mStatusHandler;
    private boolean mIsMIUIStatusEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 预处理亮暗状态栏和虚拟按键
        mStatusHandler = new StatusHandler(getWindow());
        // Window setup runs before super.onCreate, so an isAutoSetStatusBar override should rely
        // only on state that exists before BaseActivity's onCreate runs. The default on Android
        // 8.0 and later is a white navigation bar with dark icons.
        setDarkNavigationIcon(true);
        if (isAutoSetStatusBar()) {
            mStatusHandler.initSimpleStatusBar(getWindow());
        }
        super.onCreate(savedInstanceState);
        // Passes onSlideBack as the action when a slide finishes, so subclasses change the slide
        // behaviour by overriding that method.
        SliderContainer.setUp(this, this::onSlideBack);
        PushAgent.getInstance(mContext).onAppStart();
        LogManager.getInstance().checkLog();
    }

    /**
     * 恢复滑动返回视图高度
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applies the slider configuration again each time the page comes back to the foreground.
        SliderContainer.updateConfig(this);
    }

    /**
     * 滑动结束返回默认回调
     */
    protected void onSlideBack() {
        finish();
        // Must follow finish. The 0 means no enter animation for the page underneath, while this
        // page leaves with trans_push_out.
        overridePendingTransition(0, R.animator.trans_push_out);
    }

    /**
     * 设置背景色和图标颜色
     *
     * @param isDarkIcon  boolean 是否 设置暗色图标
     * @param navBgColor int 暗色图标 背景色
     */
    protected void setDarkNavigationIcon(boolean isDarkIcon, int navBgColor) {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older devices skip this
        // and keep their current bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (isDarkIcon) {
                    getWindow().setNavigationBarColor(navBgColor);
                    // OR sets only the light-navigation bit. For example, vis 0 becomes 0x10, and
                    // any other flags already set are kept.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    getWindow().setNavigationBarColor(Color.BLACK);
                    // AND with the complement clears only that bit, so 0x10 goes back to 0 while
                    // other visibility flags stay.
                    vis &= (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 设置背景色和图标颜色
     *
     * @param bDark boolean 是否 设置暗色图标
     */
    protected void setDarkNavigationIcon(boolean bDark) {
        // Behaves like the two-argument overload with Color.WHITE as the background behind the
        // dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDark) {
                    getWindow().setNavigationBarColor(Color.WHITE);
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    getWindow().setNavigationBarColor(Color.BLACK);
                    vis &= (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 提出依赖，实现初始化方案
     *
     * @return RecyclerView rv_simple
     */
    protected RecyclerView initRvSimple() {
        // The layout must already be set. Otherwise findViewById returns null and setLayoutManager
        // throws. Subclasses whose list has another id override getRcId.
        RecyclerView recyclerView = findViewById(getRcId());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        return recyclerView;
    }

    /**
     * 提供 id可变 方法
     *
     * @return int
     */
    protected int getRcId() {
        return R.id.rv_simple;
    }

    /**
     * 主题标题栏统一填充
     *
     * @param title String title
     * @return TitlePrimary 标题对象
     */
    protected TitlePrimary initTitlePrimary(String title) {
        // Both title helpers look up R.id.titleBar, so the view with that id in the layout must be
        // the type the helper casts to.
        TitlePrimary titlePrimary = findViewById(R.id.titleBar);
        titlePrimary.setTitle(title);
        return titlePrimary;
    }

    /**
     * 次级标题栏统一填充
     *
     * @param title String title
     * @return TitleSecondary
     */
    protected TitleSecondary initTitleSecondary(String title) {
        TitleSecondary titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(title);
        // The navigation button closes the page.
        titleBar.setOnNavigationBtnClickListener(new TitleSecondary.OnNavigationBtnClickListener() {
            @Override
            public void onNavigationClick(View v) {
                finish();
            }
        });
        return titleBar;
    }

    /**
     * 批量式 握手
     *
     * @param callback 握手完成的回调
     */
    protected void handShakeWithLogin(HandShakeHandler.shakeResultCallback callback) {
        HandShakeHandler.getInstance().handShakeWithLogin(callback);
    }

    /**
     * 单独使用握手，直接 生成
     */
    protected void handShakeWithLogin() {
        // Sends the result to the overridable hooks below, which do nothing by default.
        HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
            @Override
            protected void onSuccess() {
                onHandShakeSuccess();
            }

            @Override
            protected void onCheckFailed(boolean isOffLine, boolean isNeedLogin) {

                onHandShakeFailure(isOffLine, isNeedLogin);
            }
        });
    }

    /**
     * 握手 成功 回调
     */
    protected void onHandShakeSuccess() {
    }

    /**
     * 握手 失败 回调
     *
     * @param isOffLine   boolean 是否 离线
     * @param isNeedLogin boolean 是否需要登录
     */
    protected void onHandShakeFailure(boolean isOffLine, boolean isNeedLogin) {

    }

    /**
     * 显示等待对话框，默认‘加载中’文本
     */
    protected void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    /**
     * 显示等待对话框，自定义文本
     */
    @Override
    public void showProgressDialog(String... hint) {
        // hint[0] is read without a check, so at least one string must be passed.
        if (null == mDialog) {
            mDialog = new ProgressDialog(mContext, hint[0]);
            mDialog.setMsg(hint[0]);
        }

        // The message is updated only when the dialog is not visible. A call made while it is
        // showing keeps the old text.
        if (!mDialog.isShowing()) {
            mDialog.setMsg(hint[0]);
            mDialog.show();
        }
    }

    /**
     * 关闭程序等待框
     */
    @Override
    public void closeProgressDialog() {
        if (null != mDialog) {
            // Does nothing if the dialog was never created.
            mDialog.dismiss();
        }
    }

    /**
     * 显示需要重新登录的对话框
     */
    public void showNeedLoginDialog() {
        if (null == mLoginDialog) {
            // The dialog cannot be cancelled, so only its two buttons close it. 去登录 opens login
            // through actionStartClear, and 取消 only dismisses.
            mLoginDialog = new AlertDialog.Builder(mContext)
                    .setTitle("请登录")
                    .setMessage("您的登录信息已失效,可能长时间未登录或密码已修改,请重新登录!")
                    .setCancelable(false)
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.actionStartClear(mContext);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mLoginDialog.dismiss();
                        }
                    })
                    .create();
        }
        // The reused dialog is shown only when it is not already visible, so repeated session
        // failures do not open a second copy.
        if (mLoginDialog != null && !mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * true 自动系统状态栏颜色
     * false 不自动系统状态栏颜色，由子类自行处理
     *
     * @return boolean
     */
    protected boolean isAutoSetStatusBar() {
        return true;
    }

    public StatusHandler getStatusHandler() {
        // Normally created in onCreate. It is built here if a caller asks for it before then.
        if (mStatusHandler == null) {
            mStatusHandler = new StatusHandler(getWindow());
        }
        return mStatusHandler;
    }
}
