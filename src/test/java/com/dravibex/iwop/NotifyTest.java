/*
 * Robolectric tests of notification features against the stub server. login starts the server and
 * plants a session cookie for the test user. The tests then drive the list screen's paging,
 * article clicks, mark-all-read, refresh and offline reopen, and the presenter's empty and failure
 * callbacks. They also cover the group screen, the main screen's unread dot and the push handlers
 * for clicks, custom messages, tags and alias. next checks started activities one by one in click
 * order, and stop shuts the server after each test, all of which call login.
 */
package com.dravibex.iwop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.dravibex.iwop.activity.*;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.handler.LogCreator;
import com.dravibex.iwop.handler.UmengPushHandler;
import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.presenter.NotifyPresenter;
import com.dravibex.iwop.server.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.*;

import okhttp3.*;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private final ApplicationIWOP mApp = (ApplicationIWOP) RuntimeEnvironment.getApplication();
    private StubServer mServer;

    private void login() throws Exception {
        mServer = Backend.start();
        // Hands the session's Set-Cookie header to RetrofitManager for the app's base URL; it
        // follows Backend.start so that URL is read after the settings point at the server.
        RetrofitManager.getInstance().syncCookieToHttpUtils(HttpUrl.get(mApp.getUrlBean().baseURL_SERPARATOR),
                Headers.of("Set-Cookie", mServer.createSession("zhangsan")));
    }

    @After
    public void stop() {
        mServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> screen) {
        // Each call consumes one started activity, so the asserts must follow the order of the
        // clicks that started them.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(RecyclerView rv, int i) {
        // Lays the list out at 480x4000 so rows exist as children; i is a child index among
        // laid-out rows, not an adapter position.
        rv.layout(0, 0, 480, 4000);
        return rv.getChildAt(i);
    }

    private NotifyListActivity openList(int group) {
        return Robolectric.buildActivity(NotifyListActivity.class,
                new Intent(mApp, NotifyListActivity.class).putExtra("group", group)).setup().get();
    }

    private static List<NotifyBean> rows(NotifyListActivity a) {
        return getField(a, "mNotifyList");
    }

    private static long unread(NotifyListActivity a) {
        // A row counts as unread when mState is not 0.
        return rows(a).stream().filter(b -> b.mState != 0).count();
    }

    @Test
    public void notifyList() throws Exception {
        login();
        NotifyListActivity a = openList(1);
        SmartRefreshLayout layout = a.findViewById(R.id.refresh_layout);
        OnLoadmoreListener more = getField(layout, "mLoadmoreListener");
        // Paging sequence: the first page gives 10 rows, one load-more brings the total to 12, and
        // a second load-more must set mNoMore.
        Backend.waitFor(() -> rows(a).size() == 10);
        more.onLoadmore(layout);
        Backend.waitFor(() -> rows(a).size() == 12);
        more.onLoadmore(layout);
        Backend.waitFor(() -> getField(layout, "mNoMore"));

        ViewGroup articles = row(a.findViewById(R.id.rv_simple), 0).findViewById(R.id.ll_articles);
        // In the first row, article 0 must open PageActivity with its url, and article 1 must open
        // NoticeDetailsActivity with its title.
        articles.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1/notice/15", next(PageActivity.class).getStringExtra("url"));
        articles.getChildAt(1).performClick();
        assertEquals("升级说明", next(NoticeDetailsActivity.class).getStringExtra("title"));

        ((ViewGroup) a.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        // The click on the title bar's third child just above must mark every row read, and the
        // refresh that follows must keep them read.
        assertEquals(0, unread(a));
        ((SwipeRefreshLayout.OnRefreshListener) getField(layout, "mListener")).onRefresh();
        Backend.waitFor(() -> rows(a).size() == 10);
        assertEquals(0, unread(a));

        // With the server stopped, a new list for group 1 must still show rows, first id 15, all
        // read.
        mServer.stop();
        NotifyListActivity cached = openList(1);
        assertEquals("15", rows(cached).get(0).mMsgId);
        assertEquals(0, unread(cached));
    }

    @Test
    public void emptyPageAndFailures() throws Exception {
        login();
        // Group 99 covers the empty case; loading more on it must not break the screen.
        SmartRefreshLayout layout = openList(99).findViewById(R.id.refresh_layout);
        ((OnLoadmoreListener) getField(layout, "mLoadmoreListener")).onLoadmore(layout);
        List<String> calls = new ArrayList<>();
        // The proxy records each ViewCallback call as the method name plus Arrays.toString(args);
        // a call without arguments has null args and prints as e.g. onFinishRefreshnull.
        NotifyPresenter p = NotifyPresenter.create(mApp, (NotifyPresenter.ViewCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{NotifyPresenter.ViewCallback.class},
                (o, m, args) -> calls.add(m.getName() + Arrays.toString(args))));
        p.loadMoreNotifyList(99, null, "5");
        Backend.waitFor(() -> calls.size() == 1);
        // Load-more on the empty group must report an empty list with true.
        assertEquals("onLoadMoreNotifyList[[], true]", calls.remove(0));
        // With the server down, refresh and load-more must each report once, as onFinishRefresh
        // with no arguments and as null with false; containsAll accepts either order.
        mServer.stop();
        p.getNotifyList(1, null);
        p.loadMoreNotifyList(1, null, "5");
        Backend.waitFor(() -> calls.size() == 2);
        assertTrue(calls.containsAll(Arrays.asList("onFinishRefreshnull", "onLoadMoreNotifyList[null, false]")));
    }

    @Test
    public void groupsScreen() throws Exception {
        login();
        RecyclerView rv = Robolectric.buildActivity(NotifyGroupActivity.class).setup().get()
                .findViewById(R.id.rv_simple);
        // Two groups are expected; row 0 must show the system group's unread count and open the
        // list for group 1.
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        TextView first = (TextView) row(rv, 0);
        assertEquals("系统通知（10条未读）", first.getText().toString());
        first.performClick();
        assertEquals(1, next(NotifyListActivity.class).getIntExtra("group", -1));
    }

    @Test
    public void mainScreenDot() throws Exception {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View dot = main.get().findViewById(R.id.v_notify_dot);
        // A notification message with empty custom data must post exactly one system notification
        // and show the dot.
        PushAgent.getInstance(mApp).getMessageHandler().dealWithNotificationMessage(mApp, msg(""));
        assertEquals(1, shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.get().findViewById(R.id.f_layout_notify).performClick();
        next(NotifyGroupActivity.class);
        // After opening group 1's list, pausing and resuming the main screen must hide the dot.
        openList(1);
        main.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    private static UMessage msg(String custom) {
        UMessage msg = new UMessage();
        msg.custom = custom;
        return msg;
    }

    @Test
    public void pushPaths() throws Exception {
        login();
        PushAgent agent = PushAgent.getInstance(mApp);
        // A click with JSON custom data must open PageActivity with its url and tenantId, while
        // text that is not JSON must start nothing.
        agent.getNotificationClickHandler().dealWithCustomAction(mApp,
                msg("{\"group\":1,\"msgId\":\"9\",\"url\":\"u9\",\"tenantId\":1}"));
        Intent page = next(PageActivity.class);
        assertEquals("u9", page.getStringExtra("url"));
        assertEquals(1, page.getIntExtra("tenantId", 0));
        agent.getNotificationClickHandler().dealWithCustomAction(mApp, msg("not json"));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // A pending log is saved first; together the type 2 message and the non-JSON message must
        // add exactly one posted log group.
        LogCreator.log("pending").save();
        int before = mApp.getSLSClient().getPostedLogGroups().size();
        agent.getMessageHandler().dealWithCustomMessage(mApp, msg("{\"type\":2}"));
        agent.getMessageHandler().dealWithCustomMessage(mApp, msg("not json"));
        idle();
        assertEquals(before + 1, mApp.getSLSClient().getPostedLogGroups().size());

        // With the group screen open, a type 1 message must show a dialog whose positive button
        // leads to LoginActivity.
        Robolectric.buildActivity(NotifyGroupActivity.class).setup();
        agent.getMessageHandler().dealWithCustomMessage(mApp, msg("{\"type\":1}"));
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        next(LoginActivity.class);

        UmengPushHandler push = UmengPushHandler.init(mApp);
        // After tenant-9 and dept-1 are added, updateTenantTag must replace tenant tags with
        // tenant-1 and tenant-2 and keep dept-1.
        push.addTags((b, r) -> { }, "tenant-9", "dept-1");
        mApp.updateTenantTag(new String[]{"tenant-1", "tenant-2"});
        List<String> tags = new ArrayList<>();
        agent.getTagManager().getTags((b, list) -> tags.addAll(list));
        assertTrue(tags.containsAll(Arrays.asList("dept-1", "tenant-1", "tenant-2")) && !tags.contains("tenant-9"));
        // Removing tenant tags must leave exactly dept-1.
        push.removeTenantTags();
        tags.clear();
        agent.getTagManager().getTags((b, list) -> tags.addAll(list));
        assertEquals(Arrays.asList("dept-1"), tags);
        // setAlias must set the push agent's alias to the same name.
        push.setAlias("zhangsan");
        assertEquals("zhangsan", agent.getAlias());
    }
}
