/*
 * Opens venue info lists built from string-array resources and checks their rows and the URIs that
 * clicks start. The plain venueinfo link uses the default arrays. A fanzone link names its title
 * string and its arrays as path segments and opens the FanzoneInfoActivity subclass. Loading a
 * config entry switches the rows to a different URI array.
 */
package com.symenix.android.venueinfo.activity;

import static com.symenix.testing.ScreenDriver.clickRow;
import static com.symenix.testing.ScreenDriver.nextStarted;
import static com.symenix.testing.ScreenDriver.open;
import static com.symenix.testing.ScreenDriver.rows;
import static com.symenix.testing.ScreenDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.SparseArray;
import android.widget.ListView;

import com.symenix.android.base.config.Config;
import com.symenix.android.venueinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The venue info lists built from resource arrays (the config's PlaceHolder mode) and the URIs their rows open. */
@RunWith(RobolectricTestRunner.class)
public class VenueInfoActivityTest {
    /**
     * These are the resources of the Robolectric application, so the test reads the same arrays
     * the screens read.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void arenaInfoListsTheItemsInArrayOrderAndOpensTheProductionUri() throws Exception {
        VenueInfoActivity activity = open(view("georgiaswarm://venueinfo"));
        ListView list = (ListView) activity.findViewById(R.id.lvVenue);

        assertEquals(Arrays.asList(res.getStringArray(R.array.venue_info_item_titles)), rows(list));
        clickRow(list, 1);
        // Rows and arrays share indexes here: row 1 opens entry 1 of the _prod URI array.
        assertEquals(res.getStringArray(R.array.venue_info_intent_uris_prod)[1], nextStarted(activity).getDataString());
    }

    @Test
    public void fanZoneUriNamesItsTitleAndArrays() throws Exception {
        // The segments after "list" are resource names: a title string, a default image, then the
        // title, URI and image arrays.
        VenueInfoActivity activity = open(view("georgiaswarm://fanzone/list/fanzone_title/venue_info_default_image/"
                + "fanzone_item_titles/fanzone_intent_uris/fanzone_item_images"));
        ListView list = (ListView) activity.findViewById(R.id.lvVenue);

        assertTrue(activity instanceof FanzoneInfoActivity);
        assertEquals("Fan Zone", activity.getSupportActionBar().getTitle());
        // Rows 1 to 3 hold the fanzone titles; row 0 is not checked.
        assertEquals(Arrays.asList("Swarm Shop", "Kids Zone", "Delta Community Credit Union"), rows(list).subList(1, 4));
        clickRow(list, 2);
        // Row 2 opens entry 1, so this list's rows sit one place after their array entries. The
        // URI is read from the _prod variant of the array the link names.
        assertEquals(res.getStringArray(R.array.fanzone_intent_uris_prod)[1], nextStarted(activity).getDataString());
    }

    @Test
    public void theQaEnvironmentOpensTheQaUris() throws Exception {
        SparseArray<String> qa = new SparseArray<>();
        // This config entry moves the app to its QA environment, so rows open the QA URIs instead
        // of the production ones.
        qa.put(200, "5");
        Config.Instance.loadAppConfig(qa);
        VenueInfoActivity activity = open(view("georgiaswarm://venueinfo"));

        clickRow((ListView) activity.findViewById(R.id.lvVenue), 0);
        // The QA URI is an in-app browser link whose page address carries env=qa and whose title
        // parameter is the row's title.
        assertEquals("georgiaswarm://browser?weblink=http://127.0.0.1:8765/pages/venues/directions.html?env=qa&title=Directions",
                nextStarted(activity).getDataString());
    }
}
