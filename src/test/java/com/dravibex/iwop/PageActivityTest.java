/*
 * Drives PageActivity through PageHarness against the stub server and checks what the page gets:
 * the loaded URL, cookies and title bar, retries after failures, and the JavaScript answers to
 * bridge actions. Each bridge call made through h.call gets the next callback id (cb1, cb2 and so
 * on), so the ids asserted in a test follow the order of that test's calls. EventBus posts and
 * direct calls on the activity are checked through the last script the web view evaluated.
 */
package com.dravibex.iwop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.dravibex.iwop.general.EventProgress;
import com.dravibex.iwop.general.EventWebCall;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.general.X5WebView;
import com.dravibex.iwop.handler.PageTaskHandler;
import com.dravibex.iwop.models.NotifyExtraBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    private PageHarness h;

    private void demo() throws Exception {
        h = new PageHarness();
        h.openDemo();
    }

    private String text(int id) {
        return ((TextView) h.activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        h.activity.findViewById(id).performClick();
    }

    private void sees(String part) {
        assertTrue(h.web().getLastEvaluatedJavascript().contains(part));
    }

    /**
     * Wraps params in braces, makes one bridge call and asserts that its answer script contains
     * every given part, showing the script on failure.
     */
    private void has(String action, String params, String... parts) throws Exception {
        String js = h.call(action, "{" + params + "}");
        for (String part : parts) assertTrue(js, js.contains(part));
    }

    @Test
    public void homeOpensAppWithCookieAndSsoFailureShowsError() throws Exception {
        demo();
        String url = h.url("/web/demo/index.html");
        assertEquals(url, h.web().getLastLoadedUrl());
        // The demo app opens with SSO, so besides the harness's session cookie the page URL must
        // also carry a DEMOSSO cookie for zhangsan.
        assertTrue(CookieManager.getInstance().getCookie(url).matches("IWOPSESSION=.*; DEMOSSO=zhangsan"));
        assertEquals("演示应用", text(R.id.tv_title_bar_title));
        h.server.dropSessions();
        click(R.id.tv_page_retry);
        Backend.waitFor(() -> text(R.id.tv_page_msg).startsWith("网络错误"));
    }

    @Test
    public void notifyOfOtherTenantSwitches() throws Exception {
        h = new PageHarness();
        String url = h.url("/web/report/index.html");
        // The notice carries tenant 2 while the harness saved the user in tenant 1, so confirming
        // the dialog must switch the user to tenant 2 before the page loads.
        PageTaskHandler.getInstance().pushGoPage(h.home, new NotifyExtraBean(1, "g", url, "m1", 2));
        h.start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.waitLoaded();
        assertEquals(2, UserManager.getInstance().getUser().mTenantId);
        h.web().getWebChromeClient().onReceivedTitle(null, "报表");
        assertEquals("报表", text(R.id.tv_title_bar_title));
    }

    @Test
    public void unknownUrlFailsRetryReloads() throws Exception {
        h = new PageHarness();
        h.open("/web/new/index.html", "new", "");
        // The app id is not yet in the server's app list, so opening fails; adding it to the stub
        // data lets the retry load the page.
        Backend.waitFor(() -> text(R.id.tv_page_msg).startsWith("无效"));
        h.server.data.getJSONArray("apps").put(new JSONObject("{id:'new',tenantId:1,name:'新应用',runMode:'web',url:'/web/new/index.html'}"));
        click(R.id.tv_page_retry);
        h.waitLoaded();
    }

    @Test
    public void titleButtonsAndAnswersFromOtherScreens() throws Exception {
        demo();
        has("setTitle", "title:'新标题'", "Success('cb1')");
        assertEquals("新标题", text(R.id.tv_title_bar_title));
        has("updateTitleConfig", "style:'translate',foregroundColor:'white',backgroundColor:'#fff'", "translate", "navigationBarHeight");
        has("getTitleConfig", "", "white");
        Backend.waitFor(() -> "12".equals(text(R.id.tv_notify_badge)));
        click(R.id.f_layout_title_item);
        assertTrue(shadowOf(h.activity).getNextStartedActivity().getComponent().getClassName().endsWith("NotifyGroupActivity"));
        // With web history present, the back control steps back once in the web view instead of
        // closing; only the close icon finishes the activity.
        h.web().setCanGoBack(true);
        click(R.id.f_layout_back);
        assertEquals(1, h.web().getGoBackInvocations());
        click(R.id.iv_close);
        assertTrue(h.activity.isFinishing());
        EventBus bus = EventBus.getDefault();
        bus.post(new EventWebCall(true, "s1", "{}"));
        sees("Success('s1', {})");
        // The s1 answer stays the last evaluated script, so calling the sticky handler directly
        // with s2 must produce no new script.
        h.activity.onMsgEventWebCallSticky(new EventWebCall(true, "s2", "{}"));
        sees("Success('s1', {})");
        bus.post(new EventProgress("p1", 0.5f, 200));
        // The fourth argument is the percentage: 0.5 of 200 gives 100.0.
        sees("Progress('p1', 0.5, 200, 100.0)");
        h.activity.new ViewCallback().triggerEvent("ev", "{}");
        sees("Event('ev', {})");
    }

    @Test
    public void systemUserSessionLocationStorage() throws Exception {
        demo();
        // Callback ids here run from cb1 to cb16 in call order, which is why checkSession answers
        // as cb3 at first and as cb7 after sessions are dropped.
        has("getSystemInfo", "", "platform");
        has("getUserInfo", "", "张三");
        has("checkSession", "", "Success('cb3')");
        // Location is asked for three times: without permission it fails under the location key,
        // with permission but no fix it answers with a message, and after a simulated GPS fix the
        // answer carries latitude 30.5.
        has("getLocation", "", "'ERR_MSG_LOCATION', [\"没有");
        shadowOf(h.activity).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        has("getLocation", "", "无法");
        Location fix = new Location("gps");
        fix.setLatitude(30.5);
        shadowOf(h.activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        has("getLocation", "", "30.5");
        h.server.dropSessions();
        has("checkSession", "", "('cb7', 'ERR_MSG_REQUEST', [\"会话");
        has("setStorage", "key:'k',data:'v1'", "Success('cb8')");
        has("getStorage", "key:'k'", "v1");
        has("getStorageInfo", "", "[\"k\"]");
        has("removeStorage", "key:'k'", "Success('cb11')");
        has("getStorage", "key:'k'", "'ERR_MSG_REMOVESTORAGE'");
        has("setStorage", "data:'v'", "'ERR_MSG_SETSTORAGE'");
        // Its answer is not checked; the call consumes cb14, so clearStorage answers as cb15 and
        // the store is then empty.
        h.call("setStorage", "{key:'k2'}");
        has("clearStorage", "", "Success('cb15')");
        has("getStorageInfo", "", "[]");
    }

    @Test
    public void requestAndDispatchFailures() throws Exception {
        demo();
        has("request", "url:'echo?x=1'", "200", "{\"x\":\"1\"}", "zhangsan");
        has("request", "url:'echo',method:'post',data:{a:1}", "POST", "{\\\"a\\\":1}");
        // The apostrophe in the URL must survive quoting into the JavaScript answer of the 404
        // failure; port 1 on localhost gives a network error instead.
        has("request", "url:\"it's\"", "'ERR_MSG_REQUEST', [\"404\"], \"{", "it's");
        has("request", "url:'http://127.0.0.1:1/'", "'ERR_MSG_NETWORK_ERROR'");
        // An action name the bridge does not know is still answered, for cb5, under the BLE system
        // error key.
        has("fly", "", "('cb5', 'ERR_MSG_BLE_SYSTEM_ERROR', [\"不支持");
        has("writeBLECharacteristicValue", "value:'ABC'", "十六进制");
        X5WebView view = h.activity.findViewById(R.id.forum_context);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // Once the web view has gone to another host, a bridge call is expected to get no answer,
        // so the harness call ends in an AssertionError.
        view.loadUrl("http://other.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertThrows(AssertionError.class, () -> h.call("getSystemInfo", "{}"));
    }
}
