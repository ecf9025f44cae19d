// Stand-in for the web apps' own servers: pages, SSO and a JSON API.
package com.dravibex.iwop.server;

import com.dravibex.iwop.server.StubServer.Reply;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class PageRoutes {
    static void register(StubServer s) {
        s.sessionRoute("GET /web/demo/index.html", page("演示应用"));
        s.sessionRoute("GET /web/report/index.html", page("报表"));
        s.sessionRoute("GET /web/demo/sso", req -> Reply.json(new JSONObject().put("user", req.session.user.optString("account")))
                .header("Set-Cookie", "DEMOSSO=" + req.session.user.optString("account") + "; Path=/"));
        StubServer.Route echo = req -> Reply.json(new JSONObject().put("method", req.method).put("query", new JSONObject(req.query))
                .put("body", new String(req.body, StandardCharsets.UTF_8)).put("user", req.session.user.optString("account")));
        s.sessionRoute("GET /web/api/echo", echo);
        s.sessionRoute("POST /web/api/echo", echo);
    }

    private static StubServer.Route page(String title) {
        return req -> Reply.of(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body>"
                + req.session.user.optString("name") + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
