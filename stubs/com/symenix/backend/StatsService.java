// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Team stats (/teamstats/stat/get); {@link CollegeStatsService} reuses its games for /stats/api/.... Everything is
 * computed from stats.json as of now: a game's status comes from its start time, only the events that have happened
 * are revealed, and scores, period scores, box scores, standings and season totals are summed from those events.
 */
final class StatsService {
    static final ZoneId EASTERN = ZoneId.of("America/New_York");
    final AccountService accounts;
    final JsonObject data;
    final JsonObject teams, players, metadata;
    final String appTeam;
    private final long length;

    StatsService(File dataDir, AccountService accounts) {
        this.accounts = accounts;
        data = Json.load(dataDir, "stats.json");
        teams = Json.obj(data, "teams");
        players = Json.obj(data, "players");
        metadata = Json.obj(data, "metadata");
        appTeam = Json.str(data, "appTeamId");
        length = Json.num(data, "gameLengthSeconds", 10800);
    }

    /** A game as of now: status and the events that have happened, numbered, with the running score. */
    final class Game {
        final JsonObject src;
        final Instant start;
        final String status, home, away;
        final List<JsonObject> events = new ArrayList<JsonObject>();
        int homeScore, awayScore, period = 1, lastEvt, lastType;
        String clock = "15:00";

        Game(JsonObject src) {
            this.src = src;
            start = Json.time(src, "gameTimeUtc");
            home = Json.str(src, "homeTeamId");
            away = Json.str(src, "awayTeamId");
            long elapsed = Duration.between(start, Instant.now()).getSeconds();
            status = elapsed < -3600 ? "Future" : elapsed < 0 ? "PreGame" : elapsed >= length ? "Final" : "HasStarted";
            int n = 0;
            for (JsonElement e : Json.arr(src, "events")) {
                JsonObject ev = e.getAsJsonObject().deepCopy();
                if (!isFinal() && Json.num(ev, "t", 0) > elapsed) break;
                ev.remove("t");
                ev.addProperty("evt", ++n);
                if (scoring(ev)) {
                    if (home.equals(Json.str(ev, "teamId"))) homeScore += Json.num(ev, "opt1", 1); else awayScore += Json.num(ev, "opt1", 1);
                }
                ev.addProperty("homeScore", homeScore);
                ev.addProperty("awayScore", awayScore);
                events.add(ev);
                period = Json.num(ev, "period", period);
                clock = Json.str(ev, "clock");
                lastEvt = n;
                lastType = Json.num(ev, "etype", 0);
            }
            if (isFinal()) {
                period = Json.arr(data, "periodNames").size();
                clock = "0:00";
            }
        }

        boolean isFinal() {
            return "Final".equals(status);
        }

        boolean started() {
            return isFinal() || "HasStarted".equals(status);
        }

        int score(String team) {
            return team.equals(home) ? homeScore : awayScore;
        }

        /** Sum of one player's (or, with player null, one team's) goals "g", assists "a" or penalty minutes "pim". */
        int sum(String team, String player, String field) {
            int total = 0;
            for (JsonObject ev : events) {
                boolean goal = scoring(ev);
                String who = field.equals("a") ? Json.str(ev, "oplayerId") : Json.str(ev, "playerId");
                if (player != null ? !player.equals(who) : !team.equals(Json.str(ev, "teamId"))) continue;
                if (field.equals("g") && goal) total += Json.num(ev, "opt1", 1);
                if (field.equals("a") && goal && who != null) total++;
                if (field.equals("pim") && Json.num(ev, "etype", 0) == 4) total += Json.num(ev, "opt2", 2);
            }
            return total;
        }
    }

    private static boolean scoring(JsonObject ev) {
        int t = Json.num(ev, "etype", 0);
        return t == 1 || t == 3;
    }

    List<Game> games() {
        List<Game> list = new ArrayList<Game>();
        for (JsonElement e : Json.arr(data, "games")) list.add(new Game(e.getAsJsonObject()));
        list.sort(Comparator.comparing((Game g) -> g.start));
        return list;
    }

