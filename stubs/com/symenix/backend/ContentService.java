// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Config, app version, feeds, reward listing, ads, model items, assets, files, Instagram and live-stream stand-ins. */
final class ContentService {
    private final File dataDir;
    private final Store store;
    private final AccountService accounts;
    private final StatsService stats;
    private final JsonObject config, versions, feeds, rewards, ads, assets;
    private final Map<String, Set<String>> instagramTokens = new HashMap<String, Set<String>>();
    private final Map<String, JsonObject> streamSessions = new HashMap<String, JsonObject>();

    ContentService(File dataDir, Store store, AccountService accounts, StatsService stats) {
        this.dataDir = dataDir;
        this.store = store;
        this.accounts = accounts;
        this.stats = stats;
        config = Json.load(dataDir, "config.json");
        versions = Json.load(dataDir, "appversion.json");
        feeds = Json.load(dataDir, "feeds.json");
        rewards = Json.load(dataDir, "rewards.json");
        ads = Json.load(dataDir, "ads.json");
        assets = Json.load(dataDir, "assets.json");
    }

    /** /config/configex/{channel}/{destination}: the runtime server config, tagged with the channel. */
    void config(Call c) throws IOException {
        if (!c.is(1, "configex") || c.seg(3).isEmpty()) {
            throw ApiError.notFound(12, "Use /configex/{channel}/{destination}.");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.arr(config, "items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("channelId", c.intSeg(2, 0));
            items.add(item);
        }
        c.ok(Json.ok(items));
    }

    /** /appinfo/appVersion/{channelId}?platform=android: the published versions for that platform. */
    void appVersion(Call c) throws IOException {
        if (!c.is(1, "appVersion") || c.intSeg(2, -1) < 0) {
            throw ApiError.notFound(12, "Use /appVersion/{numeric channelId}?platform=android.");
        }
        String platform = c.query.get("platform");
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.arr(versions, "versions")) {
            if (platform == null || platform.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "platform"))) {
                list.add(e);
            }
        }
        c.ok(Json.page(list, 1, 0));
    }

    /** /feed/feed/{name}/{targets}/{page}/{size}[?category=], /feed/changecount/{name}/{yyyyMMddHHmmss}/{targets}, /feed/getfeed. */
    void feed(Call c) throws IOException {
        accounts.user(c);
        if (c.is(2, "rewards") && c.is(1, "feed")) {
            rewardList(c);
        } else if (c.is(2, "ads")) {
            ads(c);
        } else if (c.is(1, "feed")) {
            JsonArray items = visible(feedItems(c.seg(2)), c.seg(3), c.query.get("category"));
            c.ok(Json.page(items, c.intSeg(4, 1), c.intSeg(5, 20)));
        } else if (c.is(1, "changecount")) {
            c.ok(Json.count(changed(visible(feedItems(c.seg(2)), c.seg(4), null), Json.stamp(c.seg(3)))));
        } else if (c.is(1, "getfeed")) {
            c.ok(Json.page(stats.whereToWatch(), 1, 0));
        } else {
            throw ApiError.notFound(12, "Unknown feed operation " + c.seg(1));
        }
    }

    private JsonArray feedItems(String name) {
        String key = name.toLowerCase(Locale.US);
        String alias = Json.str(Json.obj(feeds, "aliases"), key);
        return Json.arr(Json.obj(feeds, "feeds"), alias != null ? alias : key);
    }

    /** Published now, aimed at one of the targets (untargeted items go everywhere), in the category; newest first. */
    private static JsonArray visible(JsonArray items, String targets, String category) {
        Set<String> wanted = new HashSet<String>();
        if (targets != null && !targets.isEmpty() && !targets.equalsIgnoreCase("all")) {
            for (String t : targets.split(",")) wanted.add(t.trim());
        }
        // One code or, for "My Sports", a comma list; "all_sports" (the All Sports entry of categories.json) is every category.
        Set<String> codes = new HashSet<String>();
        if (category != null) {
            for (String c : category.split(",")) codes.add(c.trim().toLowerCase());
        }
        boolean byCategory = category != null && !category.isEmpty() && !category.equalsIgnoreCase("null") && !codes.contains("all_sports");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            JsonArray ids = Json.arr(o, "targetIDs");
            boolean targeted = wanted.isEmpty() || ids.size() == 0;
            for (JsonElement id : ids) targeted |= wanted.contains(id.getAsString());
            if (targeted && AccountService.live(o) && (!byCategory || codes.contains(String.valueOf(categoryOf(o)).toLowerCase()))) {
                out.add(o);
            }
        }
        Collections.sort(out, (a, b) -> String.valueOf(Json.str(b, "startDate")).compareTo(String.valueOf(Json.str(a, "startDate"))));
        JsonArray arr = new JsonArray();
        for (JsonObject o : out) arr.add(o);
        return arr;
    }

    private static String categoryOf(JsonObject o) {
        JsonElement cat = o.get("category");
        if (cat != null && cat.isJsonObject()) {
            return Json.str(cat.getAsJsonObject(), "id");
        }
        return Json.str(o, "category");
    }

    private static int changed(JsonArray items, Instant since) {
        int n = 0;
        for (JsonElement e : items) {
            Instant m = Json.time(e.getAsJsonObject(), "modifiedDate");
            if (m != null && m.isAfter(since)) n++;
        }
        return n;
    }

    /** /rewardlist/feed/rewards/{targets}/{page}/{size}. */
    void rewardList(Call c) throws IOException {
        accounts.user(c);
        if (!c.is(1, "feed") || !c.is(2, "rewards")) {
            throw ApiError.notFound(12, "Use /feed/rewards/{targets}/{page}/{size}.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : visible(Json.arr(rewards, "rewards"), c.seg(3), null)) {
            list.add(Json.without(e.getAsJsonObject(), "vendorCode", "oncePerUser"));
        }
        c.ok(Json.page(list, c.intSeg(4, 1), c.intSeg(5, 20)));
    }

    /** /ads/feed/ads/{targets}/{page}/{count}, /ads/changecount/ads/{yyyyMMddHHmmss}/{targets}. */
    void ads(Call c) throws IOException {
        accounts.user(c);
        if (c.is(1, "feed") && c.is(2, "ads")) {
            c.ok(Json.page(visible(Json.arr(ads, "ads"), c.seg(3), null), c.intSeg(4, 1), c.intSeg(5, 20)));
        } else if (c.is(1, "changecount") && c.is(2, "ads")) {
            c.ok(Json.count(changed(visible(Json.arr(ads, "ads"), c.seg(4), null), Json.stamp(c.seg(3)))));
        } else {
            throw ApiError.notFound(12, "Unknown ads operation " + c.seg(1));
        }
    }

    /** /adreport/report with a JSON array of AdReport; each historyId is recorded once. */
    void adReport(Call c) throws IOException {
        Store.User u = accounts.user(c);
        if (!c.is(1, "report")) {
            throw ApiError.notFound(12, "Use /report.");
        }
        JsonElement b = c.json();
        if (b == null || !b.isJsonArray()) {
            throw ApiError.badRequest(12, "A JSON array of ad reports is required.");
        }
        int accepted = 0;
        synchronized (store) {
            Set<String> seen = new HashSet<String>();
            for (JsonObject r : store.reports) seen.add(Json.str(r, "historyId"));
            for (JsonElement e : b.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                if (Json.str(r, "historyId") == null || Json.num(r, "modelid", 0) == 0) {
                    throw ApiError.badRequest(12, "Each report needs historyId and modelid.");
                }
                if (seen.add(Json.str(r, "historyId"))) {
                    r.addProperty("userId", u.id);
                    r.addProperty("receivedAt", Json.now());
                    store.reports.add(r);
                    accepted++;
                }
            }
        }
        JsonObject o = Json.ok();
        o.addProperty("objectId", accepted);
        c.ok(o);
    }

    /** /client/data/getitem/{id}, /client/data/feed/maps/{modelDefinitionID}/{page}/{size}, else the categories JSON. */
    void client(Call c) throws IOException {
        if (c.is(1, "data") && c.is(2, "getitem")) {
            accounts.user(c);
            for (JsonArray list : allItems()) {
                for (JsonElement e : list) {
                    if (c.seg(3).equals(Json.str(e.getAsJsonObject(), "id"))) {
                        c.ok(Json.ok(Json.without(e.getAsJsonObject(), "vendorCode", "oncePerUser")));
                        return;
                    }
                }
            }
            throw ApiError.notFound(12, "Item " + c.seg(3) + " does not exist.");
        }
        if (c.is(1, "data") && c.is(2, "feed") && c.is(3, "maps")) {
            accounts.user(c);
            JsonArray out = new JsonArray();
            for (JsonArray list : allItems()) {
                for (JsonElement e : list) {
                    if (c.seg(4).equals(Json.str(e.getAsJsonObject(), "modelDefinitionID"))) out.add(e);
                }
            }
            c.ok(Json.page(out, c.intSeg(5, 1), c.intSeg(6, 100)));
            return;
        }
        file(c, "static");
    }

    private List<JsonArray> allItems() {
        List<JsonArray> all = new ArrayList<JsonArray>();
        for (Map.Entry<String, JsonElement> f : Json.obj(feeds, "feeds").entrySet()) all.add(f.getValue().getAsJsonArray());
        all.add(Json.arr(rewards, "rewards"));
        all.add(Json.arr(ads, "ads"));
        return all;
    }

    /** Any path with an "assets" segment (AssetsManager asks /feed/feed/assets/all/1/500): branded images, optionally one type. */
    void assets(Call c) throws IOException {
        if (c.is(0, "feed")) {
            accounts.user(c);
        }
        int at = 0;
        while (!c.is(at, "assets")) at++;
        String next = c.seg(at + 1).equalsIgnoreCase("all") || c.seg(at + 1).matches("[\\d,]+") ? "" : c.seg(at + 1);
        String type = c.query.containsKey("type") ? c.query.get("type") : c.query.containsKey("typename") ? c.query.get("typename") : next;
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.arr(assets, "assets")) {
            if (type.isEmpty() || type.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "typeName"))) list.add(e);
        }
        JsonObject o = Json.ok(list);
        o.addProperty("totalCount", String.valueOf(list.size()));
        o.addProperty("returnCount", String.valueOf(list.size()));
        c.ok(o);
    }

    /**
     * Files under the data folder: images, static, pages (plus /pages/feed/{id}), audio, video, remoteconfig. Density and
     * thumbnail variants (a_thumb_xhdpi.png) fall back to the plain file (a.png); remote configs match by file name.
     */
    void file(Call c, String dirName) throws IOException {
        if (dirName.equals("pages") && c.is(1, "feed")) {
            article(c);
            return;
        }
        if (dirName.equals("pages") && c.is(1, "game")) {
            stats.gamePage(c);
            return;
        }
        StringBuilder rel = new StringBuilder();
        for (int i = 1; i < c.segs.size(); i++) {
            if (c.seg(i).contains("..")) throw ApiError.badRequest(12, "Invalid path.");
            rel.append(rel.length() == 0 ? "" : "/").append(c.seg(i));
        }
        File dir = new File(dataDir, dirName);
        File f = new File(dir, rel.toString());
        String name = f.getName();
        if (!f.isFile() && dirName.equals("remoteconfig")) {
            f = new File(dir, name);
        }
        if (!f.isFile() && dirName.equals("static") && name.endsWith(".json") && rel.toString().toLowerCase(Locale.US).contains("categor")) {
            f = new File(dir, "categories.json");
        }
        for (String base = name, shorter; !f.isFile() && !(shorter = base.replaceFirst("[_@][^_@.]*(\\.[^.]+)$", "$1")).equals(base); base = shorter) {
            f = new File(new File(dir, rel.toString()).getParentFile(), shorter);
        }
        if (!f.isFile()) {
            throw ApiError.notFound(12, "No such file: /" + dirName + "/" + rel);
        }
        byte[] data = Files.readAllBytes(f.toPath());
        String n = f.getName().toLowerCase(Locale.US);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".json") ? "application/json; charset=utf-8" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        if (type.contains("charset")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{{base}}", c.base()).getBytes(StandardCharsets.UTF_8);
        }
        c.send(200, type, data);
    }

    /** /pages/feed/{id}: the in-app browser's article page for a feed item. */
    private void article(Call c) throws IOException {
        for (JsonArray list : allItems()) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (c.seg(2).equals(Json.str(o, "id"))) {
                    String image = Json.str(Json.obj(o, "displayImage"), "path");
                    c.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                            + "<title>" + esc(Json.str(o, "title")) + "</title></head><body style=\"font-family:sans-serif;margin:16px\">\n<h1>"
                            + esc(Json.str(o, "title")) + "</h1>\n<h3>" + esc(Json.str(o, "subtitle")) + "</h3>\n"
                            + (image == null ? "" : "<img style=\"width:100%\" src=\"{{base}}/images/" + image + "\">\n")
                            + "<p><small>" + esc(Json.str(o, "startDate")) + "</small></p>\n"
                            + (Json.str(o, "detailsHTML") == null ? "" : Json.str(o, "detailsHTML")) + "\n</body></html>\n");
                    return;
                }
            }
        }
        throw ApiError.notFound(12, "Item " + c.seg(2) + " does not exist.");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Instagram stand-in: /instagram/oauth/authorize?client_id&redirect_uri&response_type=token shows a consent page
     * whose link hands back #access_token=...; /instagram/v1/media/{id}/likes?access_token= likes with that token.
     */
    void instagram(Call c) throws IOException {
        if (c.segs.contains("media") && c.seg(c.segs.size() - 1).equalsIgnoreCase("likes")) {
            JsonObject meta = new JsonObject();
            synchronized (instagramTokens) {
                Set<String> likes = instagramTokens.get(c.query.get("access_token"));
                if (likes == null) {
                    meta.addProperty("code", 400);
                    meta.addProperty("error_type", "OAuthParameterException");
                    meta.addProperty("error_message", "The access_token provided is invalid.");
                } else {
                    likes.add(c.seg(c.segs.size() - 2));
                    meta.addProperty("code", 200);
                }
            }
            JsonObject o = new JsonObject();
            o.add("meta", meta);
            c.json(meta.get("code").getAsInt(), o);
            return;
        }
        String client = c.query.get("client_id"), redirect = c.query.get("redirect_uri");
        if (client == null || client.isEmpty() || redirect == null || redirect.isEmpty() || !"token".equals(c.query.get("response_type"))) {
            throw ApiError.badRequest(7, "client_id, redirect_uri and response_type=token are required.");
        }
        String token = client + "." + Store.randomCode(24);
        synchronized (instagramTokens) {
            instagramTokens.put(token, new HashSet<String>());
        }
        String link = redirect + "#access_token=" + token;
        c.html("<!DOCTYPE html>\n<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Authorize</title></head>"
                + "<body style=\"font-family:sans-serif;margin:16px\"><h2>Allow this app to like posts for you?</h2>"
                + "<p>Scope: " + esc(c.query.get("scope")) + "</p><p><a id=\"authorize\" href=\"" + esc(link) + "\">Authorize</a></p></body></html>\n");
    }

    /**
     * Live-stream provider stand-in. POST /livestream/authorize takes the JSON-RPC prepareRemoteAuth request and answers
     * {result:{url}} pointing at /livestream/watch?session=..., or a JSON-RPC error.
     */
    void liveStream(Call c) throws IOException {
        if (c.is(1, "watch")) {
            JsonObject s;
            synchronized (streamSessions) {
                s = streamSessions.get(c.query.get("session"));
            }
            if (s == null) {
                throw ApiError.notFound(12, "Unknown or expired stream session.");
            }
            c.html("<!DOCTYPE html>\n<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Swarm Live</title></head>"
                    + "<body style=\"font-family:sans-serif;margin:16px\"><h2>Swarm Live</h2><p>Offer " + esc(Json.str(s, "offerId")) + " for "
                    + esc(Json.str(s, "email")) + " (" + esc(Json.str(s, "currency")) + ", " + esc(Json.str(s, "locale")) + ")</p>"
                    + "<audio controls src=\"{{base}}/audio/swarm-live.mp3\"></audio></body></html>\n");
            return;
        }
        if (!c.is(1, "authorize")) {
            throw ApiError.notFound(12, "Use /livestream/authorize.");
        }
        JsonObject req = c.jsonObject();
        JsonObject params = Json.obj(req, "params"), customer = Json.obj(params, "customerData");
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", req.get("id"));
        String problem = !"2.0".equals(Json.str(req, "jsonrpc")) ? "jsonrpc must be 2.0"
                : !"prepareRemoteAuth".equals(Json.str(req, "method")) ? "Method not found"
                : isBlank(Json.str(params, "publisherToken")) ? "publisherToken is required"
                : isBlank(Json.str(customer, "email")) ? "customerData.email is required"
                : isBlank(Json.str(Json.obj(params, "flowDescription"), "offerId")) ? "flowDescription.offerId is required" : null;
        if (problem != null) {
            JsonObject err = new JsonObject();
            err.addProperty("code", problem.startsWith("Method") ? -32601 : -32602);
            err.addProperty("message", problem);
            reply.add("error", err);
        } else {
            String session = Store.randomCode(32);
            JsonObject s = customer.deepCopy();
            s.addProperty("offerId", Json.str(Json.obj(params, "flowDescription"), "offerId"));
            synchronized (streamSessions) {
                streamSessions.put(session, s);
            }
            JsonObject result = new JsonObject();
            result.addProperty("url", c.base() + "/livestream/watch?session=" + session);
            reply.add("result", result);
        }
        c.ok(reply);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
