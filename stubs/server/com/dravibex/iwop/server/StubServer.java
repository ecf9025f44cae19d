// Stand-in for the app's own backend, which can't be had here: a small JDK HttpServer on 127.0.0.1
// working on the data file stubs/server/data.json (users, tenants, apps, notices, notifications, files).
package com.dravibex.iwop.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    public static final String COOKIE = "IWOPSESSION";

    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    public static class Session {
        public JSONObject user;
        public long tenantId;
    }

    public static class Req {
        public String method, path;
        public Map<String, String> query = new HashMap<>();
        public byte[] body;
        public Session session;

        public JSONObject json() throws JSONException {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    public static class Reply {
        int status;
        String type;
        byte[] body;
        Map<String, String> headers = new HashMap<>();

        public static Reply of(int status, String type, byte[] body) {
            Reply reply = new Reply();
            reply.status = status;
            reply.type = type;
            reply.body = body;
            return reply;
        }

        public static Reply json(Object json) {
            return of(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int status, String code, String description) throws JSONException {
            Reply reply = json(new JSONObject().put("error", code).put("error_description", description));
            reply.status = status;
            return reply;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public final JSONObject data;
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final HttpServer mServer;

    public StubServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        sessionRoute("GET /session", req -> Reply.json(new JSONObject()
                .put("user", req.session.user.optString("account")).put("tenantId", req.session.tenantId)));
        LoginRoutes.register(this);
        NotifyRoutes.register(this);
        HomeRoutes.register(this);
        FileRoutes.register(this);
        PageRoutes.register(this);
    }

    public void route(String methodAndPath, Route route) {
        mRoutes.put(methodAndPath, route);
    }

    // A route that needs a session; without one it answers 401.
    void sessionRoute(String methodAndPath, Route route) {
        route(methodAndPath, req -> req.session == null ? Reply.error(401, "session_invalid", "会话已失效") : route.handle(req));
    }

    public StubServer start() {
        mServer.start();
        log("listening on 127.0.0.1:" + getPort());
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    // Opens a session for the user with this account; the reply's Set-Cookie carries its id.
    public String createSession(String account) throws JSONException {
        Session session = new Session();
        session.user = findUser(account);
        session.tenantId = session.user.optLong("lastTenantId");
        String id = UUID.randomUUID().toString();
        mSessions.put(id, session);
        return COOKIE + "=" + id + "; Path=/; HttpOnly";
    }

    public void dropSessions() {
        mSessions.clear();
    }

    public JSONObject findUser(String account) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("account").equals(account)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) {
        try {
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    req.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            req.body = readAll(exchange.getRequestBody());
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";\\s*")) {
                    if (part.startsWith(COOKIE + "=")) {
                        req.session = mSessions.get(part.substring(COOKIE.length() + 1));
                    }
                }
            }
            Route route = mRoutes.get(req.method + " " + req.path);
            Reply reply = route == null ? Reply.error(404, "not_found", "无此接口:" + req.path) : route.handle(req);
            log(req.method + " " + req.path + " -> " + reply.status);
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            log("error: " + e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, new File("stubs/server/data.json")).start();
    }
}