    private Game game(String id) {
        for (Game g : games()) {
            if (g.src.get("gameId").getAsString().equals(id)) return g;
        }
        throw ApiError.notFound(12, "Game " + id + " does not exist.");
    }

    /** The live game, else the next one, else the last one played. */
    static Game current(List<Game> all) {
        for (Game g : all) if ("HasStarted".equals(g.status)) return g;
        for (Game g : all) if (!g.started()) return g;
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** POST /teamstats/stat/get with StatDataRequest {req, param, team, sport, data[]}. */
    void teamStats(Call c) throws IOException {
        accounts.user(c);
        if (!c.is(1, "stat") || !c.is(2, "get")) {
            throw ApiError.notFound(12, "Use /stat/get.");
        }
        JsonObject req = c.jsonObject();
        String type = String.valueOf(Json.str(req, "req")), param = Json.str(req, "param");
        JsonArray extra = Json.arr(req, "data");
        boolean live = type.toLowerCase(Locale.US).endsWith("live");
        int after = live && extra.size() > 0 ? Integer.parseInt(extra.get(0).getAsString().trim()) : 0;
        JsonElement out;
        switch (type.toLowerCase(Locale.US)) {
            case "teaminfo": out = teamInfo(); break;
            case "schedule": {
                JsonArray list = new JsonArray();
                for (Game g : games()) list.add(gameBase(g));
                out = list;
                break;
            }
            case "player": {
                JsonArray list = new JsonArray();
                for (JsonElement id : extra.size() > 0 ? extra : single(param)) {
                    if (players.has(id.getAsString())) list.add(playerStats(id.getAsString()));
                }
                out = list;
                break;
            }
            case "boxscore": out = boxScore(game(param), 0); break;
            case "boxscorelive": out = boxScore(game(param), after); break;
            case "playbyplay": case "playbyplaylive": out = playByPlay(game(param), after); break;
            case "standings": out = standingsArray(); break;
            case "metadata": out = metadata; break;
            case "gamematchup": out = matchup(game(param)); break;
            case "gamestate": {
                JsonArray list = new JsonArray();
                Game g = current(games());
                if (g != null) list.add(gameBase(g));
                out = list;
                break;
            }
            default: throw ApiError.badRequest(12, "Unsupported stats request '" + type + "'.");
        }
        JsonObject o = Json.ok(out);
        Game next = null;
        List<Game> all = games();
        for (Game g : all) if (next == null && !g.started()) next = g;
        Game now = current(all);
        o.addProperty("nextGameIn", next == null ? 0 : Math.max(0, Duration.between(Instant.now(), next.start).getSeconds()));
        o.addProperty("refresh", now != null && "HasStarted".equals(now.status) ? 15 : 300);
        o.addProperty("teamId", appTeam);
        c.ok(o);
    }

    private static JsonArray single(String s) {
        JsonArray a = new JsonArray();
        if (s != null && !s.isEmpty()) a.add(s);
        return a;
    }

    private JsonObject gameBase(Game g) {
        JsonObject o = new JsonObject();
        JsonObject home = team(g.home), away = team(g.away);
        o.addProperty("gameId", Json.str(g.src, "gameId"));
        o.addProperty("gameCode", Json.str(g.src, "gameCode"));
        o.addProperty("period", g.period);
        o.addProperty("clock", g.clock);
        o.addProperty("gameType", Json.str(g.src, "gameType"));
        o.addProperty("gameTimeEst", DateTimeFormatter.ofPattern("h:mm a z", Locale.US).withZone(EASTERN).format(g.start));
        o.addProperty("gameStatus", g.status);
        o.addProperty("gameStatusType", "PreGame".equals(g.status) ? "Pregame" : g.status);
        o.addProperty("gameStatusStr", g.isFinal() ? "Final" : g.started() ? periodName(g.period) + " " + g.clock
                : DateTimeFormatter.ofPattern("EEE M/d h:mm a z", Locale.US).withZone(EASTERN).format(g.start));
        o.addProperty("gameTimeUtc", Json.iso(g.start));
        o.addProperty("evtId", g.lastEvt);
        o.addProperty("eventId", Json.str(g.src, "gameId"));
        o.addProperty("eventName", Json.str(away, "teamName") + " at " + Json.str(home, "teamName"));
        o.addProperty("scoreStr", scoreStr(g));
        o.addProperty("ticketMasterId", Json.str(g.src, "ticketMasterId"));
        o.add("broadcasters", Json.arr(g.src, "broadcasters"));
        o.add("homeTeam", gameTeam(g, g.home));
        o.add("awayTeam", gameTeam(g, g.away));
        o.addProperty("arenaName", Json.str(g.src, "arenaName"));
        o.addProperty("arenaCity", Json.str(g.src, "arenaCity"));
        o.addProperty("arenaState", Json.str(g.src, "arenaState"));
        return o;
    }

    private String periodName(int p) {
        JsonArray names = Json.arr(data, "periodNames");
        return p >= 1 && p <= names.size() ? names.get(p - 1).getAsString() : "OT";
    }

    String scoreStr(Game g) {
        if (!g.started() || (!appTeam.equals(g.home) && !appTeam.equals(g.away))) return "";
        String other = appTeam.equals(g.home) ? g.away : g.home;
        int mine = g.score(appTeam), theirs = g.score(other);
        return (g.isFinal() ? (mine > theirs ? "W " : "L ") : "") + mine + "-" + theirs;
    }

    JsonObject team(String id) {
        return Json.obj(teams, id);
    }

    private JsonObject gameTeam(Game g, String id) {
        JsonObject t = team(id), o = new JsonObject();
        o.addProperty("score", g.score(id));
        if (g.isFinal()) o.addProperty("isWin", g.score(id) > g.score(id.equals(g.home) ? g.away : g.home));
        o.addProperty("teamRank", Json.str(standingOf(id), "divRank"));
        for (String k : new String[] {"teamId", "teamName", "teamCity", "teamAbbr", "teamLogo"}) o.addProperty(k, Json.str(t, k));
        o.addProperty("penalty", g.sum(id, null, "pim"));
        return o;
    }

    private JsonObject boxScore(Game g, int after) {
        JsonObject o = new JsonObject();
        o.addProperty("gameId", Json.str(g.src, "gameId"));
        o.add("gameInfo", gameBase(g));
        o.addProperty("status", g.status);
        o.add("metadata", metadata);
        o.add("awayTeam", boxTeam(g, g.away));
        o.add("homeTeam", boxTeam(g, g.home));
        o.addProperty("gameCode", Json.str(g.src, "gameCode"));
        o.addProperty("gameDate", Json.iso(g.start));
        o.addProperty("isFinal", g.isFinal());
        o.addProperty("gameStatus", g.status);
        o.addProperty("period", g.period);
        o.addProperty("clock", g.clock);
        o.addProperty("lastEvt", g.lastEvt);
        o.addProperty("lasteType", g.lastType);
        o.add("periodNames", Json.arr(data, "periodNames"));
        o.add("allEvents", eventsAfter(g, after));
        return o;
    }

    private static JsonArray eventsAfter(Game g, int after) {
        JsonArray a = new JsonArray();
        for (JsonObject ev : g.events) if (Json.num(ev, "evt", 0) > after) a.add(ev);
        return a;
    }

    /** Team box: goals and penalty minutes from the events, other stats from the data scaled to the time played. */
    JsonObject boxTeam(Game g, String id) {
        JsonObject t = team(id), o = new JsonObject(), stats = new JsonObject();
        for (String k : new String[] {"teamId", "teamName", "teamCity", "teamLogo", "teamAbbr"}) o.addProperty(k, Json.str(t, k));
        double played = g.isFinal() ? 1 : Math.min(1, Duration.between(g.start, Instant.now()).getSeconds() / (double) length);
        for (Map.Entry<String, JsonElement> e : Json.obj(Json.obj(g.src, "teamStats"), id).entrySet()) {
            String v = e.getValue().getAsString();
            stats.addProperty(e.getKey(), v.matches("\\d+") ? String.valueOf(Math.round(Integer.parseInt(v) * played)) : v);
        }
        stats.addProperty("g", String.valueOf(g.score(id)));
        stats.addProperty("a", String.valueOf(g.sum(id, null, "a")));
        stats.addProperty("pim", String.valueOf(g.sum(id, null, "pim")));
        o.add("team", stats);
        o.addProperty("ftimeouts", 0);
        o.addProperty("stimeouts", 0);
        JsonArray periods = new JsonArray();
        for (int p = 1; g.started() && p <= g.period; p++) {
            int goals = 0;
            for (JsonObject ev : g.events) {
                if (scoring(ev) && Json.num(ev, "period", 0) == p && id.equals(Json.str(ev, "teamId"))) goals += Json.num(ev, "opt1", 1);
            }
            periods.add(goals);
        }
        o.add("periodScore", periods);
        JsonArray lines = new JsonArray();
        List<JsonObject> best = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : players.entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (!id.equals(Json.str(p, "teamId"))) continue;
            JsonObject line = new JsonObject();
            for (String k : new String[] {"playerId", "fname", "lname", "num", "pos"}) line.addProperty(k, Json.str(p, k));
            int goals = g.sum(id, e.getKey(), "g"), assists = g.sum(id, e.getKey(), "a");
            line.addProperty("g", String.valueOf(goals));
            line.addProperty("a", String.valueOf(assists));
            line.addProperty("ast", String.valueOf(assists));
            line.addProperty("pts", String.valueOf(goals + assists));
            line.addProperty("pim", String.valueOf(g.sum(id, e.getKey(), "pim")));
            lines.add(line);
            if (goals + assists > 0) best.add(line);
        }
        best.sort(Comparator.comparing((JsonObject l) -> -Integer.parseInt(Json.str(l, "pts"))));
        JsonArray leaders = new JsonArray();
        for (int i = 0; i < best.size() && i < 3; i++) leaders.add(leader("pts", Json.str(best.get(i), "playerId"), Integer.parseInt(Json.str(best.get(i), "pts")), i + 1));
        o.add("players", lines);
        o.add("leaders", leaders);
        return o;
    }

