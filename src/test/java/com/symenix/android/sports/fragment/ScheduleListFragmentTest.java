/*
 * Opens the schedule screen by deep link, waits for its list to fill, then walks every row in
 * adapter order. A header row must carry the year of the game right after it and a year no earlier
 * header used. A game row must fall in the year of the last header and must not start before the
 * game row before it. The statuses of the game rows, in order, must match the expected sequence.
 */
package com.symenix.android.sports.fragment;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.SportsHostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListFragmentTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** scheme://schedule: the season's games by start time, a header before the first game of each year. */
    @Test
    public void scheduleListsGamesByTimeUnderYearHeaders() throws Exception {
        SportsHostActivity screen = open(SportsHostActivity.class, uri("georgiaswarm://schedule"));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));

        ListAdapter adapter = list.getAdapter();
        List<GameStatusType> statuses = new ArrayList<>();
        GameBase previous = null;
        int lastYear = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            GameBase row = (GameBase) adapter.getItem(i);
            if (row.gameStatusType == GameStatusType.Header) {
                // Each header must be followed by a game, and the header's own gameTimeUtc must
                // give that game's year.
                GameBase next = (GameBase) adapter.getItem(i + 1);
                assertEquals(year(next), year(row));
                // Comparing with lastYear rejects two headers in a row for one year; the starting
                // value -1 lets the first header pass.
                assertNotEquals(lastYear, year(row));
                lastYear = year(row);
                continue;
            }
            // A game row before any header meets lastYear = -1 and fails, so the list must open
            // with a header.
            assertEquals(lastYear, year(row));
            // Equal start times pass; only a game earlier than the previous game fails.
            assertTrue(previous == null || !row.gameTimeUtc.before(previous.gameTimeUtc));
            previous = row;
            statuses.add(row.gameStatusType);
        }
        // Headers are skipped, so this holds only game rows: two finished games, one under way and
        // two still to come, in that order.
        assertEquals(Arrays.asList(GameStatusType.Final, GameStatusType.Final, GameStatusType.HasStarted,
                GameStatusType.Future, GameStatusType.Future), statuses);
    }

    /**
     * The year is taken in the default time zone of Calendar.getInstance(), so a game near
     * midnight on New Year's Eve can count in a different year than in UTC.
     */
    private static int year(GameBase game) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(game.gameTimeUtc);
        return cal.get(Calendar.YEAR);
    }
}
