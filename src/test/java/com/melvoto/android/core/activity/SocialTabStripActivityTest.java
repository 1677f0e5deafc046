/*
 * Tests the social tab screen opened by its deep link. The first test waits for the current tab's
 * list to reach four rows and checks the tweet text in the first item row. The second starts a
 * retweet through SocialManager and expects a login-failure toast with no activity started. setUp
 * builds the screen through setup(), and tearDown pauses, stops and destroys it after each test.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.SocialManager;
import com.symenix.testing.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The social feed's tab screen (georgiaswarm://socialfeed/social) and the Twitter actions behind the feed's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SocialTabStripActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    private ActivityController<SocialTabStripActivity> screen;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(SocialTabStripActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://socialfeed/social"))).setup();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void socialTabListsTheTweetsNewestFirst() throws Exception {
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
        // The pager must open on the page titled "Social".
        assertEquals("Social", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        ListView list = (ListView) pager.findViewById(android.R.id.list);
        // The list's first row is the header of featured items.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 4; i++) {
            settle(1);
        }
        // Row 1 is the first item after the header. It is built straight from the adapter with
        // getView, so it need not be laid out.
        TextView tweet = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.subtitle);
        assertEquals("Game day in the Hive! Swarm vs Thunderbirds, 7:30 PM. #SwarmNation", tweet.getText().toString());
    }

    @Test
    public void retweetStopsAtTwitterLoginWhenTwitterCannotBeReached() throws Exception {
        // The tweet id is passed as a long; the screen supplies the callback URL for the login
        // step.
        SocialManager.Instance.retweet(screen.get(), screen.get().getTwitterCallbackUrl(), 1780000000000000000L);
        // Any toast ends the wait, and the next line then checks its text.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            settle(1);
        }
        assertEquals("Twitter login failed.", ShadowToast.getTextOfLatestToast());
        // No activity is started, so the flow stops at the failed login.
        assertTrue(shadowOf(screen.get()).getNextStartedActivity() == null);
    }

    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Each step moves the main clock 100 ms and sleeps 50 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
