package com.dravibex.iwop.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.Backend;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.MainActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.presenter.LoginPresenter;
import com.dravibex.iwop.server.StubServer;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer mServer;
    private LoginActivity mActivity;
    /**
     * UserManager is one instance shared by all tests, so setUp and tearDown reset what it stores.
     */
    private final UserManager mUser = UserManager.getInstance();

    @Before
    public void setUp() throws Exception {
        mUser.clearUser();
        mUser.removeBindId();
        mServer = Backend.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        mUser.removeBindId();
    }

    /**
     * A null link gives a bare Intent; otherwise the link is delivered as ACTION_VIEW data. Each
     * call replaces mActivity, so the helpers act on the newest screen.
     */
    private void open(String link) {
        mActivity = Robolectric.buildActivity(LoginActivity.class,
                link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private String status() {
        return ((TextView) mActivity.findViewById(R.id.tv_login_status)).getText().toString();
    }

    /**
     * Matches the whole status text, for results that depend on a server reply and so arrive
     * later.
     */
    private void await(String expected) throws Exception {
        Backend.waitFor(() -> status().equals(expected));
    }

    private void type(int id, String text) {
        ((TextView) mActivity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private void assertMain() throws Exception {
        Backend.waitFor(() -> mActivity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    private void login(String password) {
        type(R.id.edt_account, "zhangsan");
        type(R.id.edt_password, password);
        click(R.id.btn_login);
    }

    @Test
    public void passwordLogin() throws Exception {
        open(null);
        // Nothing has been typed, so validation rejects the click before any request and the
        // status can be checked at once.
        click(R.id.btn_login);
        assertEquals("用户名为空", status());
        login("bad");
        await("用户名或密码错误");
        login("123456");
        assertMain();
        assertEquals("bind-zhangsan", mUser.getBindId());
        assertEquals("张三", mUser.getUser().mName);
        assertEquals(1, mUser.getUser().mTenantId);
        PushAgent.getInstance(mActivity).getTagManager().getTags((ok, tags) -> assertTrue(tags.contains("tenant-2")));
    }

    @Test
    public void smsCode() throws Exception {
        open(null);
        click(R.id.btn_get_code);
        assertEquals("电话号码不可为空", status());
        type(R.id.edt_phone, "1380000");
        click(R.id.btn_get_code);
        assertEquals("电话号码不符合规范", status());
        // stdout is captured while the code is requested because the six-digit code is read from
        // it below; finally restores System.out even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            type(R.id.edt_phone, "13800000001");
            click(R.id.btn_get_code);
            await("验证码已发送");
        } finally {
            System.setOut(out);
        }
        // A five-digit guess can never equal the six-digit code, so it is certain to be rejected.
        type(R.id.edt_code, "12345");
        click(R.id.btn_code_login);
        await("验证码错误");
        // (?s) lets .* cross line breaks, so the whole capture collapses to the six digits after
        // the number: output containing "13800000001: 482913" yields "482913".
        type(R.id.edt_code, log.toString().replaceAll("(?s).*13800000001: (\\d{6}).*", "$1"));
        click(R.id.btn_code_login);
        assertMain();
    }

    @Test
    public void autoLogin() throws Exception {
        mUser.saveBindId("bind-zhangsan");
        open(null);
        assertMain();
        assertFalse(ApplicationIWOP.getInstance().isOffLine());
        // A bind id the server does not know sends the user back to the login prompt and erases
        // the stored id.
        mUser.saveBindId("bind-gone");
        open(null);
        await("请登录");
        assertNull(mUser.getBindId());
        mUser.saveBindId("bind-zhangsan");
        // Port 1 on loopback is expected to refuse connections; with a valid stored bind id the
        // app still opens MainActivity, now flagged offline.
        Backend.pointAt("127.0.0.1:1");
        open(null);
        assertMain();
        assertTrue(ApplicationIWOP.getInstance().isOffLine());
    }

    @Test
    public void ssoTicket() throws Exception {
        open("iwop://login?ticket=forged&from=oa");
        await("票据无效");
        open("iwop://login?ticket=sso-ticket-zhangsan&from=oa");
        assertMain();
    }

    @Test
    public void wechat() throws Exception {
        open("iwop://login?wxCode=wx-code-stranger&state=s");
        await("账号未绑定");
        // Wechat.isClientValid returns false here, so this button can only fail.
        click(R.id.btn_wechat);
        assertEquals("微信登录失败:未检测到微信", status());
        // The presenter is fed the auth JSON directly: a stranger's unionid is refused and
        // zhangsan's logs in.
        LoginPresenter presenter = LoginPresenter.create(mActivity);
        presenter.loginAuthWx("{\"unionid\":\"wx-union-stranger\"}");
        await("微信未绑定账号");
        presenter.loginAuthWx("{\"unionid\":\"wx-union-zhangsan\"}");
        assertMain();
        open("iwop://login?wxCode=wx-code-zhangsan&state=s");
        assertMain();
    }

    @Test
    public void unifiedAuth() throws Exception {
        open(null);
        click(R.id.btn_crssg);
        // peek leaves the intent queued, so the following get can still read it.
        Backend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mServer.data.getString("crssgAuthUrl"), view.getDataString());
        open("iwop://login?crssgCode=crssg-code-stranger&from=crssg");
        await("统一认证账号未绑定");
        open("iwop://login?crssgCode=crssg-code-zhangsan&from=crssg");
        assertMain();
    }

    @Test
    public void tenantSwitch() throws Exception {
        open(null);
        login("123456");
        assertMain();
        LoginPresenter presenter = LoginPresenter.create(mActivity);
        // The TenantBean is built from an id only; tenant 9 is refused and tenant 2 is accepted.
        presenter.changeTenant(new TenantBean(new JSONObject().put("id", 9)));
        await("无权访问该租户");
        presenter.changeTenant(new TenantBean(new JSONObject().put("id", 2)));
        Backend.waitFor(() -> mUser.getUser().mTenantId == 2);
        open(null);
        // A fresh password login still lands on tenant 2, so the switch outlives the session.
        login("123456");
        assertMain();
        assertEquals(2, mUser.getUser().mTenantId);
    }

    private static TextView address(ActivityController<ModServerActivity> screen) {
        return ((TextInputLayout) screen.get().findViewById(R.id.input_server)).getEditText();
    }

    @Test
    public void privateCloudSetting() throws Exception {
        // The real address is captured before the default points at a refusing port, so requests
        // can reach the server only through what is typed here.
        String address = "127.0.0.1:" + mServer.getPort();
        Backend.pointAt("127.0.0.1:1");
        ActivityController<ModServerActivity> screen = Robolectric.buildActivity(ModServerActivity.class).setup();
        address(screen).setText(address);
        ((SwitchCompat) screen.get().findViewById(R.id.switch_is_https)).setChecked(true);
        screen.pause();
        assertEquals("https://" + address, AppSettingManager.getInstance().getUrlInfo().baseURL);
        screen = Robolectric.buildActivity(ModServerActivity.class).setup();
        assertEquals(address, address(screen).getText().toString());
        assertTrue(((SwitchCompat) screen.get().findViewById(R.id.switch_is_mod_server)).isChecked());
        SwitchCompat https = screen.get().findViewById(R.id.switch_is_https);
        assertTrue(https.isChecked());
        // Saving with https off lets the plain HTTP server answer the unified-auth request made
        // from the login screen below.
        https.setChecked(false);
        screen.pause();
        open(null);
        click(R.id.btn_crssg);
        Backend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        screen.resume();
        // Clearing the address and pausing saves again; the check only requires that test-server
        // is absent from the base URL.
        address(screen).setText("");
        screen.pause();
        assertFalse(AppSettingManager.getInstance().getUrlInfo().baseURL.contains("test-server"));
    }
}
