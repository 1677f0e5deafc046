/*
 * Opens the team centre from a teaminfo URI and checks the selected tab, the five page titles and
 * the contents of the leaders page. The pages are found in the child fragment manager of the
 * fragment at fragTeamTabStrip. A second test attaches a TeamStatsFragment by hand before any team
 * data exists and checks that it draws once the data arrives.
 */
package com.symenix.android.sports.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.TeamLeadersFragment;
import com.symenix.android.sports.fragment.TeamStatsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TeamTabStripActivityTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** scheme://teaminfo/leaders opens the team centre on its Leaders tab, filled from the team's season. */
    @Test
    public void leadersUriOpensTeamCentreOnLeaders() throws Exception {
        TeamTabStripActivity screen = open(TeamTabStripActivity.class, uri("georgiaswarm://teaminfo/leaders"));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // The adapter is set asynchronously. Both it and the selection of page 1 are awaited
        // before titles are read.
        assertTrue(await(() -> pager.getAdapter() != null && pager.getCurrentItem() == 1));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Roster", "Leaders", "Team Stats", "Standings", "Coaches"), titles);

        Fragment strip = screen.getSupportFragmentManager().findFragmentById(R.id.fragTeamTabStrip);
        TeamLeadersFragment leaders = null;
        // Pages live in the strip fragment's child manager. If more than one leaders page were
        // present, the last one found would be used.
        for (Fragment f : strip.getChildFragmentManager().getFragments()) {
            if (f instanceof TeamLeadersFragment) {
                leaders = (TeamLeadersFragment) f;
            }
        }
        // Copied into a final local so the lambda below can read it.
        TeamLeadersFragment page = leaders;
        assertTrue(await(() -> texts(page.getView()).contains("2024 SEASON")));
        assertTrue(texts(page.getView()).contains("Tyler Brandt"));
    }

    /** A team stats page shown before the team's data has loaded draws the stats once they arrive. */
    @Test
    public void teamStatsShownBeforeTheirDataDrawThemOnArrival() throws Exception {
        TeamTabStripActivity screen = open(TeamTabStripActivity.class, uri("georgiaswarm://teaminfo/leaders"));
        TeamStatsFragment page = new TeamStatsFragment();
        // Marked visible before it is attached, so the fragment acts as if its tab were showing.
        page.setUserVisibleHint(true);
        // commitNow attaches the page at once over the content root, so getView() is ready when
        // the await starts.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(await(() -> texts(page.getView()).contains("2024 Season Stats")));
    }
}
