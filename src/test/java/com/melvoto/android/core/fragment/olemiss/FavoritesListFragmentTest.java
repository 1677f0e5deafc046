/*
 * Checks the favourites section of the home hub. Before each test, CollegeFixture signs in and
 * loads sports. With nothing favourited, the error view shows the empty-favourites string. After a
 * player is favourited, the list holds a sport header row followed by that player's row.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My Sports' favourites: none yet says so; a favourite player appears under his sport. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesListFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        CollegeFixture.signInAndLoadSports();
    }

    @Test
    public void favouritePlayersAreListedUnderTheirSport() throws Exception {
        MainActivity main = CollegeFixture.openHome();
        View empty = CollegeFixture.openSection(main, "My Sports", "Favorites").getView().findViewById(R.id.tvError);
        // The empty view becomes visible only after the load completes; runUntil polls and reports
        // whether that happened in time.
        assertTrue(CollegeFixture.runUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.favorites_empty), ((TextView) empty).getText().toString());

        CollegeFixture.openSection(main, "Lacrosse", "Roster");
        // The roster is opened before the favourite is added, and addToFavorite must report true
        // for the add to count. 5001 is the id the roster test finds behind its first row.
        assertTrue(FavoriteManager.Instance.addToFavorite(5001));
        final ListView list = (ListView) CollegeFixture.openSection(main, "My Sports", "Favorites").getView().findViewById(R.id.listView);

        // Favorites is reopened so it reads the new favourite. A count of 2 is one sport header
        // row (item 0, a plain string) plus one player row (item 1).
        assertTrue(CollegeFixture.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("Lacrosse", list.getAdapter().getItem(0));
        assertEquals("Tyler Brandt", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title1)).getText().toString());
    }
}
