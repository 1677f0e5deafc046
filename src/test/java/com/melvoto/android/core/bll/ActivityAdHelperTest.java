/*
 * Checks banner placement and reporting through ActivityAdHelper against the backend rule's
 * server. Each step uses waitFor, which pumps the main looper and sleeps until a condition holds.
 * The test waits for the banner fragment to land in the expected container, and viewReport finds
 * the server's record of the view. The venue screen registers its own ads. The wallet screens here
 * serve as hosts that the test registers for the news and social destinations. The social case
 * expects an AD_DISPLAY_OFF local broadcast and no top banner.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.appetize.MyWalletActivity;
import com.melvoto.android.core.fragment.AdBannerFragment;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.venueinfo.activity.VenueInfoActivity;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** House banner ads from the ad service: chosen by the screen's destination, placed by its position, reported. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAdHelperTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // Each test starts after the anonymous sign-in has succeeded, which is error 0.
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
    }

    /**
     * Runs up to 100 rounds of 100 ms of looper time plus real sleep, then asserts the condition
     * once more, so a timeout fails here rather than in a later step.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Fragment banner(FragmentActivity activity, int container) {
        // Returns the fragment in the given container, or null when the container holds none.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Scans every report the server received and returns the first one for ad adId with action 2
     * on the named page, or null if there is none.
     */
    private JsonObject viewReport(int adId, String page) {
        for (JsonObject r : backend.server().reportsReceived()) {
            if (r.get("modelid").getAsInt() == adId && r.get("action").getAsInt() == 2 && page.equals(r.get("page").getAsString())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void venueScreenShowsItsBannerAtTheBottomAndReportsTheView() throws Exception {
        final VenueInfoActivity venue = Robolectric.buildActivity(VenueInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://venueinfo"))).setup().get();

        // The report can arrive after the fragment shows, so each is waited for separately.
        waitFor(() -> banner(venue, R.id.BottomBannerFragContainer) instanceof AdBannerFragment);
        waitFor(() -> viewReport(8001, "VenueInfo") != null);

        assertEquals("Bottom", viewReport(8001, "VenueInfo").get("position").getAsString());
        // A Bottom registration must leave the top container empty.
        assertNull(banner(venue, R.id.TopBannerFragContainer));
    }

    @Test
    public void bannerGoesToItsPositionAndOnlyBannerAdsAreShown() throws Exception {
        final MyWalletActivity news = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Registered by hand with the Top position; ad 8001's report must then name the MainFeed
        // page.
        new ActivityAdHelper(news).registerForAds(AdDestination.NewsFeed, AdPosition.Top);
        waitFor(() -> banner(news, R.id.TopBannerFragContainer) instanceof AdBannerFragment);
        waitFor(() -> viewReport(8001, "MainFeed") != null);
        assertNull(banner(news, R.id.BottomBannerFragContainer));

        final MyWalletActivity social = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final boolean[] off = {false};
        // The receiver is registered before registerForAds, so a broadcast sent during
        // registration still reaches it.
        LocalBroadcastManager.getInstance(social).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                off[0] = true;
            }
        }, new IntentFilter(ActivityAdHelper.AD_DISPLAY_OFF));
        new ActivityAdHelper(social).registerForAds(AdDestination.SocialFeed, AdPosition.Top);
        waitFor(() -> off[0]);
        // The off broadcast came and no banner was placed at the requested top position.
        assertNull(banner(social, R.id.TopBannerFragContainer));
    }
}
