/*
 * Opens MainActivity on a tall screen, slides out the drawer and collects the menu rows by title.
 * It then signs out, clicks Settings, and checks that the started intent resolves through the
 * manifest to SettingsActivity. openMenu scrolls the RecyclerView in fixed steps because only rows
 * that are laid out can be read.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu of the home screen: left_nav_config's items, opened by URI through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class NavigationMenuFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void menuItemOpensItsScreenByUri() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, View> items = openMenu(main);

        // containsAll requires these titles without fixing the menu's order or length.
        assertTrue(items.keySet().containsAll(Arrays.asList("Home", "Roster", "My Rewards", "Settings")));
        // The Settings row must have an icon drawable in its image view.
        assertNotNull(((ImageView) items.get("Settings").findViewById(R.id.image)).getDrawable());

        // Signed out, as after My Profile's sign-out (the feed may have signed in anonymously meanwhile).
        AuthManager.Instance.logoutUser((code, message) -> { });
        items.get("Settings").performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        MainLooper.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("georgiaswarm://settings", opened.getDataString());
        // Resolving through the package manager checks that the manifest's intent filter maps this
        // URI to SettingsActivity, not only that the intent carries the URI.
        assertEquals(SettingsActivity.class.getName(),
                main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    private static Map<String, View> openMenu(Activity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Gives the drawer one second of main-looper time to open and lay out its rows.
        MainLooper.runUntil(() -> false, 1000);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // A later pass replaces the view stored for a title it sees again, but LinkedHashMap keeps
        // the order in which titles were first seen.
        Map<String, View> items = new LinkedHashMap<>();
        // The menu is longer than the screen: scroll down to its end, reading the rows shown.
        for (int pass = 0; pass < 8; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
                // Rows without a title view are skipped.
                if (title != null) {
                    items.put(title.getText().toString(), list.getChildAt(i));
                }
            }
            // Each pass scrolls by half the list's height, so eight passes cover four list
            // heights; rows further down are not collected.
            list.scrollBy(0, list.getHeight() / 2);
            MainLooper.runUntil(() -> false, 100);
        }
        return items;
    }
}
