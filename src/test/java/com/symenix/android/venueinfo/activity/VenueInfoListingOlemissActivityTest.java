/*
 * Checks the venue listing built from venue_info_list_config and the detail screen each venue
 * opens. It then checks the venues deep link with a path segment. A known segment makes the
 * listing start that venue's detail at once. An unknown one starts nothing, and the list stays on
 * screen.
 */
package com.symenix.android.venueinfo.activity;

import static com.symenix.testing.ScreenDriver.clickRow;
import static com.symenix.testing.ScreenDriver.nextStarted;
import static com.symenix.testing.ScreenDriver.open;
import static com.symenix.testing.ScreenDriver.rows;
import static com.symenix.testing.ScreenDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.symenix.android.venueinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The venues of venue_info_list_config, their detail rows and the "venues" deep link. */
@RunWith(RobolectricTestRunner.class)
public class VenueInfoListingOlemissActivityTest {

    @Test
    public void venuesAndTheirDetailsFollowTheConfigOrder() throws Exception {
        VenueInfoListingOlemissActivity listing = open(view("georgiaswarm://venues"));
        ListView venues = (ListView) listing.findViewById(R.id.lv_venuinfo);
        assertEquals(Arrays.asList("Gas South Arena Lacrosse", "Swarm Shop Team Store"), rows(venues));

        clickRow(venues, 0);
        VenueInfoOlemissActivity detail = open(nextStarted(listing));
        ListView details = (ListView) detail.findViewById(R.id.lvVenue);
        // Detail rows: one with no text, the venue name, then its link titles.
        assertEquals(Arrays.asList("", "Gas South Arena", "Directions", "Parking", "Concessions"), rows(details));

        // Row 3 is "Parking": it opens the browser link for the parking page and passes the row
        // title as a CharSequence TITLE extra.
        clickRow(details, 3);
        Intent page = nextStarted(detail);
        assertEquals("georgiaswarm://browser?weblink=http://127.0.0.1:8765/pages/venues/parking.html", page.getDataString());
        assertEquals("Parking", page.getCharSequenceExtra("TITLE").toString());
    }

    @Test
    public void aVenuesLinkOpensTheVenueItNamesAndAnUnknownOneStaysOnTheList() throws Exception {
        // The segment SHOP selects the Swarm Shop venue, and the listing starts its detail screen
        // without a click.
        VenueInfoListingOlemissActivity shop = open(view("georgiaswarm://venues/SHOP"));
        Intent detail = nextStarted(shop);
        VenueInfoOlemissActivity shown = open(detail);
        assertEquals("Swarm Shop", rows((ListView) shown.findViewById(R.id.lvVenue)).get(1));

        VenueInfoListingOlemissActivity unknown = open(view("georgiaswarm://venues/stadium"));
        // nextStarted is null when nothing was started, so an unknown venue name leads nowhere.
        assertNull(nextStarted(unknown));
    }
}
