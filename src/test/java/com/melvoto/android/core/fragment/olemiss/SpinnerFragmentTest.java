/*
 * Checks that the spinner's sport and section choices decide which fragment the home hub shows and
 * what selection SportSelectionManager and PreferencesManager hold. Picking Lacrosse then
 * Standings shows StandingsFragment and selects code LAX with id 1. Switching to My Sports then
 * News shows the list-grid feed fragment and stores My Sports as the last category. The Lacrosse
 * code stays selected throughout.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.support.v4.app.Fragment;

import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sport spinner: the sport picked is stored for the screens, its section replaces the feed, News brings it back;
 * "My Sports" stands for the sports the user picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SpinnerFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    @Test
    public void sportAndSectionPickWhatTheHomeHubShows() throws Exception {
        MainActivity main = CollegeFixture.openHome();

        Fragment shown = CollegeFixture.openSection(main, "Lacrosse", "Standings");
        assertTrue(shown instanceof StandingsFragment);
        assertEquals("LAX", SportSelectionManager.Instance.getselectedCategoriesCode());
        // The selected ids come back as a string; with Lacrosse as the only sport selected it is
        // "1".
        assertEquals("1", SportSelectionManager.Instance.getselectedCategoriesIds(null));

        shown = CollegeFixture.openSection(main, "My Sports", "News");
        assertTrue(shown instanceof ListGridFragmentFragment);
        // Read back from the Settings group with a null default, so a value that was never stored
        // fails as null instead of matching.
        assertEquals("My Sports", PreferencesManager.Instance.retrieveValue(String.class, "Settings", SpinnerFragment.PREF_LAST_CATEGORY_SELECTED, null));
        // Choosing My Sports does not clear the sport code set by the earlier pick.
        assertEquals("LAX", SportSelectionManager.Instance.getselectedCategoriesCode());
    }
}