    private JsonObject playByPlay(Game g, int after) {
        JsonObject o = new JsonObject();
        o.add("gameInfo", gameBase(g));
        JsonArray events = eventsAfter(g, after), periods = new JsonArray();
        for (int i = 0, p = 0; i < events.size(); i++) {
            int ep = Json.num(events.get(i).getAsJsonObject(), "period", 1);
            if (ep != p) {
                periods.add(i);
                p = ep;
            }
        }
        o.add("events", events);
        o.add("periods", periods);
        return o;
    }

    private JsonObject matchup(Game g) {
        JsonObject home = boxTeam(g, g.home).getAsJsonObject("team"), away = boxTeam(g, g.away).getAsJsonObject("team");
        JsonArray rows = new JsonArray();
        for (JsonElement e : Json.arr(metadata, "teamMatchup")) {
            String fld = Json.str(e.getAsJsonObject(), "fld");
            JsonObject r = new JsonObject();
            r.addProperty("key", fld);
            r.addProperty("desc", Json.str(e.getAsJsonObject(), "name"));
            r.addProperty("awayVal", Json.str(away, fld));
            r.addProperty("homeVal", Json.str(home, fld));
            int a = Json.num(away, fld, 0), h = Json.num(home, fld, 0);
            r.addProperty("winSide", a > h ? 1 : h > a ? 2 : 0);
            rows.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("game", gameBase(g));
        o.add("matchup", rows);
        return o;
    }

    /** Records are the data's earlier results plus the final games; ranked by win percentage within each division. */
    List<JsonObject> standings() {
        Map<String, int[]> rec = new HashMap<String, int[]>();
        for (Map.Entry<String, JsonElement> e : teams.entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            rec.put(e.getKey(), new int[] {Json.num(t, "won", 0), Json.num(t, "lost", 0)});
        }
        for (Game g : games()) {
            if (!g.isFinal() || !rec.containsKey(g.home) || !rec.containsKey(g.away)) continue;
            boolean homeWon = g.homeScore > g.awayScore;
            rec.get(homeWon ? g.home : g.away)[0]++;
            rec.get(homeWon ? g.away : g.home)[1]++;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> e : teams.entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject(), s = new JsonObject();
            int w = rec.get(e.getKey())[0], l = rec.get(e.getKey())[1];
            s.addProperty("games", w + l);
            s.addProperty("won", w);
            s.addProperty("lost", l);
            s.addProperty("per", w + l == 0 ? ".000" : String.format(Locale.US, "%.3f", w / (double) (w + l)).replaceFirst("^0", ""));
            for (String k : new String[] {"teamId", "teamLogo", "teamName", "teamAbbr", "teamCity", "divName", "streak", "L10", "homeRec", "awayRec"}) {
                s.addProperty(k, Json.str(t, k));
            }
            s.addProperty("confName", Json.str(data, "league"));
            rows.add(s);
        }
        Comparator<JsonObject> rank = Comparator.comparing((JsonObject s) -> -Double.parseDouble("0" + Json.str(s, "per")))
                .thenComparing(s -> -Json.num(s, "won", 0));
        rows.sort(rank);
        JsonObject top = rows.get(0);
        Map<String, JsonObject> divLeader = new HashMap<String, JsonObject>();
        Map<String, Integer> divCount = new HashMap<String, Integer>();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject s = rows.get(i);
            String div = Json.str(s, "divName");
            divLeader.putIfAbsent(div, s);
            divCount.merge(div, 1, Integer::sum);
            s.addProperty("confRank", String.valueOf(i + 1));
            s.addProperty("seed", i + 1);
            s.addProperty("divRank", String.valueOf(divCount.get(div)));
            s.addProperty("dseed", divCount.get(div));
            s.addProperty("cgb", behind(top, s));
            s.addProperty("dgb", behind(divLeader.get(div), s));
        }
        rows.sort(Comparator.comparing((JsonObject s) -> Json.str(s, "divName")).thenComparing(s -> Json.num(s, "divRank", 0)));
        return rows;
    }

