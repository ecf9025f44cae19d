package com.dravibex.iwop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.general.X5WebView;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.server.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import okhttp3.Headers;
import okhttp3.HttpUrl;

/** Starts the server, logs zhangsan in (tenant 1) and opens PageActivity the way the app does; posts bridge calls. */
public class PageHarness {
    public final StubServer server;
    public PageActivity activity;
    public final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    private int mSeq;

    public PageHarness() throws Exception {
        server = Backend.start();
        HttpUrl base = HttpUrl.get(AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR);
        RetrofitManager.getInstance().syncCookieToHttpUtils(base, Headers.of("Set-Cookie", server.createSession("zhangsan")));
        UserBean user = new UserBean();
        user.mName = "张三";
        user.mTenantId = 1;
        UserManager.getInstance().saveUser(user);
    }

    public String url(String path) {
        return AppSettingManager.getInstance().getUrlInfo().baseURL + path;
    }

    /** Opens an app page as the home screen does and waits for the page load. */
    public PageActivity open(String path, String appId) throws Exception {
        PageActivity.Companion.actionStart(home, null, url(path), appId, null, -1);
        start();
        Backend.waitFor(() -> web().getLastLoadedUrl() != null);
        return activity;
    }

    /** Builds the activity from the intent the app last started. */
    public PageActivity start() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        return activity;
    }

    public ShadowWebView web() {
        X5WebView x5 = activity.findViewById(R.id.forum_context);
        return shadowOf((WebView) x5.getView());
    }

    /** Posts {"action","callbackId","params"} to the page's command object; returns the JS evaluated for that call. */
    public String call(String action, String params) throws Exception {
        String id = "cb" + (++mSeq);
        Object command = web().getJavascriptInterface("command");
        Method post = command.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(command, new JSONObject().put("action", action).put("callbackId", id).put("params", new JSONObject(params)).toString());
        Backend.waitFor(() -> String.valueOf(web().getLastEvaluatedJavascript()).contains("('" + id + "'"));
        return web().getLastEvaluatedJavascript();
    }
}
