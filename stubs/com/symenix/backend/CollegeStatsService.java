// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The college-style stats routes under /stats/api/..., built from the same games as {@link StatsService}. */
final class CollegeStatsService {
    private final StatsService stats;

    CollegeStatsService(StatsService stats) {
        this.stats = stats;
    }

    /**
     * College-stats routes under /stats/api/...: ".../schedule/..." gives the season schedule (ScheduleBlockData),
     * ".../teams/..." and ".../stats/get/..." the team's and its players' season sheets, ".../get/..." standings,
     * ".../player/profile/{id}" an athlete's season page, anything else the scoreboard (GameScoreList, or GameDataBaseV3
     * when the path has v3).
     */
    void college(Call c) throws IOException {
        stats.accounts.user(c);
        String path = String.join("/", c.segs).toLowerCase(Locale.US);
        JsonObject o = Json.ok();
        o.addProperty("HasMessages", false);
        o.addProperty("Refresh", 300);
        List<StatsService.Game> all = stats.games();
        StatsService.Game now = StatsService.current(all);
        if (path.contains("/player/profile/")) {
            playerProfile(c, c.segs.get(c.segs.size() - 1));
            return;
        }
        if (path.contains("/schedule")) {
            JsonObject schedule = new JsonObject(), sd = new JsonObject();
            JsonArray past = new JsonArray(), future = new JsonArray();
            for (int i = 0; i < all.size(); i++) {
                StatsService.Game g = all.get(i);
                if (g == now && g.started() && !g.isFinal()) schedule.add("CurrentGame", collegeGame(g, i));
                else (g.isFinal() ? past : future).add(collegeGame(g, i));
            }
            schedule.addProperty("Id", 1);
            schedule.add("PastGames", past);
            schedule.add("FutureGame", future);
            sd.add("Schedule", schedule);
            sd.addProperty("DefaultIndex", past.size());
            sd.addProperty("HasCurrent", schedule.has("CurrentGame"));
            sd.addProperty("LogoUrl", Json.str(stats.team(stats.appTeam), "teamLogo"));
            o.add("Data", sd);
        } else if (path.contains("/teams/")) {
            o.add("Data", teamStats());
        } else if (path.endsWith("/stats/get/cfb")) {
            o.add("Data", playerStats());
        } else if (path.endsWith("/get/cfb")) {
            o.add("Data", standings());
        } else if (path.contains("v3")) {
            o.addProperty("Refresh", now != null && "HasStarted".equals(now.status) ? 15 : 300);
            o.add("Data", now == null ? null : collegeGame(now, all.indexOf(now)));
        } else {
            JsonObject d = new JsonObject();
            JsonArray list = new JsonArray();
            for (StatsService.Game g : all) list.add(collegeScore(g));
            d.addProperty("DefaultIndex", Math.max(0, all.indexOf(now)));
            d.add("Games", list);
            o.add("Data", d);
            o.add("Messages", new JsonArray());
            o.addProperty("Refresh", now != null && "HasStarted".equals(now.status) ? "15" : "300");
            o.addProperty("HasMessages", "false");
        }
        c.ok(o);
    }

    private JsonObject collegeTeam(StatsService.Game g, String id) {
        JsonObject t = stats.team(id), s = stats.standingOf(id), o = new JsonObject();
        o.addProperty("WLRecord", Json.str(s, "won") + "-" + Json.str(s, "lost"));
        o.addProperty("Name", Json.str(t, "teamCity"));
        o.addProperty("Mascot", Json.str(t, "teamName"));
        o.addProperty("Logo", Json.str(t, "teamLogo"));
        o.addProperty("Abbr", Json.str(t, "teamAbbr"));
        o.addProperty("Id", id);
        o.addProperty("Score", g.started() ? String.valueOf(g.score(id)) : "");
        o.add("LineScore", stats.boxTeam(g, id).get("periodScore"));
        if (g.started()) o.add("BoxScore", stats.boxTeam(g, id).get("team"));
        return o;
    }

    /** The box score's row titles: goals, assists, penalty minutes and the team stats the metadata shows. */
    private JsonObject boxScoreRows() {
        JsonObject rows = new JsonObject();
        for (String k : new String[] {"g", "a", "pim"}) rows.addProperty(k, Json.str(Json.obj(stats.data, "statNames"), k));
        for (JsonElement e : Json.arr(stats.metadata, "team")) {
            JsonObject m = e.getAsJsonObject();
            if (Json.bool(m, "show")) rows.addProperty(Json.str(m, "fld"), Json.str(m, "name"));
        }
        return rows;
    }

