package com.symenix.android.sports.activity;

import android.widget.ListView;

import com.symenix.android.sports.R;
import com.symenix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SportsGenericFeedActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startSignedIn();
    }

    @After
    public void tearDown() {
        closeAll(server);
    }

    /** scheme://players: the list's own team from the "players" feed, by name; the coach is marked, another team's player left out. */
    @Test
    public void playersOfTheTeamByName() throws Exception {
        SportsGenericFeedActivity screen = open(SportsGenericFeedActivity.class, uri("georgiaswarm://players"));
        ListView list = (ListView) screen.findViewById(R.id.teamRoster);
        assertTrue(await(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 0));

        List<String> texts = texts(list);
        assertEquals(Arrays.asList("Caleb Rourke", "#17 | 30 yrs | 6'1\" | 200 lbs"), texts.subList(0, 2));
        assertTrue(texts.containsAll(Arrays.asList("Ed Comeau", "Coach")));
        assertFalse(texts.contains("Dane Kessler"));
    }
}
