// Stand-in for the app's own backend, home screen part: the session tenant's apps (PNG icons and module
// bundle zips made in code), its notice and app launch data.
package com.dravibex.iwop.server;

import com.dravibex.iwop.server.StubServer.Reply;
import com.dravibex.iwop.server.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class HomeRoutes {
    static void register(StubServer s) {
        s.sessionRoute("GET /apps", req -> {
            JSONArray list = new JSONArray(), apps = s.data.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.getLong("tenantId") != req.session.tenantId) continue;
                String id = app.getString("id"), mode = app.getString("runMode");
                list.put(new JSONObject().put("id", id).put("name", app.get("name")).put("runMode", mode)
                        .put("icon", "/app/icon?id=" + id).put("version", app.optString("version"))
                        .put("url", abs(s, app.getString("url"))).put("ssoUrl", abs(s, app.optString("ssoUrl")))
                        .put("requestRoot", abs(s, app.optString("requestRoot")))
                        .put("packageUrl", abs(s, mode.equals("module") ? "/app/bundle?id=" + id : app.optString("packageUrl"))));
            }
            return Reply.json(new JSONObject().put("data", list));
        });
        s.sessionRoute("GET /app/icon", req -> {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, req.query.get("id").hashCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Reply.of(200, "image/png", out.toByteArray());
        });
        s.route("GET /app/bundle", req -> {
            JSONObject app = find(s, req), files = app == null ? null : app.optJSONObject("bundle");
            if (files == null) return Reply.error(404, "bundle_not_found", "安装包不存在");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                    String name = it.next();
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
                }
            }
            return Reply.of(200, "application/zip", out.toByteArray());
        });
        s.route("GET /app/auth", req -> {
            JSONObject app = find(s, req);
            if (app == null) return Reply.error(404, "app_not_found", "应用不存在或已下架");
            JSONObject user = req.session.user;
            return Reply.json(new JSONObject().put("url", abs(s, app.getString("url"))).put("fields", new JSONObject()
                    .put("account", user.get("account")).put("name", user.get("name")).put("tenantId", req.session.tenantId)));
        });
        s.sessionRoute("GET /notice", req -> {
            JSONObject notice = s.data.getJSONObject("notices").optJSONObject(String.valueOf(req.session.tenantId));
            return Reply.json(notice == null ? new JSONObject() : notice);
        });
    }

    private static String abs(StubServer s, String path) {
        return path.startsWith("/") ? "http://127.0.0.1:" + s.getPort() + path : path;
    }

    private static JSONObject find(StubServer s, Req req) throws Exception {
        JSONArray apps = s.data.getJSONArray("apps");
        for (int i = 0; req.session != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("id").equals(req.query.get("id")) && app.getLong("tenantId") == req.session.tenantId) return app;
        }
        return null;
    }
}
