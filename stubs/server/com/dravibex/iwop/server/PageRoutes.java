// Stand-in for the web apps' own servers (pages, SSO, JSON API) and the app-list and tenant-switch endpoints they need.
package com.dravibex.iwop.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class PageRoutes {
    static void register(StubServer s) {
        s.route("GET /apps", req -> {
            if (req.session == null) return StubServer.Reply.error(401, "session_invalid", "会话已失效");
            JSONArray all = s.data.getJSONArray("apps"), list = new JSONArray();
            String host = "http://127.0.0.1:" + s.getPort();
            for (int i = 0; i < all.length(); i++) {
                JSONObject app = new JSONObject(all.getJSONObject(i).toString());
                if (app.optLong("tenantId") != req.session.tenantId) continue;
                for (String key : new String[]{"url", "ssoUrl", "requestRoot"}) {
                    if (app.optString(key).startsWith("/")) app.put(key, host + app.optString(key));
                }
                list.put(app);
            }
            return StubServer.Reply.json(new JSONObject().put("data", list));
        });
        s.route("POST /tenant/switch", req -> {
            long id = req.json().optLong("tenantId");
            if (req.session == null) return StubServer.Reply.error(401, "session_invalid", "会话已失效");
            JSONArray ids = req.session.user.getJSONArray("tenantIds");
            for (int i = 0; i < ids.length(); i++) {
                if (ids.getLong(i) == id) {
                    req.session.tenantId = id;
                    return StubServer.Reply.json(new JSONObject().put("tenantId", id));
                }
            }
            return StubServer.Reply.error(403, "tenant_denied", "无权访问该租户");
        });
        s.route("GET /web/demo/index.html", page("演示应用"));
        s.route("GET /web/report/index.html", page("报表"));
        s.route("GET /web/demo/sso", req -> req.session == null ? StubServer.Reply.error(401, "session_invalid", "会话已失效")
                : StubServer.Reply.json(new JSONObject().put("user", req.session.user.optString("account")))
                .header("Set-Cookie", "DEMOSSO=" + req.session.user.optString("account") + "; Path=/"));
        StubServer.Route echo = req -> req.session == null ? StubServer.Reply.error(401, "session_invalid", "会话已失效")
                : StubServer.Reply.json(new JSONObject().put("method", req.method).put("query", new JSONObject(req.query))
                .put("body", new String(req.body, StandardCharsets.UTF_8)).put("user", req.session.user.optString("account")));
        s.route("GET /web/api/echo", echo);
        s.route("POST /web/api/echo", echo);
    }

    private static StubServer.Route page(String title) {
        return req -> req.session == null ? StubServer.Reply.error(401, "session_invalid", "会话已失效")
                : StubServer.Reply.of(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body>"
                + req.session.user.optString("name") + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
