/*
 * Robolectric checks of the application's core paths: the application singleton and launcher
 * screen, log upload into the in-memory SLS client, and the session handshake against a local
 * StubServer. The handshake test walks through three server states in a fixed order: no session,
 * an injected session cookie, then a stopped server.
 */
package com.dravibex.iwop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.handler.LogCreator;
import com.dravibex.iwop.handler.LogManager;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.presenter.HandShakeHandler;
import com.dravibex.iwop.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class SpineTest {
    @Test
    public void startRunsApplicationAndOpensLauncher() {
        ApplicationIWOP app = (ApplicationIWOP) RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationIWOP.getInstance());
        assertTrue(app.getSLSClient() != null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start and resume, and the login screen must not finish itself
        // straight away.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(!activity.isFinishing());
    }

    private int postedLogs() {
        return ApplicationIWOP.getInstance().getSLSClient().getPostedLogGroups().size();
    }

    @Test
    public void savedLogIsUploadedAndCheckLogUploadsOnlyWhenDue() {
        LogCreator.log(LogCreator.TYPE.app_check, "page", "opened").I().save();
        // Counts are taken relative to this value, so groups posted earlier in the process cannot
        // affect the assertions.
        int before = postedLogs();
        LogManager.getInstance().upLogToSLS();
        assertEquals(before + 1, postedLogs());
        // The two message parts saved above arrive as one msg value joined by a comma.
        assertEquals("page,opened", ApplicationIWOP.getInstance().getSLSClient().getPostedLogGroups()
                .get(before).getLogs().get(0).GetContent().get("msg"));

        LogCreator.log("second").save();
        // With a last upload time of now, checkLog posts nothing, so the count stays at before + 1
        // although a second log was saved.
        AppSettingManager.getInstance().saveLogUpTime(System.currentTimeMillis());
        LogManager.getInstance().checkLog();
        assertEquals(before + 1, postedLogs());
        // Two days back is 172,800,000 ms earlier, which checkLog treats as due, so the pending
        // log goes up as a second group.
        AppSettingManager.getInstance().saveLogUpTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        LogManager.getInstance().checkLog();
        assertEquals(before + 2, postedLogs());
    }

    private String shake() throws Exception {
        List<String> result = new ArrayList<>();
        HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
            @Override
            protected void onSuccess() {
                result.add("success");
            }

            @Override
            protected void onCheckFailed(boolean isOffLine, boolean isNeedLogin) {
                // When both flags are set, the offline result wins over needLogin.
                result.add(isOffLine ? "offline" : isNeedLogin ? "needLogin" : "failed");
            }
        });
        // A list holds the outcome because the anonymous class can only capture effectively final
        // locals; the test blocks until the first callback adds to it.
        Backend.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void sessionCheckReportsNeedLoginSuccessAndOffline() throws Exception {
        StubServer server = Backend.start();
        assertEquals("needLogin", shake());
        HttpUrl url = HttpUrl.get(AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR);
        // Hands the server's session cookie for zhangsan to RetrofitManager for the base URL, so
        // the next handshake succeeds.
        RetrofitManager.getInstance().syncCookieToHttpUtils(url, Headers.of("Set-Cookie", server.createSession("zhangsan")));
        assertEquals("success", shake());
        assertTrue(!ApplicationIWOP.getInstance().isOffLine());
        // With the server stopped, the handshake reports offline and the application's offline
        // flag is set.
        server.stop();
        assertEquals("offline", shake());
        assertTrue(ApplicationIWOP.getInstance().isOffLine());
    }
}
