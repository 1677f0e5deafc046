/*
 * Drives the venue screens whose content comes from the backend rule's server. Before each test an
 * anonymous sign-in is started, and the test waits until the login state is no longer 0. The first
 * test follows the venue listing to a venue's detail, then from a link row to the section intent
 * it starts. The second test opens that section directly and checks its Uber button and its Waze
 * row, which hands off through WazeInfoActivity.
 */
package com.symenix.android.venueinfo.activity;

import static com.symenix.testing.ScreenDriver.clickRow;
import static com.symenix.testing.ScreenDriver.nextStarted;
import static com.symenix.testing.ScreenDriver.open;
import static com.symenix.testing.ScreenDriver.rows;
import static com.symenix.testing.ScreenDriver.settle;
import static com.symenix.testing.ScreenDriver.view;
import static com.symenix.testing.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.venueinfo.R;
import com.symenix.android.waze.WazeInfoActivity;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The venue screens fed by the backend: the "venue" feed's list and details, the "section" feed with Uber and Waze. */
@RunWith(RobolectricTestRunner.class)
public class VenueFeedScreensTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // The callback ignores its result; the next line polls the login state instead.
        AuthManager.Instance.loginAnonymousUser((code, msg) -> { });
        waitUntil(() -> AuthManager.Instance.getLoginState() != 0);
    }

    @Test
    public void venueFeedListsVenuesWhoseDetailsSortTheirLinks() throws Exception {
        VenueListingActivity listing = open(view("georgiaswarm://venuelisting"));
        ListView venues = (ListView) listing.findViewById(android.R.id.list);
        // The listing fills asynchronously from the backend, so the test waits for exactly two
        // venues before reading rows.
        waitUntil(() -> venues.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Gas South Arena", "Swarm Shop"), rows(venues));

        clickRow(venues, 0);
        VenueDetailActivity detail = open(nextStarted(listing));
        ListView links = (ListView) detail.findViewById(R.id.lvVenue);
        // The first row has no text, the venue name comes second, and the link titles follow in
        // the order the detail screen puts them.
        assertEquals(Arrays.asList("", "Gas South Arena", "Parking", "Concessions", "Seating Chart", "Getting Here"), rows(links));

        // Row 5 is "Getting Here": it starts a venuesection URI with type=uber and passes the
        // row's title as the TITLE extra.
        clickRow(links, 5);
        Intent section = nextStarted(detail);
        assertEquals("georgiaswarm://venuesection?type=uber", section.getDataString());
        assertEquals("Getting Here", section.getStringExtra("TITLE"));
    }

    @Test
    public void sectionNamedByTheTitleOffersUberAndWazeToTheArena() throws Exception {
        // Opens the section with the same URI and TITLE extra that the detail screen started in
        // the first test.
        VenueSectionActivity section = open(view("georgiaswarm://venuesection?type=uber").putExtra("TITLE", "Getting Here"));
        ListView rows = (ListView) section.findViewById(R.id.lvVenue);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        // Four rows: one with no text, then the three section entries.
        assertEquals(Arrays.asList("", "Directions via Waze Uber", "Driving Directions", "Parking Lots"), rows(rows));

        section.findViewById(R.id.txv_uber_bttn).performClick();
        // Uber gets a pickup at the arena's coordinates, the same ones the Waze link below uses.
        assertEquals("uber://?action=setPickup&pickup[latitude]=33.9927&pickup[longitude]=-84.0727", nextStarted(section).getDataString());

        section.findViewById(R.id.waze_layout).performClick();
        Intent waze = nextStarted(section);
        assertEquals(WazeInfoActivity.class.getName(), waze.getComponent().getClassName());
        // WazeInfoActivity, opened with the intent the section started, starts a waze navigate URI
        // for those coordinates and is already finishing.
        Activity handOff = open(waze);
        assertEquals("waze://?ll=33.9927,-84.0727&navigate=yes", nextStarted(handOff).getDataString());
        assertTrue(handOff.isFinishing());
    }
}
