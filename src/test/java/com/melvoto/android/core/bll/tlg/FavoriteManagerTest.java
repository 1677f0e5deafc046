/*
 * Signs up an account, clears any local favourites, adds two ids, syncs them to the backend and
 * expects the server to give back exactly those ids as strings in that order.
 */
package com.melvoto.android.core.bll.tlg;

import com.melvoto.android.core.bll.AuthManagerTest;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The favourites property bag: stored on the backend replacement by FavoriteManager's sync and read back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        assertEquals(0, AuthManagerTest.signUp("pat@example.com", "Hive-2024"));
    }

    @Test
    public void favouritesAreStoredAndReadBack() throws Exception {
        // Removes any leftover favourites so the server list can hold only the two added below.
        for (Integer id : FavoriteManager.Instance.getMyFavorites()) {
            FavoriteManager.Instance.removeFromFavorite(id);
        }
        // Each add must report true, for an id not yet among the favourites.
        assertTrue(FavoriteManager.Instance.addToFavorite(5001));
        assertTrue(FavoriteManager.Instance.addToFavorite(5003));

        assertTrue(FavoriteManager.Instance.syncFavouritesToServer().isSuccess);

        assertEquals(Arrays.asList("5001", "5003"), FavoriteManager.Instance.getUserFavoritesFromServer());
    }
}
