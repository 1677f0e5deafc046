/*
 * Opens the venue screen by deep link and checks that its list shows every title from
 * venue_info_item_titles. It then clicks the second row. The started intent must carry the second
 * entry of the production URI array and must resolve to the in-app browser activity.
 */
package com.symenix.android.sports.fragment;

import android.content.Intent;
import android.widget.ListView;

import com.melvoto.android.core.activity.WebViewActivity;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.SportsHostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenueInfoFragmentTest {
    @Rule
    public final SignedIn backend = new SignedIn();

    /** scheme://venue lists the venue links by title; a tap opens that row's link (here the in-app browser). */
    @Test
    public void venueRowOpensItsLink() throws Exception {
        SportsHostActivity screen = open(SportsHostActivity.class, uri("georgiaswarm://venue"));
        ListView list = (ListView) screen.findViewById(R.id.lvVenue);
        String[] titles = screen.getResources().getStringArray(R.array.venue_info_item_titles);
        // containsAll only needs the titles to appear somewhere among the list's texts; their
        // order and any extra rows are not checked.
        assertTrue(texts(list).containsAll(Arrays.asList(titles)));

        // Position 1 is the second row, and its URI is index 1 of venue_info_intent_uris_prod, so
        // titles and URIs line up by index.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getResources().getStringArray(R.array.venue_info_intent_uris_prod)[1], opened.getDataString());
        assertEquals(WebViewActivity.class.getName(), resolve(opened));
    }
}
