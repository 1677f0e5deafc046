/*
 * Opens the team roster through its URI and waits for a known player's name to appear. It clicks
 * that row the way ListView does, then opens the player screen from the intent the click started.
 * The stats are checked by their position relative to the "Goals" label.
 */
package com.symenix.android.sports.activity;

import android.content.Intent;
import android.view.View;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerStatsActivityTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** A roster row opens that player's profile with his per-game and season stats. */
    @Test
    public void rosterRowOpensPlayerStats() throws Exception {
        TeamTabStripActivity team = open(TeamTabStripActivity.class, uri("georgiaswarm://teaminfo/roster"));
        assertTrue(await(() -> find(team.getWindow().getDecorView(), "Tyler Brandt") != null));
        View row = find(team.getWindow().getDecorView(), "Tyler Brandt");
        android.widget.ListView list = null;
        // The matched text view sits inside the row; climbing parents until the ListView is
        // reached gives the row view that getPositionForView accepts.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        list = (android.widget.ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(PlayerStatsActivity.class.getName(), intent.getComponent().getClassName());

        PlayerStatsActivity player = open(PlayerStatsActivity.class, intent);
        assertTrue(await(() -> texts(player).contains("Goals")));
        List<String> texts = texts(player);
        assertTrue(texts.contains("#4 Tyler Brandt"));
        // This depends on layout order: two places before "Goals" is "Games Played", one place
        // after is a decimal, and two places after is an integer of at least 38.
        assertEquals("Games Played", texts.get(texts.indexOf("Goals") - 2));
        assertTrue(texts.get(texts.indexOf("Goals") + 1).matches("\\d+\\.\\d+"));
        assertTrue(Integer.parseInt(texts.get(texts.indexOf("Goals") + 2)) >= 38);
    }
}
