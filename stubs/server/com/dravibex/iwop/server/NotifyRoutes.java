// Stand-in for the app backend's notification endpoints: groups with unread counts, pages by last id, read marks.
package com.dravibex.iwop.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NotifyRoutes {
    private static final int PAGE_SIZE = 10;

    static void register(StubServer s) throws JSONException {
        JSONArray groups = s.data.getJSONObject("notifications").getJSONArray("groups");
        JSONArray list = s.data.getJSONObject("notifications").getJSONArray("list");
        s.sessionRoute("GET /notify/groups", req -> {
            JSONArray reply = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (group.getLong("tenantId") != req.session.tenantId) continue;
                int unread = 0;
                for (JSONObject n : rows(list, req.session.tenantId, group.getInt("id"))) {
                    if (n.getInt("state") != 0) unread++;
                }
                reply.put(new JSONObject(group.toString()).put("unreadCount", unread));
            }
            return StubServer.Reply.json(new JSONObject().put("groups", reply));
        });
        s.sessionRoute("GET /notify/list", req -> {
            int groupId = Integer.parseInt(req.query.get("group"));
            long lastId = req.query.containsKey("lastId") ? Long.parseLong(req.query.get("lastId")) : Long.MAX_VALUE;
            String groupName = "";
            for (int i = 0; i < groups.length(); i++) {
                if (groups.getJSONObject(i).getInt("id") == groupId) groupName = groups.getJSONObject(i).getString("name");
            }
            List<JSONObject> rows = rows(list, req.session.tenantId, groupId);
            rows.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
            JSONArray page = new JSONArray();
            for (JSONObject n : rows) {
                if (n.getLong("id") < lastId && page.length() < PAGE_SIZE) {
                    page.put(new JSONObject(n.toString()).put("groupName", groupName));
                }
            }
            return StubServer.Reply.json(new JSONObject().put("list", page));
        });
        s.sessionRoute("POST /notify/read", req -> markRead(list, req, false));
        s.sessionRoute("POST /notify/readAll", req -> markRead(list, req, true));
    }

    private static List<JSONObject> rows(JSONArray list, long tenantId, int groupId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            if (n.getLong("tenantId") == tenantId && n.getInt("group") == groupId) rows.add(n);
        }
        return rows;
    }

    // Marks the message read, or with upTo every message of the group up to that id.
    private static StubServer.Reply markRead(JSONArray list, StubServer.Req req, boolean upTo) throws JSONException {
        JSONObject body = req.json();
        long msgId = body.getLong("msgId");
        for (JSONObject n : rows(list, req.session.tenantId, body.getInt("group"))) {
            if (upTo ? n.getLong("id") <= msgId : n.getLong("id") == msgId) n.put("state", 0);
        }
        return StubServer.Reply.json(new JSONObject());
    }
}
