/*
 * Replaces the analytics client calls with Robolectric shadows that write what they receive into
 * static lists. The tests then drive real app code and check which lists got which entries. The
 * lists are static because the shadows' static and instance methods have no other place to share
 * with the test. setUp clears them before each test, so events from one test never show up in the
 * next. One test builds the wallet screen from its deep link and expects every client but Segment
 * to hear the screen. The other switches on a config value and records an ad-click event directly.
 */
package com.symenix.android.base.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.melvoto.android.core.activity.appetize.MyWalletActivity;
import com.segment.android.Analytics;
import com.segment.android.models.Options;
import com.segment.android.models.Props;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.config.Config;
import com.symenix.android.cbslive.tracking.AdobeAnalyticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.branch.referral.Branch;

/** Screen events reach the analytics clients the config chooses: Flurry or Segment, Branch, Google Analytics, Adobe. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {AnalyticsManagerTest.FlurryEvents.class, AnalyticsManagerTest.SegmentEvents.class,
        AnalyticsManagerTest.BranchEvents.class, AnalyticsManagerTest.AdobeEvents.class},
        instrumentedPackages = {"com.flurry.android", "com.segment.android", "io.branch.referral", "com.symenix.android.cbslive.tracking"})
public class AnalyticsManagerTest {
    // Each list holds, for one client, the event names or screen names it was handed, or a name
    // followed by the printed properties.
    static final List<String> flurry = new ArrayList<>();
    static final List<String> segment = new ArrayList<>();
    static final List<String> branch = new ArrayList<>();
    static final List<String> adobe = new ArrayList<>();

    @Implements(FlurryAgent.class)
    public static class FlurryEvents {
        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventName) {
            flurry.add(eventName);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
            // Appends the map's toString, so a check has to match the map's printed form.
            flurry.add(eventName + parameters);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Implements(Analytics.class)
    public static class SegmentEvents {
        @Implementation
        protected static void track(String event, Props properties, Options options) {
            // The Props are printed right after the event name; with only adid left, the entry
            // reads AD_CLICK{adid=8001}.
            segment.add(event + properties);
        }
    }

    @Implements(Branch.class)
    public static class BranchEvents {
        /**
         * Shadows an instance method, so the call is recorded on whichever Branch instance the app
         * uses.
         */
        @Implementation
        protected void userCompletedAction(String action) {
            branch.add(action);
        }
    }

    @Implements(AdobeAnalyticsManager.class)
    public static class AdobeEvents {
        @Implementation
        protected void trackScreenEventForAdobeAnalytics(String screenName) {
            adobe.add(screenName);
        }
    }

    @Before
    public void setUp() {
        // The lists are shared statics, and clearing them here keeps events from earlier tests
        // out.
        flurry.clear();
        segment.clear();
        branch.clear();
        adobe.clear();
    }

    @Test
    public void walletScreenViewReachesFlurryBranchGoogleAndAdobe() {
        // The screen event is expected once setup() has taken the activity through its start.
        Robolectric.buildActivity(MyWalletActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://mywallet"))).setup();

        assertTrue(flurry.contains("VIEW_MY_WALLET"));
        assertTrue(branch.contains("VIEW_MY_WALLET"));
        // Google Analytics is checked on the manager's own tracker: the value stored under "&cd"
        // must be the screen name.
        assertEquals("My Wallet", AnalyticsManager.Instance.mTracker.get("&cd"));
        assertTrue(adobe.contains("My Wallet"));
        // With the config this test runs under, Segment gets nothing.
        assertTrue(segment.isEmpty());
    }

    @Test
    public void withSegmentOnEventsGoToSegmentOnlyWithoutEmptyProperties() {
        SparseArray<String> values = new SparseArray<>();
        // Config id 1011 is set to "true" for the Segment case; after that, events are expected in
        // the Segment list only.
        values.put(1011, "true");
        Config.Instance.loadAppConfig(values);
        Map<AnalyticsEventProperty, String> props = new java.util.HashMap<>();
        props.put(AnalyticsEventProperty.adid, "8001");
        // The property with an empty value must be dropped before sending, which is why the
        // expected entry holds adid alone.
        props.put(AnalyticsEventProperty.msg, "");

        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.AD_CLICK, props);

        // An exact list is expected: one event, in this printed form, and no other Segment call.
        assertEquals(Collections.singletonList("AD_CLICK{adid=8001}"), segment);
        assertTrue(flurry.isEmpty());
        assertTrue(branch.isEmpty());
    }
}
