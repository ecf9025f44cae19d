/*
 * Login screen that delegates every request to LoginPresenter and gets outcomes back through the
 * LoginViewCallback methods, most of which write a status line. Buttons start account and password
 * login, SMS code request and login, WeChat auth, unified-auth login, or open server settings.
 * loadData picks a login path from the launch URI. A tenant from onTenantChanged, or an offline
 * result, opens MainActivity and finishes this screen.
 */
package com.dravibex.iwop.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.activity.MainActivity;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.presenter.LoginPresenter;

public class LoginActivity extends AppBaseActivity implements LoginPresenter.LoginViewCallback {
    private LoginPresenter mPresenter;
    private TextView mTvStatus;
    private EditText mEdtAccount, mEdtPassword, mEdtPhone, mEdtCode;

    /**
     * Clearing the task leaves this login screen as the only activity, so Back cannot return to
     * earlier screens.
     */
    public static void actionStartClear(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initVar() {
        // Created in initVar, before initListener wires the buttons that call it.
        mPresenter = LoginPresenter.create(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mTvStatus = findViewById(R.id.tv_login_status);
        mEdtAccount = findViewById(R.id.edt_account);
        mEdtPassword = findViewById(R.id.edt_password);
        mEdtPhone = findViewById(R.id.edt_phone);
        mEdtCode = findViewById(R.id.edt_code);
    }

    @Override
    protected void initListener() {
        // The raw field text is passed on unchanged; any trimming or validation is left to the
        // presenter.
        findViewById(R.id.btn_login).setOnClickListener(v -> mPresenter.login(
                mEdtAccount.getText().toString(), mEdtPassword.getText().toString()));
        findViewById(R.id.btn_get_code).setOnClickListener(v -> mPresenter.getVerification(mEdtPhone.getText().toString()));
        findViewById(R.id.btn_code_login).setOnClickListener(v -> mPresenter.loginWithVerification(
                mEdtPhone.getText().toString(), mEdtCode.getText().toString()));
        findViewById(R.id.btn_wechat).setOnClickListener(v -> mPresenter.getWechatAuth());
        findViewById(R.id.btn_crssg).setOnClickListener(v -> mPresenter.getCrssgAuthUrl());
        findViewById(R.id.btn_server).setOnClickListener(v -> startActivity(new Intent(mContext, ModServerActivity.class)));
    }

    // Logins from outside arrive as iwop://login?ticket=..&from=.. (SSO), ?wxCode=..&state=.. (WeChat)
    // or ?crssgCode=..&from=.. (unified auth); otherwise the stored bind id is tried.
    @Override
    protected void loadData() {
        // Uri.EMPTY stands in for a missing URI, so every query lookup returns null and control
        // falls through to autoLogin.
        Uri uri = getIntent().getData() == null ? Uri.EMPTY : getIntent().getData();
        String from = uri.getQueryParameter("from");
        // The checks run in order, so a URI carrying both a ticket and a wxCode takes the SSO
        // path.
        if (uri.getQueryParameter("ticket") != null) {
            mPresenter.loginWithSSO(uri.getQueryParameter("ticket"), from);
        } else if (uri.getQueryParameter("wxCode") != null) {
            // The WeChat login passes the state parameter before the code.
            mPresenter.loginWithWxCode(uri.getQueryParameter("state"), uri.getQueryParameter("wxCode"));
        } else if (uri.getQueryParameter("crssgCode") != null) {
            mPresenter.loginCrssgAuth(uri.getQueryParameter("crssgCode"), from);
        } else {
            mPresenter.autoLogin();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onVerificationCheckFail(String message) {
        mTvStatus.setText(message);
    }

    @Override
    public void onGetAuthFailed(String msg) {
        mTvStatus.setText(msg);
    }

    @Override
    public void onVerificationGot() {
        mTvStatus.setText("验证码已发送");
    }

    @Override
    public void onVerificationGotFailed(String message) {
        mTvStatus.setText(message);
    }

    @Override
    public void onAuthWxNeedBind(String wx) {
        mTvStatus.setText("微信未绑定账号");
    }

    @Override
    public void onAuthCrssgNeedBind() {
        mTvStatus.setText("统一认证账号未绑定");
    }

    @Override
    public void onLoginFailed(int status, String message) {
        // When no message is given, the status code is shown in the fallback text, e.g. status 401
        // gives "登录失败(401)".
        mTvStatus.setText(message == null ? "登录失败(" + status + ")" : message);
    }

    @Override
    public void onTenantChanged(String tenantName, TenantBean tenant) {
        // Without a tenant the user stays on this screen with a status message.
        if (tenant == null) {
            mTvStatus.setText("没有可用的租户");
            return;
        }
        // The tenant name becomes MainActivity's "tenant" extra, which is handed on to
        // MainHomeFragment.
        MainActivity.actionStart(mContext, tenantName);
        finish();
    }

    @Override
    public void onUserInfoGet(UserBean oldUser, UserBean user) {
        mTvStatus.setText("欢迎," + user.mName);
    }

    @Override
    public void onAutoLogin() {
        mTvStatus.setText("自动登录中...");
    }

    @Override
    public void onShouldLogin() {
        mTvStatus.setText("请登录");
    }

    // Offline login: the main screen shows what was cached.
    @Override
    public void onOffLine(String message) {
        // A null tenant name is passed, so the home fragment receives no tenant.
        MainActivity.actionStart(mContext, null);
        finish();
    }

    @Override
    public void onAuthUrlGet(String url) {
        // ACTION_VIEW hands the auth URL to whichever app handles it, typically a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onAuthUrlGetFailed(String msg) {
        mTvStatus.setText(msg);
    }
}
