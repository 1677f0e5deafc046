/*
 * Opens the planner screen and reads its day strip and its event list, taking the list's data from
 * the cursor adapter. Clicking each day in turn must leave exactly that day's event titles in the
 * cursor, matched against the expected sets in strip order. Choosing the spinner's second entry
 * must then bring all five events. Titles are compared as sets, so the order of events within a
 * day does not matter.
 */
package com.symenix.android.sports.fragment;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonParser;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.SportsHostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SportsFeedListFragmentTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** scheme://myplanner: one label per day with events, in date order; a day lists its own events, "All Events" all. */
    @Test
    public void eventScheduleGroupedByDay() throws Exception {
        SportsHostActivity screen = open(SportsHostActivity.class, uri("georgiaswarm://myplanner"));
        LinearLayout days = (LinearLayout) screen.findViewById(R.id.scheduleSortingList);
        ListView list = (ListView) screen.findViewById(R.id.scheduleList);
        // Waits until both the day labels and at least one event have loaded.
        assertTrue(await(() -> days.getChildCount() > 0 && !titles(list).isEmpty()));

        List<Set<String>> expected = Arrays.asList(set("Swarm Tailgate"), set("Fan Fest", "Youth Lacrosse Clinic"),
                set("Autograph Session"), set("Season Ticket Holder Night"));
        // One child per day: four days, matched in order against the four sets above.
        assertEquals(expected.size(), days.getChildCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            day.performClick();
            Set<String> want = expected.get(i);
            // The cursor changes some time after the click, so the test polls until the titles
            // equal that day's set rather than checking once.
            assertTrue(await(() -> titles(list).equals(want)));
        }

        ((Spinner) screen.findViewById(R.id.event_filter_spinner)).setSelection(1);
        // Five is the sum of the four days' events, 1 + 2 + 1 + 1, so the second spinner entry
        // shows all of them.
        assertTrue(await(() -> titles(list).size() == 5));
    }

    /** Titles of the events the list's cursor holds. */
    private static Set<String> titles(ListView list) {
        Set<String> out = new HashSet<>();
        // A null or closed cursor gives an empty set, which the await conditions treat as not
        // loaded yet.
        Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
        // moveToPosition fails past the last row and ends the loop; each row's json column is
        // parsed and its title field collected.
        for (int i = 0; cursor != null && !cursor.isClosed() && cursor.moveToPosition(i); i++) {
            out.add(new JsonParser().parse(cursor.getString(cursor.getColumnIndex("json"))).getAsJsonObject().get("title").getAsString());
        }
        return out;
    }

    private static Set<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }
}
