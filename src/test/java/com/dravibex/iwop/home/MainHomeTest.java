/*
 * Robolectric tests of the MainActivity home screen against a fresh StubServer. They cover the
 * tenant label, the app tiles, notices, tenant switching, opening apps, a failed bundle download,
 * the offline cache and the no-tenant case. open sets up everything the screen reads, starts it
 * and waits for the expected tile count. Tiles are found by a tag equal to their app id, and
 * server-side changes are made through server.data before a refresh or click.
 */
package com.dravibex.iwop.home;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.iwop.Backend;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.MainActivity;
import com.dravibex.iwop.activity.NoticeDetailsActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.presenter.PagePresenter;
import com.dravibex.iwop.server.StubServer;
import com.dravibex.iwop.utils.CommonUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String base;
    private ViewGroup box;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + (server = Backend.start()).getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The intent queued by MainActivity.actionStart is taken from the application shadow and used
     * to build the activity, so its tenant name reaches the label. open(0, 0) waits for an empty
     * box.
     */
    private View open(long tenantId, int apps) throws Exception {
        server.findUser("zhangsan").put("lastTenantId", tenantId);
        RetrofitManager.getInstance().syncCookieToHttpUtils(HttpUrl.get(base + "/"), Headers.of("Set-Cookie", server.createSession("zhangsan")));
        JSONArray ts = server.data.getJSONArray("tenants");
        // Only the first two tenants in the server's data are saved locally.
        AppSettingManager.getInstance().saveTenantList(Arrays.asList(new TenantBean(ts.getJSONObject(0)), new TenantBean(ts.getJSONObject(1))));
        UserManager.getInstance().update().tenantId(tenantId).apply();
        MainActivity.actionStart(app, "第一工程局");
        View root = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        box = root.findViewById(R.id.l_layout_app_box);
        Backend.waitFor(() -> box.getChildCount() == apps);
        return root;
    }

    private String text(String appId, int id) {
        return text(box.findViewWithTag(appId), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Instead of a swipe, SwipeRefreshLayout's private mListener is read by reflection and called.
     * The layout is set refreshing first, so the wait ends only once the refresh has finished.
     */
    private void pull() throws Exception {
        SwipeRefreshLayout refresh = box.getRootView().findViewById(R.id.refresh_layout);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        Backend.waitFor(() -> !refresh.isRefreshing());
    }

    /**
     * Expects the click to show a progress dialog; once it closes, returns the intent started
     * meanwhile, or null when nothing was opened.
     */
    private Intent click(String appId) throws Exception {
        box.findViewWithTag(appId).performClick();
        Dialog prg = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !prg.isShowing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeShowsTenantAppsAndRefreshes() throws Exception {
        View root = open(1, 4);
        assertEquals("第一工程局", text(root, R.id.main_home_tenant));
        assertEquals("协同办公", text("oa", R.id.tv_app_title));
        // The task version, its bundle file and the oa icon appear later, so each is awaited.
        Backend.waitFor(() -> "1.3".equals(text("task", R.id.tv_version)));
        assertTrue(PagePresenter.toFile("iwop://temp/task.zip").length() > 0);
        Backend.waitFor(() -> ((ImageView) box.findViewWithTag("oa").findViewById(R.id.iv_icon)).getDrawable() != null);

        // Renaming the first app on the server shows only after a refresh; the task version then
        // reads "ver: 1.3" instead of the bare "1.3" seen before.
        server.data.getJSONArray("apps").getJSONObject(0).put("name", "协同办公二期");
        pull();
        assertEquals("协同办公二期", text("oa", R.id.tv_app_title));
        assertEquals("ver: 1.3", text("task", R.id.tv_version));
    }

    @Test
    public void noticeAndTenantSwitch() throws Exception {
        View root = open(1, 4), notice = root.findViewById(R.id.f_layout_notice);
        Backend.waitFor(() -> notice.getVisibility() == VISIBLE);
        notice.performClick();
        View details = Robolectric.buildActivity(NoticeDetailsActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("关于开展安全生产月活动的通知", text(details, R.id.tv_title));
        assertTrue(text(details, R.id.tv_content).startsWith("各项目部"));

        root.findViewById(R.id.f_layout_tenant_box).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tenant 1 is first in the saved list and so is checked; item 1 picks tenant 2.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 1, 1);
        // Advancing the main looper by 500 ms lets delayed work from the pick run. The test then
        // waits for the tenant 2 home: three tiles and no notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Backend.waitFor(() -> box.getChildCount() == 3 && notice.getVisibility() == GONE);
        assertEquals("第二工程局", text(root, R.id.main_home_tenant));
        assertEquals("安全管理", text("safe", R.id.tv_app_title));
        assertEquals(2, UserManager.getInstance().getUser().mTenantId);

        assertNull(click("door"));
        assertEquals("应用未安装,请安装应用后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingApps() throws Exception {
        open(1, 4);
        Intent page = click("demo");
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/web/demo/index.html", page.getStringExtra("url"));
        assertEquals(base + "/web/demo/sso", page.getStringExtra("ssoUrl"));

        assertNull(click("meet"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/download/meet.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // Index 0 is oa, so after its removal a click on the oa tile is refused with a toast.
        server.data.getJSONArray("apps").remove(0);
        assertNull(click("oa"));
        assertEquals("应用不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsErrorMark() throws Exception {
        // The latch holds the bundle request so the progress bar can be seen. The route then
        // answers 404, or does so after 5 seconds if the latch is never released.
        CountDownLatch slow = new CountDownLatch(1);
        server.route("GET /app/bundle", req -> {
            slow.await(5, TimeUnit.SECONDS);
            return StubServer.Reply.error(404, "bundle_not_found", "");
        });
        open(1, 4);
        View task = box.findViewWithTag("task");
        assertEquals(VISIBLE, task.findViewById(R.id.prg).getVisibility());
        slow.countDown();
        Backend.waitFor(() -> task.findViewById(R.id.iv_err).getVisibility() == VISIBLE);
        assertEquals(GONE, task.findViewById(R.id.prg).getVisibility());
        // A failed download leaves an empty installed version beside the server version in
        // brackets, and no local version for task.
        assertEquals("ver:  (1.3)", text("task", R.id.tv_version));
        assertNull(CommonUtils.getVersionName("task"));
    }

    @Test
    public void offlineShowsCachedApps() throws Exception {
        open(1, 4);
        // With the server stopped, a MainActivity built without an intent still shows four tiles
        // from what the first open saved.
        server.stop();
        box = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.l_layout_app_box);
        Backend.waitFor(() -> box.getChildCount() == 4);
        assertEquals("协同办公", text("oa", R.id.tv_app_title));
    }

    @Test
    public void noTenant() throws Exception {
        // Tenant 0 means none is selected: no tiles appear, even after a refresh, and the label
        // asks the user to pick one.
        View root = open(0, 0);
        pull();
        assertEquals("当前没有租户,点击选取", text(root, R.id.main_home_tenant));
        assertEquals(0, box.getChildCount());
    }
}
