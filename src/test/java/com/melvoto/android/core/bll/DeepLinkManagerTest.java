/*
 * Hands the application's deep-link handler a content type, path, model definition id and item id,
 * then catches the activity it starts to check the screen and its extras. Each call to follow
 * builds a fresh DevelopmentActivity as host, so host is always the activity of the latest link.
 * Most tests sign in anonymously first; the gating test follows its first link before any sign-in
 * and expects a landing screen that wraps the real target.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.development.DevelopmentActivity;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.sports.bll.SportsDeepLinkManager;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Deep links through the app's handler (SportsDeepLinkManager): each content type opens its screen, gated ones via sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {
    /**
     * Robolectric application whose shadow records the intents started by any activity, read by
     * follow.
     */
    private Application app;

    /**
     * Backend replacement for each test; the expected web link in the content block test is built
     * from its base URL.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Set anew by each follow call and read afterwards to check whether the handler finished it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test relies on the shared application handing out the sports handler, so this
        // fails early if it does not.
        assertTrue(BaseApplication.theInstance().getDeepLinkManager() instanceof SportsDeepLinkManager);
    }

    /**
     * Returns the first intent started after the link is handled, or null if none shows within 50
     * rounds of 100 ms looper time plus 100 ms real sleep. The sleep lets work that does not run
     * on the looper, such as backend replies, make progress between passes.
     */
    private Intent follow(String type, String path, int modelDefId, int id) throws Exception {
        host = Robolectric.buildActivity(DevelopmentActivity.class).setup().get();
        BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(host, type, path, modelDefId, id);
        Intent next = null;
        // Stops as soon as an intent is seen; otherwise about 5 to 10 s pass before null comes
        // back.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        return next;
    }

    private void anonymous() {
        // Synchronous anonymous sign-in where 0 means success, so a failed sign-in stops the test
        // here rather than at a later screen check.
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
    }

    @Test
    public void contentBlockOpensItsPageFetchedFromTheModelService() throws Exception {
        anonymous();
        // The model definition id is read from the loaded config rather than written as a number;
        // item 1003 reappears as the last segment of the expected web link.
        Intent next = follow("Content Block", "", Config.Instance.getConfigIntVal(6), 1003);

        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(backend.server().baseUrl() + "/pages/feed/1003", next.getStringExtra("WEBLINK"));
    }

    @Test
    public void galleryOpensTheGalleryWithTheFetchedBlock() throws Exception {
        anonymous();
        Intent next = follow("Gallery", "", Config.Instance.getConfigIntVal(7), 1001);

        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 comes back when the extra is missing, so expecting 1 also proves the extra
        // is set.
        assertEquals(1, next.getIntExtra("GALLERY_MODE", 0));
        // The fetched block goes along whole as JSON; the check looks for one headline from the
        // backend's data.
        assertTrue(next.getStringExtra("BLOCK_JSON").contains("Swarm hold off Rock 13-10 at home"));
    }

    @Test
    public void personOpensTheAthleteAndSectionItsScreen() throws Exception {
        anonymous();
        // Item 5002 must arrive in data2, and the host activity must be finishing afterwards.
        Intent athlete = follow("Person", "", 0, 5002);
        assertEquals(AtheleteDetailActivity.class.getName(), athlete.getComponent().getClassName());
        assertEquals(5002, athlete.getIntExtra("data2", 0));
        assertTrue(host.isFinishing());

        // A section link's path becomes the host of a URI in the app's scheme, so path settings
        // gives a URI whose host is settings.
        assertEquals("georgiaswarm://settings", follow("Section", "settings", 0, 0).getDataString());
    }

    @Test
    public void gatedLinksGoThroughSignIn() throws Exception {
        // No sign-in has happened yet, so the same content block that opened directly in the
        // earlier test goes to the sign-in landing screen.
        Intent landing = follow("Content Block", "", Config.Instance.getConfigIntVal(6), 1003);
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        // The landing screen carries its destination as a nested intent under nextintent: the home
        // link with the block id in data2, not the web view.
        Intent feed = landing.getParcelableExtra("nextintent");
        assertEquals("georgiaswarm://home", feed.getDataString());
        assertEquals(1003, feed.getIntExtra("data2", 0));

        // Signing in anonymously is not enough for the rewards section; it still lands on sign-in,
        // this time with data set to 1.
        anonymous();
        landing = follow("Section", "myrewards", 0, 0);
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(1, landing.getIntExtra("data", 0));
        assertEquals("georgiaswarm://myrewards", ((Intent) landing.getParcelableExtra("nextintent")).getDataString());

        // A reward link is gated the same way; its destination is the redeem link with reward id
        // 9001 in data2.
        landing = follow("Reward", "", 0, 9001);
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        Intent redeem = landing.getParcelableExtra("nextintent");
        assertEquals("georgiaswarm://redeemreward", redeem.getDataString());
        assertEquals(9001, redeem.getIntExtra("data2", 0));
    }

    @Test
    public void unknownContentTypeOpensNothing() throws Exception {
        anonymous();
        // Venue is not a handled type, so follow waits out its whole loop and returns null.
        assertNull(follow("Venue", "", 0, 7001));
    }
}
