/*
 * Each test starts from the home screen opened by the home deep link and ends by taking it through
 * pause, stop and destroy. The menu test attaches a fresh NavigationMenuHelperImpl to the home
 * drawer, clicks each titled item on the home activity, and checks the started intent's "TITLE"
 * extra and target. The tab test clicks three tabs. opens resolves each intent through the package
 * manager, so implicit intents are checked against the declared activities too.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;

import com.melvoto.android.core.R;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;
import com.symenix.android.base.helper.NavMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The feed screens and the in-app browser are reached from the home screen: its side menu and its tab bar. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensReachTest {
    /**
     * Kept as a controller so tearDown can drive the lifecycle to its end.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home"))).setup();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    @Test
    public void menuItemsOpenTheFeedAndBrowserScreens() {
        NavigationMenuHelperImpl menu = new NavigationMenuHelperImpl();
        menu.setDrawerLayout((DrawerLayout) home.get().findViewById(R.id.drawer_layout));
        // Pairs of menu title and expected screen. Several titles open WebViewActivity, so only
        // the "TITLE" extra tells them apart.
        Object[][] expected = {{"Social", SocialTabStripActivity.class}, {"Interact", SocialActivity.class},
                {"Video & Audio", GenericFeedActivity.class}, {"Live Video", WebViewActivity.class},
                {"Guest Assist", WebViewActivity.class}, {"FAQ", WebViewActivity.class}};
        for (Object[] item : expected) {
            menu.handleItemClick(home.get(), item(menu, (String) item[0]));
            // getNextStartedActivity takes intents one at a time, in order, so each click must be
            // read before the next click.
            Intent started = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(item[0], started.getStringExtra("TITLE"));
            assertEquals(((Class<?>) item[1]).getName(), opens(started));
        }
    }

    @Test
    public void tabsOpenSocialVideoAndTickets() {
        // Only tabs 2 to 4 are checked. The two arrays are matched by index.
        int[] tabs = {R.id.llTab2, R.id.llTab3, R.id.llTab4};
        Class<?>[] expected = {SocialTabStripActivity.class, GenericFeedActivity.class, WebViewActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            home.get().findViewById(tabs[i]).performClick();
            assertEquals(expected[i].getName(), opens(shadowOf(home.get()).getNextStartedActivity()));
        }
    }

    private static NavMenuItem item(NavigationMenuHelperImpl menu, String title) {
        for (NavMenuItem item : menu.getMenuItems(RuntimeEnvironment.getApplication())) {
            if (title.equals(item.title)) {
                return item;
            }
        }
        // The message names the missing title, so a renamed menu entry shows up directly in the
        // failure.
        throw new AssertionError("No menu item " + title);
    }

    private static String opens(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The intent is printed when nothing resolves it.
        assertNotNull(intent.toString(), info);
        return info.activityInfo.name;
    }
}