    private static double behind(JsonObject leader, JsonObject s) {
        return ((Json.num(leader, "won", 0) - Json.num(s, "won", 0)) + (Json.num(s, "lost", 0) - Json.num(leader, "lost", 0))) / 2.0;
    }

    private JsonArray standingsArray() {
        JsonArray a = new JsonArray();
        for (JsonObject s : standings()) a.add(s);
        return a;
    }

    JsonObject standingOf(String id) {
        for (JsonObject s : standings()) if (id.equals(Json.str(s, "teamId"))) return s;
        return new JsonObject();
    }

    /** Season totals: the data's earlier totals plus the final games in the schedule. */
    Map<String, Integer> season(String pid) {
        JsonObject p = Json.obj(players, pid);
        Map<String, Integer> s = new HashMap<String, Integer>();
        for (Map.Entry<String, JsonElement> e : Json.obj(p, "season").entrySet()) s.put(e.getKey(), e.getValue().getAsInt());
        String team = Json.str(p, "teamId");
        for (Game g : games()) {
            if (!g.isFinal() || (!team.equals(g.home) && !team.equals(g.away))) continue;
            s.merge("gp", 1, Integer::sum);
            for (String f : new String[] {"g", "a", "pim"}) s.merge(f, g.sum(team, pid, f), Integer::sum);
        }
        s.put("pts", s.getOrDefault("g", 0) + s.getOrDefault("a", 0));
        return s;
    }

