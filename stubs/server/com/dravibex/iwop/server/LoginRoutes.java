// Stand-in for the backend's login and tenant endpoints, checked against data.json; one-time tickets give session cookies.
package com.dravibex.iwop.server;

import com.dravibex.iwop.server.StubServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class LoginRoutes {
    private final StubServer s;
    private final Map<String, String> mSmsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mTickets = new ConcurrentHashMap<>();

    private LoginRoutes(StubServer server) {
        s = server;
    }

    static void register(StubServer s) {
        LoginRoutes r = new LoginRoutes(s);
        s.route("POST /sms/code", req -> {
            String phone = req.json().optString("phone");
            if (r.userBy("phone", phone) == null) {
                return Reply.error(400, "user_not_found", "该手机号未注册");
            }
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            r.mSmsCodes.put(phone, code);
            StubServer.log("SMS code for " + phone + ": " + code);
            return Reply.json(new JSONObject());
        });
        s.route("POST /login", req -> {
            JSONObject b = req.json();
            String name = b.optString("username"), secret = b.optString("password");
            if (b.has("bindId")) {
                return r.login(b, r.userBy("bindId", b.optString("bindId")), 400, "no_binding_info", "绑定信息已失效,请重新登录");
            }
            if (b.optInt("type") == 2) {
                return r.login(b, r.mSmsCodes.remove(name, secret) ? r.userBy("phone", name) : null, 400, "invalid_code", "验证码错误");
            }
            JSONObject user = s.findUser(name);
            return r.login(b, user != null && user.optString("password").equals(secret) ? user : null, 400, "invalid_grant", "用户名或密码错误");
        });
        s.route("POST /login/sso", req -> {
            JSONObject b = req.json();
            return r.login(b, s.findUser(s.data.getJSONObject("ssoTickets").optString(b.optString("username"))), 401, "invalid_ticket", "票据无效");
        });
        s.route("POST /login/wx", req -> r.byCode(req.json(), "wxCodes", "password", "wxUnionId"));
        s.route("POST /login/crssg", req -> r.byCode(req.json(), "crssgCodes", "username", "crssgId"));
        s.route("POST /login/wx/auth", req -> {
            JSONObject b = req.json();
            return r.login(b, r.userBy("wxUnionId", new JSONObject(b.optString("wxData")).optString("unionid")), 438, "not_bound", "账号未绑定");
        });
        s.route("GET /auth/crssg/url", req -> Reply.of(200, "text/plain; charset=utf-8", s.data.getString("crssgAuthUrl").getBytes(StandardCharsets.UTF_8)));
        s.route("GET /ticket", req -> {
            String account = r.mTickets.remove(req.query.getOrDefault("ticket", ""));
            return account == null ? Reply.error(401, "invalid_ticket", "票据无效")
                    : Reply.json(new JSONObject()).header("Set-Cookie", s.createSession(account));
        });
        s.sessionRoute("GET /tenants", req -> {
            JSONArray ids = req.session.user.getJSONArray("tenantIds"), list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                list.put(r.tenant(req.session.user, ids.getLong(i)));
            }
            return Reply.json(new JSONObject().put("data", list));
        });
        s.sessionRoute("POST /tenant/switch", req -> {
            long id = req.json().optLong("tenantId");
            if (r.tenant(req.session.user, id) == null) {
                return Reply.error(403, "tenant_forbidden", "无权访问该租户");
            }
            req.session.tenantId = id;
            return Reply.json(new JSONObject());
        });
    }

    // A code from the outside provider names an identity; 438 when no user is bound to it.
    private Reply byCode(JSONObject b, String codes, String codeField, String idField) throws Exception {
        String id = s.data.getJSONObject(codes).optString(b.optString(codeField), null);
        if (id == null) {
            return Reply.error(400, "invalid_code", "授权码无效");
        }
        return login(b, userBy(idField, id), 438, "not_bound", "账号未绑定");
    }

    private Reply login(JSONObject b, JSONObject user, int status, String code, String desc) throws Exception {
        if (user == null) {
            return Reply.error(status, code, desc);
        }
        String ticket = UUID.randomUUID().toString();
        mTickets.put(ticket, user.getString("account"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(b.getString("key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(b.getString("iv").getBytes(StandardCharsets.UTF_8)));
        String secures = new JSONObject().put("bindId", user.getString("bindId")).put("ticket", ticket).toString();
        return Reply.json(new JSONObject()
                .put("user", new JSONObject().put("name", user.optString("name")).put("phone", user.optString("phone")))
                .put("secures", Base64.getEncoder().encodeToString(cipher.doFinal(secures.getBytes(StandardCharsets.UTF_8)))));
    }

    private JSONObject userBy(String field, String value) {
        JSONArray users = s.data.optJSONArray("users");
        for (int i = 0; i < users.length() && !value.isEmpty(); i++) {
            if (value.equals(users.optJSONObject(i).optString(field))) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject tenant(JSONObject user, long id) {
        JSONArray ids = user.optJSONArray("tenantIds"), all = s.data.optJSONArray("tenants");
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; ids.optLong(i) == id && j < all.length(); j++) {
                if (all.optJSONObject(j).optLong("id") == id) {
                    return all.optJSONObject(j);
                }
            }
        }
        return null;
    }
}
