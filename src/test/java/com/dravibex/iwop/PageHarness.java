/*
 * Sets up the state a page needs and lets tests drive it. The constructor starts the stub server,
 * stores a session cookie for zhangsan and saves the user in tenant 1. open() launches
 * PageActivity from a plain home activity the way the app does, and call() posts bridge commands
 * and waits for their answers. Field initialisers run before the constructor body, so the server
 * already exists when the session is created.
 */
package com.dravibex.iwop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.general.X5WebView;
import com.dravibex.iwop.models.AppsBean;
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

/** Server with zhangsan logged in (tenant 1); opens PageActivity as the app does; posts bridge calls. */
public class PageHarness {
    public final StubServer server = Backend.start();
    /**
     * A plain activity used only as the context that starts PageActivity.
     */
    public final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    public PageActivity activity;
    /**
     * Counter behind the callback ids, so the first call of each harness is cb1.
     */
    private int mSeq;

    public PageHarness() throws Exception {
        RetrofitManager.getInstance().syncCookieToHttpUtils(HttpUrl.get(url("/")), Headers.of("Set-Cookie", server.createSession("zhangsan")));
        UserManager.getInstance().saveUser(new UserBean(new JSONObject("{name:'张三',tenantId:1}")));
    }

    public String url(String path) {
        return AppSettingManager.getInstance().getUrlInfo().baseURL + path;
    }

    // tenant 1, with SSO; request root /web/api/
    public void openDemo() throws Exception {
        open("/web/demo/index.html", "demo", "演示应用");
        waitLoaded();
    }

    public void open(String path, String appId, String name) throws Exception {
        AppsBean bean = new AppsBean(new JSONObject().put("id", appId).put("name", name));
        // Under Robolectric the started intent is recorded rather than run; start() builds the
        // activity from the next intent the application shadow captured and then reports a
        // successful page load.
        PageActivity.Companion.actionStart(home, bean, url(path), appId, null, -1);
        start();
    }

    public void start() {
        activity = Robolectric.buildActivity(PageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        web().performSuccessfulPageLoadClientCallbacks();
    }

    public void waitLoaded() throws Exception {
        Backend.waitFor(() -> web().getLastLoadedUrl() != null);
    }

    public ShadowWebView web() {
        // getView gives the platform WebView, whose shadow holds the loaded URL, the evaluated
        // scripts and the JavaScript interfaces.
        return shadowOf((WebView) activity.<X5WebView>findViewById(R.id.forum_context).getView());
    }

    // posts the command JSON (callbackId cbN) to `command`; returns the JS evaluated for it
    public String call(String action, String params) throws Exception {
        String id = "cb" + (++mSeq);
        Object command = web().getJavascriptInterface("command");
        Method post = command.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // Params are parsed by org.json, which accepts the single-quoted and unquoted names the
        // tests write.
        post.invoke(command, new JSONObject().put("action", action).put("callbackId", id).put("params", new JSONObject(params)).toString());
        // Waits until a script naming this callback id has been evaluated.
        Backend.waitFor(() -> String.valueOf(web().getLastEvaluatedJavascript()).contains("('" + id + "'"));
        return web().getLastEvaluatedJavascript();
    }
}
