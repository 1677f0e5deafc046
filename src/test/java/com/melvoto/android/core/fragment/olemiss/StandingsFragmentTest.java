/*
 * Checks how the standings list is built for Lacrosse after CollegeFixture signs in and loads
 * sports. Row 0 must be the conference header. Every later row is either a Division, which starts
 * a new group, or a Team, which joins the group opened most recently. The groups are collected in
 * display order and compared by division name, team name and record.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.sal.olemiss.standings.Division;
import com.melvoto.android.core.sal.olemiss.standings.StandingsData;
import com.melvoto.android.core.sal.olemiss.standings.Team;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The standings: one conference header, then each division's header followed by its teams in rank order. */
@RunWith(RobolectricTestRunner.class)
public class StandingsFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    @Test
    public void teamsAreGroupedUnderTheirDivisions() throws Exception {
        StandingsFragment standings = (StandingsFragment) CollegeFixture.openSection(CollegeFixture.openHome(), "Lacrosse", "Standings");
        ListAdapter rows = ((ListView) standings.getView().findViewById(R.id.listView)).getAdapter();
        // The list wraps its adapter when header or footer views are added; unwrapping makes index
        // 0 the conference row instead of a header view.
        if (rows instanceof HeaderViewListAdapter) {
            rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
        }

        assertTrue(rows.getItem(0) instanceof StandingsData);
        assertEquals("NLL", ((StandingsData) rows.getItem(0)).getConference());
        // LinkedHashMap keeps divisions in the order the rows show them, which the key-list
        // assertion depends on.
        Map<String, List<String>> divisions = new LinkedHashMap<>();
        List<String> teams = null;
        // Starts at 1 to skip the conference row. The test relies on a Division coming right after
        // it, because teams stays null until one is seen.
        for (int i = 1; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Division) {
                teams = new ArrayList<>();
                divisions.put(((Division) row).getDivisionName(), teams);
            } else {
                // getAll gives the team's overall record, so the first East row reads as its name
                // plus 11-3.
                teams.add(((Team) row).getTeamName() + " " + ((Team) row).getAll());
            }
        }
        assertEquals(Arrays.asList("East Division", "West Division"), new ArrayList<>(divisions.keySet()));
        assertEquals(Arrays.asList("Georgia Swarm 11-3", "Buffalo Bandits 10-3", "Toronto Rock 6-7", "Halifax Thunderbirds 5-7"),
                divisions.get("East Division"));
        // Only the West Division's size is checked, four teams, not its names or order.
        assertEquals(4, divisions.get("West Division").size());
    }
}
