package com.symenix.android.sports.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.symenix.android.sports.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

/**
 * Each test signs in through the rule first, so the players feed can load.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsGenericFeedActivityTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** scheme://players: the list's own team from the "players" feed, by name; the coach is marked, another team's player left out. */
    @Test
    public void playersOfTheTeamByName() throws Exception {
        SportsGenericFeedActivity screen = open(SportsGenericFeedActivity.class, uri("georgiaswarm://players"));
        ListView list = (ListView) screen.findViewById(R.id.teamRoster);
        // Waits for five adapter entries and at least one laid-out row, so the text checks below
        // read rows that are on screen.
        assertTrue(await(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 0));

        List<String> texts = texts(list);
        // The first two texts are the first row's name line and its detail line: number, age,
        // height and weight, joined by " | ".
        assertEquals(Arrays.asList("Caleb Rourke", "#17 | 30 yrs | 6'1\" | 200 lbs"), texts.subList(0, 2));
        assertTrue(texts.containsAll(Arrays.asList("Ed Comeau", "Coach")));
        assertFalse(texts.contains("Dane Kessler"));
    }

    /** Rows other than teams send the list's ids, a position and group types: the slider pages through those blocks, opened at the position; a URI names one block. */
    @Test
    public void sliderPagesThroughTheListsBlocks() throws Exception {
        // The list is opened first so its blocks are stored before the slider asks for them by id.
        ListView list = (ListView) open(SportsGenericFeedActivity.class, uri("georgiaswarm://players")).findViewById(R.id.teamRoster);
        assertTrue(await(() -> list.getAdapter().getCount() == 5));

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SportsGenericFeedActivity.class);
        // Three list ids, one per pager page.
        intent.putExtra("data", new int[]{9001, 9002, 9003});
        // Position 1 selects the second id, and the pager must open on that page.
        intent.putExtra("data2", 1);
        intent.putExtra("data3", new int[]{6});
        SportsGenericFeedActivity slider = open(SportsGenericFeedActivity.class, intent);
        ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
        // More than one child means a page next to the current one has been built, so find() can
        // reach a row that is off the current page.
        assertTrue(await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && pager.getChildCount() > 1));

        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(pager).contains("Owen Lachance"));
        assertNotNull(find(pager, "Tyler Brandt"));

        // scheme://players/<id>: that one stored block, with no group types given.
        ViewPager one = (ViewPager) open(SportsGenericFeedActivity.class, uri("georgiaswarm://players/9003")).findViewById(R.id.pager);
        // A single id gives a one-page adapter, and the child check makes sure that page is built.
        assertTrue(await(() -> one.getAdapter() != null && one.getAdapter().getCount() == 1 && one.getChildCount() == 1));
        assertEquals(Arrays.asList("Caleb Rourke"), texts(one));
    }
}
