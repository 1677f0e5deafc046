/*
 * Starts VenueActivity with a venue's name, coordinates and two address lines, all passed as
 * string extras. The container must show them in order, followed by the Directions label. The
 * directions button must start a geo: URI built from those extras.
 */
package com.symenix.android.venueinfo.activity;

import static com.symenix.testing.ScreenDriver.nextStarted;
import static com.symenix.testing.ScreenDriver.open;
import static com.symenix.testing.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.symenix.android.venueinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {

    @Test
    public void showsTheVenueItWasGivenAndAsksAMapAppForDirections() throws Exception {
        // Latitude and longitude are put in as strings, not doubles, and appear in the URI exactly
        // as written here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenueActivity.class)
                .putExtra("venue_name", "Gas South Arena").putExtra("latitude", "33.9927").putExtra("longitude", "-84.0727")
                .putExtra("venue_address1", "6400 Sugarloaf Pkwy").putExtra("venue_address2", "Duluth, GA 30097");
        VenueActivity venue = open(intent);

        assertEquals(Arrays.asList("Gas South Arena", "6400 Sugarloaf Pkwy", "Duluth, GA 30097", "Directions"),
                texts(venue.findViewById(R.id.venue_container)));
        venue.findViewById(R.id.btnVenueDirections).performClick();
        // The coordinates appear twice, once as the map point and once as the query, with the
        // venue name in parentheses and its spaces encoded as %20.
        assertEquals("geo:33.9927,-84.0727?q=33.9927,-84.0727(Gas%20South%20Arena)", nextStarted(venue).getDataString());
    }
}
