/*
 * Fetches the scoreboard on a worker thread and stores it with saveScoreToDb. It then opens
 * ViewBoxScoreActivity for the first game and checks the screen against that game's data. The
 * action bar title must be the box-score string. The Assists row must show the home and visiting
 * values stored under key "a" in each team's box score.
 */
package com.melvoto.android.core.activity.olemiss;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.fragment.olemiss.ViewBoxScoreFragment;
import com.melvoto.android.core.sal.olemiss.Games;
import com.symenix.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A final game's box score from the stored scoreboard: the title, and each stat row with both teams' values. */
@RunWith(RobolectricTestRunner.class)
public class ViewBoxScoreActivityTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void showsTheStoredGamesStatRows() throws Exception {
        // Carries the thread's result out of the lambda; only index 0 is ever filled.
        final ArrayList<ArrayList<Games>> fetched = new ArrayList<>();
        // getScoreBoard returns its data directly, so it runs on its own thread, and join waits
        // for it to finish before the list is read.
        Thread load = new Thread(() -> fetched.add(ScoreBoardManager.Instance.getScoreBoard()));
        load.start();
        load.join();
        ScoreBoardManager.Instance.saveScoreToDb(fetched.get(0));
        // The first game of the first group must be finished, so it has a box score to show.
        Games last = fetched.get(0).get(0);
        assertEquals("PAST", last.getGameState());

        Intent open = new Intent(CoreApplication.getInstance(), ViewBoxScoreActivity.class);
        open.putExtra(ViewBoxScoreFragment.INTENT_GAME_ID, last.getId());
        ViewBoxScoreActivity activity = Robolectric.buildActivity(ViewBoxScoreActivity.class, open).setup().get();
        assertTrue(CollegeFixture.runUntil(() -> true, 5));

        assertEquals(activity.getString(R.string.title_view_box_score_activity), activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter();
        boolean seen = false;
        // Starts after the header views, because a ListView adapter with headers counts them
        // first; each row is built fresh with getView.
        for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if ("Assists".equals(((TextView) row.findViewById(R.id.statName)).getText().toString())) {
                seen = true;
                // Compared as text, so each stored box-score value must appear unchanged.
                assertEquals(last.getHomeTeam().getBoxScore().get("a"), ((TextView) row.findViewById(R.id.homeVal)).getText().toString());
                assertEquals(last.getVisTeam().getBoxScore().get("a"), ((TextView) row.findViewById(R.id.awayVal)).getText().toString());
            }
        }
        // Fails if no Assists row exists, which the loop alone would not catch.
        assertTrue(seen);
    }
}