    private JsonObject playerStats(String pid) {
        JsonObject p = Json.obj(players, pid), info = new JsonObject();
        for (String k : new String[] {"playerId", "teamId", "fname", "lname", "num", "pos", "dob", "hcc", "imageUrl_1"}) info.addProperty(k, Json.str(p, k));
        info.addProperty("playerType", "G".equals(Json.str(p, "pos")) ? "goalie" : "skater");
        int inches = Json.num(p, "height", 0);
        if (inches > 0) info.addProperty("height", inches / 12 + "-" + inches % 12);
        info.addProperty("weight", Json.num(p, "weight", 0));
        if (Json.str(p, "dob") != null) {
            LocalDate dob = LocalDate.parse(Json.str(p, "dob"));
            info.addProperty("dobmmddyyy", dob.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
            info.addProperty("age", Period.between(dob, LocalDate.now(EASTERN)).getYears());
        }
        JsonArray stats = statEntries(season(pid)), top = new JsonArray();
        for (JsonElement e : stats) {
            String k = Json.str(e.getAsJsonObject(), "key");
            if (k.equals("g") || k.equals("a") || k.equals("pts")) top.add(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("playerId", pid);
        o.add("player", info);
        o.add("stats", stats);
        o.add("topStats", top);
        return o;
    }

    /** Season StatEntry rows (val total, val2 per game) under "Scoring" and "Other" group headers. */
    private JsonArray statEntries(Map<String, Integer> s) {
        JsonArray rows = new JsonArray();
        int gp = Math.max(1, s.getOrDefault("gp", 0));
        for (String k : new String[] {"#Scoring", "gp", "g", "a", "pts", "#Other", "lb", "pim"}) {
            JsonObject e = new JsonObject();
            if (k.startsWith("#")) {
                e.addProperty("key", "KEY_GROUP_HEADER");
                e.addProperty("grpName", k.substring(1));
            } else {
                e.addProperty("key", k);
                e.addProperty("desc", Json.str(Json.obj(data, "statNames"), k));
                e.addProperty("grpName", "Season " + Json.str(data, "seasonId"));
                e.addProperty("val", String.valueOf(s.getOrDefault(k, 0)));
                e.addProperty("val2", k.equals("gp") ? "" : String.format(Locale.US, "%.1f", s.getOrDefault(k, 0) / (double) gp));
            }
            rows.add(e);
        }
        return rows;
    }

    private JsonObject leader(String cat, String pid, int value, int rank) {
        JsonObject p = Json.obj(players, pid), l = new JsonObject();
        l.addProperty("cat", cat);
        for (String k : new String[] {"playerId", "pos", "num", "fname", "lname"}) l.addProperty(k, Json.str(p, k));
        l.addProperty("valStr", String.valueOf(value));
        l.addProperty("rankStr", String.valueOf(rank));
        l.addProperty("thumb", Json.str(p, "imageUrl_1"));
        return l;
    }

    private JsonObject teamInfo() {
        JsonObject t = team(appTeam), o = new JsonObject(), standing = standingOf(appTeam);
        for (String k : new String[] {"teamId", "teamName", "teamAbbr", "teamLogo", "teamCity"}) o.addProperty(k, Json.str(t, k));
        o.addProperty("seasonId", Json.str(data, "seasonId"));
        o.addProperty("teamImage", Json.str(data, "teamImage"));
        o.addProperty("teamRank", Json.str(standing, "divRank") + " " + Json.str(standing, "divName"));
        o.addProperty("teamStatLine", Json.str(standing, "won") + "-" + Json.str(standing, "lost"));
        o.addProperty("teamStreakLine", Json.str(standing, "streak"));
        JsonArray roster = new JsonArray();
        Map<String, Map<String, Integer>> seasons = new HashMap<String, Map<String, Integer>>();
        Map<String, Integer> totals = new HashMap<String, Integer>();
        for (Map.Entry<String, JsonElement> e : players.entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (!appTeam.equals(Json.str(p, "teamId"))) continue;
            Map<String, Integer> s = season(e.getKey());
            seasons.put(e.getKey(), s);
            for (String k : new String[] {"g", "a", "pts", "pim", "lb"}) totals.merge(k, s.getOrDefault(k, 0), Integer::sum);
            JsonObject r = new JsonObject();
            for (String k : new String[] {"playerId", "num", "pos", "fname", "lname", "height", "weight"}) r.addProperty(k, Json.str(p, k));
            r.addProperty("player_hs", Json.str(p, "hcc"));
            r.addProperty("thumb", Json.str(p, "imageUrl_1"));
            r.addProperty("pts", String.valueOf(s.get("pts")));
            r.addProperty("playerStats", s.getOrDefault("g", 0) + " G, " + s.getOrDefault("a", 0) + " A");
            roster.add(r);
        }
        o.add("roster", roster);
        totals.put("gp", Json.num(standing, "games", 0));
        o.add("teamStats", statEntries(totals));
        o.add("extStats", new JsonArray());
        JsonArray leaders = new JsonArray(), topLeaders = new JsonArray();
        for (JsonElement m : Json.arr(metadata, "leaders")) {
            String cat = Json.str(m.getAsJsonObject(), "fld");
            List<String> ids = new ArrayList<String>(seasons.keySet());
            ids.sort(Comparator.comparing((String id) -> -seasons.get(id).getOrDefault(cat, 0)).thenComparing(id -> id));
            for (int i = 0; i < ids.size() && i < 3; i++) {
                JsonObject l = leader(cat, ids.get(i), seasons.get(ids.get(i)).getOrDefault(cat, 0), i + 1);
                leaders.add(l);
                if (i == 0) topLeaders.add(l);
            }
        }
        o.add("topLeaders", topLeaders);
        o.add("standings", standingsArray());
        o.add("leaders", leaders);
        return o;
    }

    /** /pages/game/{gameId}/preview and /recap: the game centre's web pages, written from the game as of now. */
    void gamePage(Call c) throws IOException {
        Game g = game(c.seg(2));
        JsonObject home = team(g.home), away = team(g.away);
        String title = Json.str(away, "teamCity") + " " + Json.str(away, "teamName") + " at " + Json.str(home, "teamCity") + " " + Json.str(home, "teamName");
        StringBuilder b = new StringBuilder();
        if (c.is(3, "preview")) {
            b.append("<p>").append(DateTimeFormatter.ofPattern("EEEE, MMMM d 'at' h:mm a z", Locale.US).withZone(EASTERN).format(g.start))
                    .append(", ").append(Json.str(g.src, "arenaName")).append(", ").append(Json.str(g.src, "arenaCity")).append("</p>");
            for (String id : new String[] {g.away, g.home}) {
                JsonObject st = standingOf(id);
                b.append("<p><b>").append(Json.str(team(id), "teamName")).append("</b> ").append(Json.str(st, "won")).append("-")
                        .append(Json.str(st, "lost")).append(", ").append(Json.str(st, "divRank")).append(" in the ").append(Json.str(st, "divName"))
                        .append(", streak ").append(Json.str(st, "streak")).append("</p>");
            }
        } else if (c.is(3, "recap")) {
            if (!g.isFinal()) throw ApiError.notFound(12, "Game " + c.seg(2) + " has no recap before it is final.");
            b.append("<h2>").append(Json.str(away, "teamName")).append(" ").append(g.awayScore).append(", ")
                    .append(Json.str(home, "teamName")).append(" ").append(g.homeScore).append("</h2><ul>");
            for (JsonObject ev : g.events) {
                if (scoring(ev)) b.append("<li>").append(periodName(Json.num(ev, "period", 1))).append(" ").append(Json.str(ev, "clock"))
                        .append(": ").append(Json.str(ev, "desc")).append("</li>");
            }
            b.append("</ul>");
        } else {
            throw ApiError.notFound(12, "Use /game/{gameId}/preview or /recap.");
        }
        c.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + title + "</title></head><body style=\"font-family:sans-serif;margin:16px\">\n<h1>" + title + "</h1>\n" + b + "\n</body></html>\n");
    }

    /** Upcoming and live games with their broadcasters (the /feed/getfeed "where to watch" list). */
    JsonArray whereToWatch() {
        JsonArray list = new JsonArray();
        for (Game g : games()) {
            if (g.isFinal()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", Json.str(data, "league"));
            o.addProperty("teamHome", Json.str(team(g.home), "teamName"));
            o.addProperty("teamAway", Json.str(team(g.away), "teamName"));
            o.addProperty("watchStartTime", Json.iso(g.start));
            o.addProperty("watchEndTime", Json.iso(g.start.plusSeconds(length)));
            JsonArray stations = new JsonArray();
            for (JsonElement b : Json.arr(g.src, "broadcasters")) stations.add(Json.str(b.getAsJsonObject(), "disp"));
            o.add("stations", stations);
            list.add(o);
        }
        return list;
    }
}
