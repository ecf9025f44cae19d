// Stand-in for the backend's file service: multipart upload kept in memory (listed in data "files"),
// each stored file served at GET /files/<key>/<name>, plus a bundle zip made here at /files/bundle/itask.zip.
package com.dravibex.iwop.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class FileRoutes {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    static void register(StubServer s) throws Exception {
        JSONArray files = new JSONArray();
        s.data.put("files", files);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>itask</body></html>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("var task = 1;".getBytes(StandardCharsets.UTF_8));
        }
        s.route("GET /files/bundle/itask.zip", req -> StubServer.Reply.of(200, "application/zip", zip.toByteArray()));
        s.sessionRoute("POST /file/upload", req -> {
            // multipart/form-data: the body starts with the boundary line; bytes kept 1:1 as ISO-8859-1
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            String boundary = body.substring(0, body.indexOf("\r\n"));
            JSONObject form = new JSONObject();
            JSONArray saved = new JSONArray();
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(part);
                if (head < 0 || !m.find()) continue;
                String content = part.substring(head + 4, part.length() - 2);
                if (m.group(3) == null) {
                    form.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String key = UUID.randomUUID().toString().replace("-", "");
                String url = "files/" + key + "/" + m.group(3);
                s.route("GET /" + url, r -> StubServer.Reply.of(200, "application/octet-stream", bytes));
                saved.put(new JSONObject().put("key", key).put("name", m.group(3)).put("size", bytes.length).put("url", url));
            }
            JSONObject reply = new JSONObject().put("files", saved).put("form", form).put("user", req.session.user.optString("account"));
            files.put(reply);
            StubServer.log("stored " + saved);
            return StubServer.Reply.json(reply);
        });
    }
}
