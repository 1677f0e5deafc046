/*
 * Checks the Lacrosse stats section. First it reads the team view: the conference line, then every
 * team row as its section header and stat name, so both order and grouping are compared. Then it
 * switches to the Player tab and checks the first section's block of columns. The list's adapter
 * is re-read on every access because the tab switch changes what the list holds.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.sal.olemiss.stats.StatsPlayerRecyclerBean;
import com.melvoto.android.core.sal.olemiss.stats.StatsValue;
import com.symenix.testing.BackendRule;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Team stats: the team's standing and its season totals by section; the Player tab: a column block per section. */
@RunWith(RobolectricTestRunner.class)
public class SportsStatsFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    /**
     * Reads the adapter fresh on each call, so loops and polls see whatever the list holds after
     * the tab switch.
     */
    private static ListAdapter rows(StickyListHeadersListView list) {
        return list.getAdapter();
    }

    @Test
    public void showsTeamTotalsThenPlayerColumns() throws Exception {
        SportsStatsFragment stats = (SportsStatsFragment) CollegeFixture.openSection(CollegeFixture.openHome(), "Lacrosse", "Stats");
        final StickyListHeadersListView list = (StickyListHeadersListView) stats.getView().findViewById(R.id.listView);

        // The conference line shows the team's rank followed by the conference name.
        assertEquals("1st NLL", ((TextView) stats.getView().findViewById(R.id.txt_conference)).getText().toString());
        List<String> team = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            StatsValue row = (StatsValue) rows(list).getItem(i);
            // Each row becomes header/key, e.g. Scoring/Goals, so a stat under the wrong section
            // fails the list comparison.
            team.add(row.headerText + "/" + row.getKey());
        }
        assertEquals(Arrays.asList("Scoring/Goals", "Scoring/Assists", "Scoring/Points", "Other/Games Played", "Other/Loose Balls",
                "Other/Penalty Minutes"), team);

        // The player columns re-lay themselves out after every header bind; kept unlaid here, their data is what is checked.
        stats.getView().findViewById(R.id.pullToRefresh).setVisibility(View.GONE);
        stats.getView().findViewById(R.id.txtPlayer).performClick();
        // After the tab switch the list holds one row per section, two here, and the load is
        // asynchronous, hence the poll.
        assertTrue(CollegeFixture.runUntil(() -> rows(list).getCount() == 2));
        StatsPlayerRecyclerBean scoring = (StatsPlayerRecyclerBean) rows(list).getItem(0);
        assertEquals("Scoring", scoring.getHeaderName());
        assertEquals("NAME", scoring.getHeader().get(0));
        // The header's first column is NAME, and the first data entry ends with the Totals column.
        assertEquals("Totals", scoring.getData().get(0).get(scoring.getData().get(0).size() - 1));
    }
}
