// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** The college-style stats routes under /stats/api/..., built from the same games as {@link StatsService}. */
final class CollegeStatsService {
    private final StatsService stats;

    CollegeStatsService(StatsService stats) {
        this.stats = stats;
    }

    /**
     * College-stats routes under /stats/api/...: ".../schedule/..." gives the season schedule (ScheduleBlockData),
     * ".../teams/..." and ".../stats/get/..." team/player stat sheets (none kept for this sport: empty Data),
     * ".../get/..." standings, anything else the scoreboard (GameScoreList, or GameDataBaseV3 when the path has v3).
     */
    void college(Call c) throws IOException {
        stats.accounts.user(c);
        String path = String.join("/", c.segs).toLowerCase(Locale.US);
        JsonObject o = Json.ok();
        o.addProperty("HasMessages", false);
        o.addProperty("Refresh", 300);
        List<StatsService.Game> all = stats.games();
        StatsService.Game now = StatsService.current(all);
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
        } else if (path.contains("/teams/") || path.endsWith("/stats/get/cfb")) {
            o.add("Data", new JsonObject());
        } else if (path.endsWith("/get/cfb")) {
            o.add("Data", new JsonArray());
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
        return o;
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
        return o;
    }
}
