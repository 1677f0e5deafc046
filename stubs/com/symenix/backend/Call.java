// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One HTTP exchange: decoded path segments, query, body and the reply writers. */
final class Call {
    final HttpExchange ex;
    final String method;
    final List<String> segs = new ArrayList<String>();
    final Map<String, String> query = new HashMap<String, String>();
    final byte[] body;

    Call(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        String raw = ex.getRequestURI().getRawPath();
        for (String s : raw.split("/")) {
            String d = decode(s, true).trim();
            if (!d.isEmpty()) {
                segs.add(d);
            }
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq), false).toLowerCase(), eq < 0 ? "" : decode(pair.substring(eq + 1), false));
            }
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        body = out.toByteArray();
    }

    /** In a path '+' is literal; in a query it is a space (form encoding). */
    private static String decode(String s, boolean path) {
        try {
            return URLDecoder.decode(path ? s.replace("+", "%2B") : s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Path segment i (0 is the service prefix), or "" when absent. */
    String seg(int i) {
        return i < segs.size() ? segs.get(i) : "";
    }

    boolean is(int i, String name) {
        return seg(i).equalsIgnoreCase(name);
    }

    int intSeg(int i, int def) {
        try {
            return Integer.parseInt(seg(i));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Scheme and authority the client used, so every URL we hand out follows the port. */
    String base() {
        String host = header("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8).trim();
    }

    /** The body as JSON whatever the Content-Type says (Volley labels JSON as form data); null when empty. */
    JsonElement json() {
        String t = text();
        if (t.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(t);
        } catch (JsonParseException e) {
            throw ApiError.badRequest(12, "The request body is not valid JSON.");
        }
    }

    JsonObject jsonObject() {
        JsonElement e = json();
        if (e == null || !e.isJsonObject()) {
            throw ApiError.badRequest(12, "A JSON object body is required.");
        }
        return e.getAsJsonObject();
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    /** JSON reply; {{base}} in data files becomes this server's address as the client sees it. */
    void json(int status, JsonElement o) throws IOException {
        String s = BackendServer.GSON.toJson(o).replace("{{base}}", base());
        send(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    void ok(JsonElement o) throws IOException {
        json(200, o);
    }

    void html(String page) throws IOException {
        send(200, "text/html; charset=utf-8", page.replace("{{base}}", base()).getBytes(StandardCharsets.UTF_8));
    }
}
