/*
 * Checks how TeamStandingsFragment orders standings under app config key 509. It also checks that
 * the standings service reply parses into Standing objects. The sort test captures the rows as
 * first shown, then feeds the fragment a reversed copy of the cached TeamInfo with the setting off
 * and then on. setClientSort writes the setting, fragment() finds the standings page with a view,
 * and rows() flattens its list.
 */
package com.symenix.android.sports.fragment;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.sal.stats.Standing;
import com.melvoto.android.core.sal.stats.StandingsResponse;
import com.melvoto.android.core.sal.stats.StatsDataService;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;
import com.symenix.android.base.config.Config;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.TeamTabStripActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TeamStandingsFragmentTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** With client sorting on (509) the standings come by division, then by division seed (column1Field 1); off, as served. */
    @Test
    public void standingsSortedAsTheConfigSays() throws Exception {
        TeamTabStripActivity screen = open(TeamTabStripActivity.class, uri("georgiaswarm://teaminfo/standings"));
        // fragment() stays null until the page has a view, and rows stay empty until data arrives;
        // both are awaited.
        assertTrue(await(() -> fragment(screen) != null && !rows(fragment(screen)).isEmpty()));
        TeamStandingsFragment standings = fragment(screen);
        // The first display is the reference order: the "East" heading, then seed 1.
        List<String> served = rows(standings);
        assertEquals("East", served.get(0));
        assertEquals("1 Swarm", served.get(1));

        // A Gson round trip makes a deep copy, so reversing its standings leaves the cached
        // TeamInfo unchanged.
        TeamInfo reversed = new Gson().fromJson(new Gson().toJson(StatsManager.Instance.<TeamInfo>Get(StatsRequestType.TeamInfo, "", false, true)), TeamInfo.class);
        Collections.reverse(reversed.standings);
        setClientSort("false");
        // Another copy is passed, so `reversed` keeps its reversed order for the later call
        // whatever updateUI does with the list it gets.
        standings.updateUI(new Gson().fromJson(new Gson().toJson(reversed), TeamInfo.class));
        idle(100);
        assertNotEquals(served, rows(standings));
        // With sorting off, the input order shows as given and starts with the "West" heading.
        assertEquals("West", rows(standings).get(0));

        setClientSort("true");
        standings.updateUI(reversed);
        idle(100);
        // With sorting on, the reversed input comes back to the first display's order.
        assertEquals(served, rows(standings));
    }

    /** A standings reply reads into one Standing per team, with its record. */
    @Test
    public void standingsReplyReadsAsStandings() throws Exception {
        final List<Object> rows = new ArrayList<>();
        StatsDataService.Instance.makeStatsServiceCall(StandingsResponse.class, StatsRequestType.Standings, null, null,
                (code, message, reply) -> rows.addAll(reply.data));
        assertTrue(await(() -> !rows.isEmpty()));
        assertEquals(Standing.class, rows.get(0).getClass());
        assertNotNull(((Standing) rows.get(0)).teamName);
    }

    private static void setClientSort(String value) {
        SparseArray<String> values = new SparseArray<>();
        // Config key 509 takes the strings "true" or "false". loadAppConfig applies the new value
        // before the next updateUI.
        values.put(509, value);
        Config.Instance.loadAppConfig(values);
    }

    private static TeamStandingsFragment fragment(TeamTabStripActivity screen) {
        Fragment strip = screen.getSupportFragmentManager().findFragmentById(R.id.fragTeamTabStrip);
        for (Fragment f : strip.getChildFragmentManager().getFragments()) {
            // Pages without a view are skipped, because rows() reads the fragment's view.
            if (f instanceof TeamStandingsFragment && f.getView() != null) {
                return (TeamStandingsFragment) f;
            }
        }
        return null;
    }

    /** Group names and "seed team" lines, in list order. */
    private static List<String> rows(TeamStandingsFragment standings) {
        ListView list = (ListView) standings.getView().findViewById(R.id.teamStandings);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView group = (TextView) row.findViewById(R.id.divisionName);
            TextView seed = (TextView) row.findViewById(R.id.columnValue1);
            TextView team = (TextView) row.findViewById(R.id.columnValue2);
            // A row with a divisionName view counts as a heading even if it also has columns. Rows
            // with neither are left out.
            if (group != null) {
                out.add(group.getText().toString());
            } else if (seed != null && team != null) {
                out.add(seed.getText() + " " + team.getText());
            }
        }
        return out;
    }
}
