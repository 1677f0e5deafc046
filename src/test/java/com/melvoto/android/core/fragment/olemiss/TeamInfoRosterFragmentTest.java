/*
 * Checks the team roster sections after CollegeFixture signs in and loads sports. The rows helper
 * turns each data row into a name plus one other text view, reading the rows straight from the
 * adapter. The sport roster must list only its players in jersey order, and clicking the first one
 * must open the athlete detail screen with that athlete's data. The dance team's members must show
 * their group and year.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.symenix.testing.BackendRule;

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
import static org.robolectric.Shadows.shadowOf;

/** The sport's roster (its people only, by jersey number) opening an athlete's detail; the dance team's members with their year. */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoRosterFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    /**
     * Builds each row view fresh from the adapter with no recycled view, skipping header views at
     * the start and footer views at the end. For example, with 1 header, 1 footer and a count of
     * 6, it reads indices 1 to 4.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The upper bound is computed from the adapter count each pass, and that count includes
        // headers and footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tvPlayerName)).getText() + " " + ((TextView) row.findViewById(textId)).getText());
        }
        return texts;
    }

    @Test
    public void rosterListsTheSportsPlayersAndOpensOne() throws Exception {
        MainActivity main = CollegeFixture.openHome();
        TeamInfoRosterFragment roster = (TeamInfoRosterFragment) CollegeFixture.openSection(main, "Lacrosse", "Roster");
        ListView list = (ListView) roster.getView().findViewById(R.id.teamRoster);

        // Each row shows a name and jersey number. The numbers run in ascending order, 4, 9, 17,
        // 21, and no one outside the sport appears.
        assertEquals(Arrays.asList("Tyler Brandt #4", "Owen Lachance #9", "Caleb Rourke #17", "Mason Whitfield #21"), rows(list, R.id.tvPos));
        // The first data row sits right after the header views.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AtheleteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The athlete arrives as JSON under key_extra_data; decoding it with Gson and checking id
        // 5001 ties the opened screen to the first row.
        assertEquals(5001, new Gson().fromJson(detail.getStringExtra("key_extra_data"), TalentPojo.class).getId());
    }

    @Test
    public void danceTeamMembersShowTheirYear() throws Exception {
        RebelSpiritFragment members = (RebelSpiritFragment) CollegeFixture.openSection(CollegeFixture.openHome(), "Swarm Dance Team", "Members");
        ListView list = (ListView) members.getView().findViewById(R.id.teamRoster);

        // Members load after the fragment opens, so the test waits for three rows. Since rows()
        // subtracts header and footer counts from that total, all three names can only be read if
        // the list has neither.
        assertTrue(CollegeFixture.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // For dance members the tvPos view holds the group and year instead of a jersey number.
        assertEquals(Arrays.asList("Avery Collins DANCE, 2021", "Jordan Reyes DANCE, 2023", "Maya Thompson DANCE, 2024"), rows(list, R.id.tvPos));
    }
}
