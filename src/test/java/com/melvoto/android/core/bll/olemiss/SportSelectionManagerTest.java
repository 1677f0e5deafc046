/*
 * Loads the server's sport categories through CollegeFixture, which also picks sport 1 as a
 * favourite, then saves the same categories again to check that the pick survives. Clearing the
 * pick in the database then empties the comma-separated list of selected sports.
 */
package com.melvoto.android.core.bll.olemiss;

import com.melvoto.android.core.sal.olemiss.Categories;
import com.symenix.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The favourite sports kept in the database: across a refresh of the server's categories, and read back. */
@RunWith(RobolectricTestRunner.class)
public class SportSelectionManagerTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void picksOutliveACategoryRefreshAndReadBack() throws Exception {
        ArrayList<Categories> fromServer = CollegeFixture.signInAndLoadSports();

        // Second save of the same categories; the first happened inside the fixture before sport 1
        // was picked.
        SportSelectionManager.Instance.saveSportsToDb(fromServer);

        ArrayList<Categories> sports = SportSelectionManager.Instance.getSportsWithCategories();
        assertEquals(2, sports.size());
        assertEquals("Lacrosse", sports.get(0).getDisplayTitle());
        assertTrue(sports.get(0).isSelected());
        assertFalse(sports.get(1).isSelected());
        // Only the first sport is picked, so the list holds its id alone with no comma.
        assertEquals("1", SportSelectionManager.Instance.getCommaSeparatedSelectedSports());

        sports.get(0).setIsSelected(false);
        SportSelectionManager.Instance.updateSportSelectionStatusInDb(sports.get(0));
        // With nothing selected the list is the empty string.
        assertEquals("", SportSelectionManager.Instance.getCommaSeparatedSelectedSports());
    }
}