    /** Conference standings (StandingsData[]): the league, its divisions in rank order, each team's record. */
    private JsonArray standings() {
        JsonObject conf = new JsonObject();
        JsonArray divisions = new JsonArray();
        Map<String, JsonArray> byDiv = new LinkedHashMap<String, JsonArray>();
        for (JsonObject s : stats.standings()) {
            JsonObject t = new JsonObject();
            t.addProperty("teamName", Json.str(s, "teamCity") + " " + Json.str(s, "teamName"));
            t.addProperty("conf", Json.str(s, "won") + "-" + Json.str(s, "lost"));
            t.addProperty("all", Json.str(s, "won") + "-" + Json.str(s, "lost"));
            byDiv.computeIfAbsent(Json.str(s, "divName"), k -> new JsonArray()).add(t);
        }
        for (Map.Entry<String, JsonArray> e : byDiv.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("divisionName", e.getKey() + " Division");
            d.add("teams", e.getValue());
            divisions.add(d);
        }
        conf.addProperty("conference", Json.str(stats.data, "league"));
        conf.add("divisions", divisions);
        JsonArray out = new JsonArray();
        out.add(conf);
        return out;
    }

    private List<String> teamPlayers() {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> e : stats.players.entrySet()) {
            if (stats.appTeam.equals(Json.str(e.getValue().getAsJsonObject(), "teamId"))) ids.add(e.getKey());
        }
        ids.sort(Comparator.comparing((String id) -> -stats.season(id).getOrDefault("pts", 0)));
        return ids;
    }

    /** The team's season (TeamData): its standing, then scoring and other totals summed over its players. */
    private JsonObject teamStats() {
        JsonObject st = stats.standingOf(stats.appTeam), o = new JsonObject(), rows = new JsonObject(), values = new JsonObject(), order = new JsonObject();
        o.addProperty("conference", Json.str(stats.data, "league"));
        int rank = Json.num(st, "confRank", 0);
        o.addProperty("conferencePosition", rank + (rank % 10 == 1 && rank != 11 ? "st" : rank % 10 == 2 && rank != 12 ? "nd" : rank % 10 == 3 && rank != 13 ? "rd" : "th"));
        o.addProperty("division", Json.str(st, "divName") + " Division, " + Json.str(st, "won") + "-" + Json.str(st, "lost"));
        Map<String, Integer> total = new HashMap<String, Integer>();
        for (String id : teamPlayers()) {
            for (Map.Entry<String, Integer> e : stats.season(id).entrySet()) if (!e.getKey().equals("gp")) total.merge(e.getKey(), e.getValue(), Integer::sum);
        }
        total.put("gp", Json.num(st, "games", 0));
        JsonArray sections = new JsonArray();
        for (String[] sec : new String[][] {{"scoring", "Scoring", "g", "a", "pts"}, {"other", "Other", "gp", "lb", "pim"}}) {
            rows.addProperty(sec[0], sec[1]);
            JsonObject v = new JsonObject();
            JsonArray keys = new JsonArray();
            for (int i = 2; i < sec.length; i++) {
                rows.addProperty(sec[i], Json.str(Json.obj(stats.data, "statNames"), sec[i]));
                v.addProperty(sec[i], String.valueOf(total.getOrDefault(sec[i], 0)));
                keys.add(sec[i]);
            }
            values.add(sec[0], v);
            order.add(sec[0], keys);
            sections.add(sec[0]);
        }
        JsonArray statsRows = new JsonArray();
        statsRows.add(rows);
        o.add("statsRows", statsRows);
        o.add("stats", values);
        o.add("sectionSortOrder", sections);
        o.add("sortOrder", order);
        return o;
    }

    /** The players' season (PlayerData): scoring and other columns per player, most points first, with totals. */
    private JsonObject playerStats() {
        JsonObject o = new JsonObject(), rows = new JsonObject(), blocks = new JsonObject(), totals = new JsonObject(), order = new JsonObject();
        JsonArray sections = new JsonArray();
        for (String[] sec : new String[][] {{"scoring", "Scoring", "gp", "g", "a", "pts"}, {"other", "Other", "lb", "pim"}}) {
            JsonObject titles = new JsonObject();
            titles.addProperty(sec[0], sec[1]);
            JsonArray players = new JsonArray();
            for (String id : teamPlayers()) {
                JsonObject p = Json.obj(stats.players, id), line = new JsonObject(), values = new JsonObject();
                Map<String, Integer> season = stats.season(id);
                line.addProperty("playerId", players.size() + 1);
                line.addProperty("uniform", Json.num(p, "num", 0));
                line.addProperty("playerPosition", Json.str(p, "pos"));
                line.addProperty("playerName", Json.str(p, "fname") + " " + Json.str(p, "lname"));
                for (int i = 2; i < sec.length; i++) values.addProperty(sec[i], String.valueOf(season.getOrDefault(sec[i], 0)));
                line.add("statsValue", values);
                players.add(line);
            }
            for (int i = 2; i < sec.length; i++) titles.addProperty(sec[i], sec[i].toUpperCase(Locale.US));
            rows.add(sec[0], titles);
            blocks.add(sec[0], players);
            totals.addProperty(sec[0], true);
            order.addProperty(sec[0], sec[1]);
            sections.add(sec[0]);
        }
        JsonArray list = new JsonArray();
        list.add(blocks);
        o.add("statsRows", rows);
        o.add("stats", list);
        o.add("totals", totals);
        o.add("sectionSortOrder", sections);
        o.add("sortOrder", order);
        return o;
    }

    /** /stats/api/v2/{key}/stats/player/profile/{playerId}: the athlete's season page for the detail screen's stats tab. */
    private void playerProfile(Call c, String pid) throws IOException {
        if (!stats.players.has(pid)) throw ApiError.notFound(12, "Player " + pid + " does not exist.");
        JsonObject p = Json.obj(stats.players, pid);
        String name = Json.str(p, "fname") + " " + Json.str(p, "lname");
        StringBuilder b = new StringBuilder("<table>");
        Map<String, Integer> season = stats.season(pid);
        for (String k : new String[] {"gp", "g", "a", "pts", "lb", "pim"}) {
            b.append("<tr><td>").append(Json.str(Json.obj(stats.data, "statNames"), k)).append("</td><td><b>").append(season.getOrDefault(k, 0)).append("</b></td></tr>");
        }
        c.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body style=\"font-family:sans-serif;margin:16px\">\n<h1>#"
                + Json.str(p, "num") + " " + name + "</h1>\n<p>Season " + Json.str(stats.data, "seasonId") + "</p>\n" + b + "</table>\n</body></html>\n");
    }

    private JsonObject collegeScore(StatsService.Game g) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", Json.str(g.src, "gameId"));
        o.addProperty("IsHomeField", String.valueOf(stats.appTeam.equals(g.home)));
        o.add("HomeTeam", collegeTeam(g, g.home));
        o.add("VisTeam", collegeTeam(g, g.away));
        o.addProperty("Venue", Json.str(g.src, "arenaName"));
        o.addProperty("Period", String.valueOf(g.period));
        o.addProperty("PeriodTime", g.clock);
        o.addProperty("TotalPeriods", Json.arr(stats.data, "periodNames").size());
        o.addProperty("SportType", Json.str(stats.data, "league"));
        o.addProperty("SportName", "Lacrosse");
        o.addProperty("IsOvertime", "false");
        o.addProperty("IsPlayoff", "Playoff".equalsIgnoreCase(Json.str(g.src, "gameType")) ? "true" : "false");
        o.addProperty("StartTime", DateTimeFormatter.ofPattern("M/d/yyyy h:mm a", Locale.US).withZone(StatsService.EASTERN).format(g.start));
        o.addProperty("UtcStartTime", Json.iso(g.start));
        o.addProperty("GameState", g.isFinal() ? "PAST" : g.started() ? "CURRENT" : "FUTURE");
        if (g.started()) o.add("BoxScoreRows", boxScoreRows());
        return o;
    }

    private JsonObject collegeGame(StatsService.Game g, int index) {
        boolean home = stats.appTeam.equals(g.home);
        JsonObject opp = stats.team(home ? g.away : g.home), o = new JsonObject();
        o.addProperty("Id", index + 1);
        o.addProperty("UtcStartTime", Json.iso(g.start));
        o.addProperty("StartTime", DateTimeFormatter.ofPattern("M/d/yyyy h:mm a", Locale.US).withZone(StatsService.EASTERN).format(g.start));
        o.addProperty("Period", String.valueOf(g.period));
        o.addProperty("PeriodTime", g.clock);
        o.addProperty("TotalPeriods", Json.arr(stats.data, "periodNames").size());
        for (String[] f : new String[][] {{"Time", "h:mm a"}, {"Day", "EEE"}, {"DayNum", "d"}, {"Month", "MMM"}, {"Year", "yyyy"}}) {
            o.addProperty(f[0], DateTimeFormatter.ofPattern(f[1], Locale.US).withZone(StatsService.EASTERN).format(g.start));
        }
        o.addProperty("OpponentName", Json.str(opp, "teamCity"));
        o.addProperty("OpponentMascot", Json.str(opp, "teamName"));
        o.addProperty("OpponentLogoUrl", Json.str(opp, "teamLogo"));
        o.addProperty("Venue", Json.str(g.src, "arenaName"));
        o.addProperty("TicketUrl", Json.str(g.src, "ticketMasterId") == null ? null : "{{base}}/pages/tickets.html");
        o.addProperty("SportType", Json.str(stats.data, "league"));
        o.addProperty("SportName", "Lacrosse");
        o.addProperty("IsOvertime", "false");
        o.addProperty("IsHomeGame", home);
        o.addProperty("Score", stats.scoreStr(g));
        o.add("HomeTeam", collegeTeam(g, g.home));
        o.add("VisTeam", collegeTeam(g, g.away));
        if (g.started()) o.add("BoxScoreRows", boxScoreRows());
        return o;
    }
}
