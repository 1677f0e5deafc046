/*
 * Opens AtheleteDetailActivity for athlete 5001 after CollegeFixture has signed in and loaded
 * sports, then waits until the pager exists. It checks the four tab titles in order and the url
 * argument of the stats tab. It also checks that the favourite menu item turns 5001 from
 * not-favourite to favourite in FavoriteManager.
 */
package com.melvoto.android.core.activity.olemiss;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An athlete opened by id: fetched from the server, the tabs his data fills, his season stats page, the favourite star. */
@RunWith(RobolectricTestRunner.class)
public class AtheleteDetailActivityTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in with sports loaded, through the shared college fixture.
        CollegeFixture.signInAndLoadSports();
    }

    @Test
    public void showsTheAthletesTabsAndStarsHim() throws Exception {
        Intent open = new Intent(CoreApplication.getInstance(), AtheleteDetailActivity.class);
        // The athlete is chosen by this data2 extra, and the same 5001 is later the favourite key.
        open.putExtra("data2", 5001);
        final AtheleteDetailActivity activity = Robolectric.buildActivity(AtheleteDetailActivity.class, open).setup().get();
        // runUntil pumps until the pager is in the layout and returns false if it never appears.
        assertTrue(CollegeFixture.runUntil(() -> activity.findViewById(R.id.pager) != null));

        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // Lowercased so the check does not depend on how the titles are cased.
            titles.add(pages.getPageTitle(i).toString().toLowerCase());
        }
        assertEquals(Arrays.asList("profile", "stats", "photos", "twitter"), titles);
        // getItem(1) builds the stats fragment; its url ends with player 101's profile path, not
        // with the 5001 used to open the screen.
        String statsPage = ((AtheleteDetailActivity.ProfilePagerAdapter) pages).getItem(1).getArguments().getString("url");
        // The url is passed as the failure message, so a mismatch prints it.
        assertTrue(statsPage, statsPage.endsWith("/stats/api/v2/georgiaswarm/stats/player/profile/101"));

        assertFalse(FavoriteManager.Instance.isFavorite(5001));
        // Rebuilding the options menu makes menu_favourite exist before the shadow clicks it.
        activity.invalidateOptionsMenu();
        shadowOf(activity).clickMenuItem(R.id.menu_favourite);
        assertTrue(FavoriteManager.Instance.isFavorite(5001));
    }
}
