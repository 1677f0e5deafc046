/*
 * Before each test, CollegeFixture signs in and loads the sports. The tests then open the home hub
 * and the Lacrosse Schedule section. They walk the list's adapter directly, creating and binding a
 * holder for each position, so every item is checked whether or not it was laid out. Rows of view
 * type 0 are not games. In the assertions, type 2 rows include the finals, the type 3 row opens a
 * "Live Stats" box score, and type 1 rows open nothing.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.db.PreferencesManager;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sport's schedule from the home hub: played games as finals, the live one, then the games to come under their dates. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleOlemissListFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    /**
     * The walk is depth-first, and each visible TextView's text is followed by '|', so a check
     * such as "|VS|" matches only a whole text.
     */
    private static void collect(View v, StringBuilder out) {
        // Invisible and gone views are skipped, so labels the row hides never enter the string.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void listsFinalsTheLiveGameAndWhatComesNext() throws Exception {
        ScheduleOlemissListFragment schedule = (ScheduleOlemissListFragment) CollegeFixture.openSection(CollegeFixture.openHome(), "Lacrosse", "Schedule");
        RecyclerView list = (RecyclerView) schedule.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();

        List<String> games = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // A fresh holder is made for each position's view type, because the test reads the
            // adapter rather than the RecyclerView's children.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(row, i);
            StringBuilder texts = new StringBuilder();
            collect(row.itemView, texts);
            // Rows of type 0 are left out; only the other types count as games.
            if (type != 0) {
                // Each entry reads like "1:...|VS|Buffalo|...": the view type, a colon, then the
                // row's visible texts.
                games.add(type + ":" + texts);
            }
        }
        // Five games in order: two of type 2 (the first showing "Final"), one of type 3, then two
        // of type 1, one with "@" and Saskatchewan and one with "VS" and Buffalo.
        assertEquals(5, games.size());
        assertTrue(games.get(0), games.get(0).startsWith("2:") && games.get(0).contains("Final"));
        assertTrue(games.get(1).startsWith("2:"));
        assertTrue(games.get(2).startsWith("3:"));
        assertTrue(games.get(3), games.get(3).startsWith("1:") && games.get(3).contains("|@|") && games.get(3).contains("|Saskatchewan|"));
        assertTrue(games.get(4), games.get(4).startsWith("1:") && games.get(4).contains("|VS|") && games.get(4).contains("|Buffalo|"));
    }

    /** Formatting an event time with its own offset leaves the zone that start times are read in. */
    @Test
    public void anOffsetEventTimeLeavesTheScheduleZone() {
        String start = DateTimeHelper.convertStartTimeToUtc("2/18/13 8:00:00 PM");
        // Formatting the current time with a null second argument and 0 must not change the zone
        // that convertStartTimeToUtc reads in.
        DateTimeHelper.getEventScheduleTimeStrLong(new Date(), null, 0);
        // The same input read before and after the formatting call must give the same UTC string.
        assertEquals(start, DateTimeHelper.convertStartTimeToUtc("2/18/13 8:00:00 PM"));
    }

    /** Tapping a final's row and the live game's row opens that game's box score; a game to come opens nothing. */
    @Test
    public void aStartedGamesRowOpensItsBoxScore() throws Exception {
        MainActivity main = CollegeFixture.openHome();
        ScheduleOlemissListFragment schedule = (ScheduleOlemissListFragment) CollegeFixture.openSection(main, "Lacrosse", "Schedule");
        RecyclerView list = (RecyclerView) schedule.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(row, i);
            if (type == 0) {
                continue;
            }
            // Every game row's past_main_layout is clicked, and the started intent is then read
            // from the hub.
            row.itemView.findViewById(R.id.past_main_layout).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            // A type 1 row must start nothing.
            if (type == 1) {
                assertNull(started);
                continue;
            }
            assertEquals(ViewBoxScoreActivity.class.getName(), started.getComponent().getClassName());
            ViewBoxScoreActivity box = Robolectric.buildActivity(ViewBoxScoreActivity.class, started).setup().get();
            // A condition that is never true makes runUntil use its full count of 5, giving the
            // box score time to load.
            CollegeFixture.runUntil(() -> false, 5);
            // The type 3 game's box score is titled "Live Stats"; the others use the default
            // box-score title.
            assertEquals(type == 3 ? "Live Stats" : box.getString(R.string.title_view_box_score_activity), box.getSupportActionBar().getTitle());
            // The row's away score must appear as team A in the box score, and the home score as
            // team B.
            assertEquals(((TextView) row.itemView.findViewById(R.id.awayTeamScore)).getText().toString(), ((TextView) box.findViewById(R.id.txt_score_teamA)).getText().toString());
            assertEquals(((TextView) row.itemView.findViewById(R.id.homeTeamScore)).getText().toString(), ((TextView) box.findViewById(R.id.txt_score_teamB)).getText().toString());
        }
    }

    /** The hub rebuilt (a rotation) while the schedule shows comes back with a screen in its feed area. */
    @Test
    public void theHubIsRebuiltWhileTheScheduleShows() throws Exception {
        PreferencesManager.Instance.storeKeyValue(Boolean.class, "Settings", "FeedScreenCoachMark", true);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        // A never-true condition runs the full 80 rounds so the hub finishes loading before the
        // section opens.
        CollegeFixture.runUntil(() -> false, 80);
        CollegeFixture.openSection(hub.get(), "Lacrosse", "Schedule");

        // recreate() destroys the hub and builds it again from saved state, as a rotation would.
        hub.recreate();
        CollegeFixture.runUntil(() -> false, 20);

        // The fragment in feedContainer must exist and have a view; a missing fragment fails here
        // with an exception.
        assertNotNull(hub.get().getSupportFragmentManager().findFragmentById(R.id.feedContainer).getView());
    }
}
