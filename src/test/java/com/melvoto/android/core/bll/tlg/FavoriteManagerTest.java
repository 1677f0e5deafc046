package com.melvoto.android.core.bll.tlg;

import com.melvoto.android.core.bll.AuthManagerTest;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The favourites property bag: stored on the backend replacement by FavoriteManager's sync and read back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
        LocalBackend.pointConfigAt(server.port());
        assertEquals(0, AuthManagerTest.signUp("pat@example.com", "Hive-2024"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void favouritesAreStoredAndReadBack() throws Exception {
        for (Integer id : FavoriteManager.Instance.getMyFavorites()) {
            FavoriteManager.Instance.removeFromFavorite(id);
        }
        assertTrue(FavoriteManager.Instance.addToFavorite(5001));
        assertTrue(FavoriteManager.Instance.addToFavorite(5003));

        assertTrue(FavoriteManager.Instance.syncFavouritesToServer().isSuccess);

        assertEquals(Arrays.asList("5001", "5003"), FavoriteManager.Instance.getUserFavoritesFromServer());
    }
}
