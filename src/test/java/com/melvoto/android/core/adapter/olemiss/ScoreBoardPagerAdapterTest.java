/*
 * Builds three games from JSON, one each for the PAST, CURRENT and FUTURE states, and hands them
 * to ScoreBoardPagerAdapter in that order. It asks the adapter for each page inside a bare
 * FrameLayout. The past page must show the two-button footer with the box-score link and the
 * score. The live page must show the three-button footer with period and clock. The future away
 * page must show "@", the home team's name and the date block. Start times come from the current
 * clock, so the live and future cases hold whenever the test runs.
 */
package com.melvoto.android.core.adapter.olemiss;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.sal.olemiss.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** A game's state decides its scoreboard page: final score and box score, live period and clock, or the next game's date. */
@RunWith(RobolectricTestRunner.class)
public class ScoreBoardPagerAdapterTest {

    /**
     * Parses a Games with Gson, and the state doubles as the id, so each game's id differs. extra
     * is spliced in as more fields and must not start with a comma, since the template adds one;
     * game("PAST", x) yields {"Id":"PAST","GameState":"PAST",...,"StartTime":"1/10/2026 7:00
     * PM",x}.
     */
    private static Games game(String state, String extra) {
        return new Gson().fromJson("{\"Id\":\"" + state + "\",\"GameState\":\"" + state + "\",\"SportType\":\"NLL\",\"SportName\":\"Lacrosse\","
                + "\"Venue\":\"Gas South Arena\",\"StartTime\":\"1/10/2026 7:00 PM\"," + extra + "}", Games.class);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pastLiveAndFutureGamesGetTheirOwnPages() {
        // A plain Activity supplies the context the adapter inflates pages with.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Home Georgia 12 and visiting Buffalo 11; the past page shows the home team's 12 in the
        // teamB field.
        String teams = "\"HomeTeam\":{\"Name\":\"Georgia\",\"Mascot\":\"Swarm\",\"Score\":\"12\"},\"VisTeam\":{\"Name\":\"Buffalo\",\"Mascot\":\"Bandits\",\"Score\":\"11\"}";
        ArrayList<Games> games = new ArrayList<>();
        // A single box-score row gives the past game a box score to link to.
        games.add(game("PAST", teams + ",\"UtcStartTime\":\"2026-01-10T00:00:00Z\",\"BoxScoreRows\":{\"g\":\"Goals\"}"));
        // Starting now keeps the game live; period 2 and clock 13:31 must render as "2 | 13:31".
        games.add(game("CURRENT", teams + ",\"UtcStartTime\":\"" + Instant.now() + "\",\"Period\":\"2\",\"PeriodTime\":\"13:31\""));
        // Three days ahead, cut to whole seconds, keeps the game in the future, and IsHomeField
        // false makes it an away game.
        games.add(game("FUTURE", "\"IsHomeField\":\"false\",\"HomeTeam\":{\"Name\":\"Saskatchewan\",\"Mascot\":\"Rush\"},\"UtcStartTime\":\""
                + Instant.now().plus(3, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS) + "\""));
        ScoreBoardPagerAdapter adapter = new ScoreBoardPagerAdapter(activity, games, null);
        FrameLayout pager = new FrameLayout(activity);

        // instantiateItem builds the page for position 0 in the frame and returns it, so its views
        // can be read directly.
        View past = (View) adapter.instantiateItem(pager, 0);
        assertEquals(View.VISIBLE, past.findViewById(R.id.ll_bottom_with_twoButtons).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.ll_bottom_with_threeButtons).getVisibility());
        assertEquals(View.VISIBLE, past.findViewById(R.id.txtViewBoxScoreWithTwoButtons).getVisibility());
        assertEquals("12", text(past, R.id.txt_score_teamB));

        View live = (View) adapter.instantiateItem(pager, 1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_bottom_with_threeButtons).getVisibility());
        assertEquals("2 | 13:31", text(live, R.id.match_type_text2));

        View next = (View) adapter.instantiateItem(pager, 2);
        assertEquals("@", text(next, R.id.opposite_teamText));
        assertEquals("Saskatchewan", text(next, R.id.team_state));
        assertEquals(View.VISIBLE, next.findViewById(R.id.date_layout).getVisibility());
    }
}
