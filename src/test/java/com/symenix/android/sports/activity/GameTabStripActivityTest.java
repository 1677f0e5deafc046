/*
 * Taps a finished game in the schedule calendar and follows it into the game centre. The test
 * checks the intent extras, the six page titles, the box score contents, the recap WebView URL and
 * the game info page. finalScore searches the calendar's view tree for a final-score cell. The
 * test then climbs to the nearest clickable ancestor and opens GameTabStripActivity with the
 * intent that the click started.
 */
package com.symenix.android.sports.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.symenix.android.sports.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTabStripActivityTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** A finished game tapped in the calendar opens the game centre on its post-game pages: box score, recap page, game info. */
    @Test
    public void finishedGameFromCalendarOpensGameCentre() throws Exception {
        SportsHostActivity calendar = open(SportsHostActivity.class, uri("georgiaswarm://schedule/calendar"));
        // The calendar fills asynchronously, so the search is retried until a final score appears.
        assertTrue(await(() -> finalScore(calendar.getWindow().getDecorView()) != null));
        View cell = finalScore(calendar.getWindow().getDecorView());
        // The score text has no listener of its own. The loop climbs parents until one handles
        // clicks.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(GameTabStripActivity.class.getName(), intent.getComponent().getClassName());
        // The status goes over as the enum ordinal. The -1 default makes a missing extra fail the
        // check.
        assertEquals(GameStatusType.Final.ordinal(), intent.getIntExtra("gameStatusType", -1));
        // The game id is kept to build the expected recap URL below.
        String gameId = intent.getStringExtra("gameId");

        GameTabStripActivity game = open(GameTabStripActivity.class, intent);
        ViewPager pager = (ViewPager) game.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Box Score", "Recap", "Player Stats", "Play by Play", "Player Comparison", "Game Info"), titles);
        // Quarter labels and team abbreviations show up only once the box score data has loaded.
        assertTrue(await(() -> texts(pager).containsAll(Arrays.asList("Q1", "Q4", "GA", "BUF"))));

        pager.setCurrentItem(1);
        // Gives the pager time to create the recap page before its WebView is looked up.
        idle(200);
        WebView recap = (WebView) pager.findViewById(R.id.webview);
        // The recap URL is the content-pages base URL from server config followed by
        // "/game/<id>/recap".
        assertEquals(ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl) + "/game/" + gameId + "/recap",
                shadowOf(recap).getLastLoadedUrl());

        // Page 5 is Game Info, whose matchup line appears once loaded.
        pager.setCurrentItem(5);
        assertTrue(await(() -> texts(pager).contains("Georgia Swarm at Buffalo Bandits")));
    }

    private static TextView finalScore(View view) {
        // Matches only score cells with text such as "12-9W": digits, a dash, digits, then W or L.
        if (view instanceof TextView && view.getId() == R.id.score && ((TextView) view).getText().toString().matches("\\d+-\\d+[WL]")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The month's latest final is the Buffalo game (a week ago); an earlier final can fall in the same month.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = finalScore(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
