// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend on 127.0.0.1, one prefix per configured service base URL:
 * /feed /config /auth /stats /instagram /rewardlist /rewards /ads /adreport /user /client /appinfo /teamstats,
 * plus the runtime bases handed out by configex (/images /static /pages /audio /video /remoteconfig),
 * /livestream and the assets API (any path with an "assets" segment outside the file folders).
 */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final AccountService accounts;
    private final ContentService content;
    private final StatsService stats;
    private final CollegeStatsService college;

    private BackendServer(int port, File dataDir, File stateFile) throws IOException {
        if (!new File(dataDir, "config.json").isFile()) {
            throw new IOException("No backend data (config.json) in " + dataDir.getAbsolutePath());
        }
        store = new Store(stateFile);
        accounts = new AccountService(store, dataDir);
        stats = new StatsService(dataDir, accounts);
        college = new CollegeStatsService(stats);
        content = new ContentService(dataDir, store, accounts, stats);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port) with in-memory state. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir, null);
    }

    /** As {@link #start(int, File)}, loading and saving accounts, property bags, segments and redemptions in stateFile. */
    public static BackendServer start(int port, File dataDir, File stateFile) throws IOException {
        return new BackendServer(port, dataDir, stateFile);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The ad impression/click reports received on /adreport/report, oldest first (each with userId and receivedAt). */
    public List<JsonObject> reportsReceived() {
        synchronized (store) {
            List<JsonObject> copy = new ArrayList<JsonObject>();
            for (JsonObject r : store.reports) copy.add(r.deepCopy());
            return copy;
        }
    }

    /** The temporary password "mailed" by the last /auth/resetpassword for this email, or null. */
    public String temporaryPassword(String email) {
        synchronized (store) {
            return store.resets.get(email.toLowerCase(Locale.US));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Call c = null;
        try {
            c = new Call(ex);
            route(c);
        } catch (ApiError e) {
            c.json(e.status, Json.fail(e.code, e.getMessage(), e.key));
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            c.json(400, Json.fail(12, "Malformed request: " + e.getMessage(), null));
        } catch (RuntimeException e) {
            if (c == null) throw e;
            c.json(500, Json.fail(1, "Server error: " + e, null));
        }
    }

    private void route(Call c) throws IOException {
        String svc = c.seg(0).toLowerCase(Locale.US);
        switch (svc) {
            case "images": case "static": case "pages": case "audio": case "video": case "remoteconfig":
                content.file(c, svc);
                return;
            default:
                break;
        }
        for (String s : c.segs) {
            if (s.equalsIgnoreCase("assets")) {
                content.assets(c);
                return;
            }
        }
        switch (svc) {
            case "config": content.config(c); break;
            case "appinfo": content.appVersion(c); break;
            case "auth": accounts.auth(c); break;
            case "user": accounts.propertyBag(c); break;
            case "rewards": accounts.rewards(c); break;
            case "rewardlist": content.rewardList(c); break;
            case "feed": content.feed(c); break;
            case "ads": content.ads(c); break;
            case "adreport": content.adReport(c); break;
            case "client": content.client(c); break;
            case "teamstats": stats.teamStats(c); break;
            case "stats": college.college(c); break;
            case "instagram": content.instagram(c); break;
            case "livestream": content.liveStream(c); break;
            default: throw ApiError.notFound(12, "No service at /" + c.seg(0));
        }
    }

    /** Serves until killed: port from -Dbackend.port (8765), data from -Dbackend.data or args[0], state in -Dbackend.state. */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("backend.port", 8765);
        File data = new File(System.getProperty("backend.data", args.length > 0 ? args[0] : "stubs/backend-data"));
        String state = System.getProperty("backend.state");
        BackendServer s = start(port, data, state == null ? null : new File(state));
        System.out.println("Backend serving " + data.getAbsolutePath() + " at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
