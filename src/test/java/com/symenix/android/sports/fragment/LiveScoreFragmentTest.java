/*
 * Opens the scores screen by deep link and checks the live score panel. Its first line must show
 * the current game's clock, and its second line the period and clock. A new game state is then set
 * on GameStateManager and announced with a local broadcast, and both lines must follow it. The
 * signed-in backend rule supplies the game data, and nothing is read until the manager holds a
 * state and the first line is filled.
 */
package com.symenix.android.sports.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.sal.stats.GameBase;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.SportsHostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LiveScoreFragmentTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** The scores screen: the feed tabs under the live game's period and clock, which follow each game state update. */
    @Test
    public void liveScoreShowsPeriodAndClockOverTheFeedTabs() throws Exception {
        SportsHostActivity screen = open(SportsHostActivity.class, uri("georgiaswarm://scores"));
        View panel = screen.findViewById(R.id.fragTabLiveScore);
        // The wait needs both conditions, so the assertions below never read a panel whose state
        // has arrived but whose text has not been drawn yet.
        assertTrue(await(() -> GameStateManager.Instance.getCurrentGameState() != null && !text(panel, R.id.line1).isEmpty()));

        GameBase live = GameStateManager.Instance.getCurrentGameState();
        assertEquals("HasStarted", live.gameStatus);
        assertEquals(2, live.period);
        assertEquals(live.clock, text(panel, R.id.line1));
        // Period 2 is written as the ordinal "2nd", then a space and the same clock text as the
        // first line.
        assertEquals("2nd " + live.clock, text(panel, R.id.line2));
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("News", "Social")));

        // A Gson round trip builds a separate GameBase, so changing its period and clock does not
        // touch the object the manager already holds.
        GameBase later = new Gson().fromJson(new Gson().toJson(live), GameBase.class);
        later.period = 3;
        later.clock = "4:12";
        later.gameStatusStr = "3rd 4:12";
        GameStateManager.Instance.setCurrentGameState(later);
        // The panel learns of the change through the GAME_STATE_UPDATE local broadcast, and
        // idle(100) gives its receiver time to redraw before the lines are checked.
        CoreApplication.getInstance().localBroadcast(new Intent(GameStateManager.GAME_STATE_UPDATE));
        idle(100);
        assertEquals("4:12", text(panel, R.id.line1));
        assertEquals("3rd 4:12", text(panel, R.id.line2));
    }

    /**
     * Gives an empty string when the panel has no view with that id, so the await condition above
     * can test emptiness without a null check.
     */
    private static String text(View panel, int id) {
        TextView view = (TextView) panel.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
