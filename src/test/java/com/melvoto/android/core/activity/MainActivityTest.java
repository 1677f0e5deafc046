/*
 * Opens the home screen with a view link carrying the integer extras "data" 101 and "data2" 1003,
 * then runs the main looper for up to 10000 ms until the screen starts another activity. That
 * activity must be WebViewActivity, with a WEBLINK extra ending in the feed page path for 1003.
 */
package com.melvoto.android.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's part in a feed deep link: its "data"/"data2" extras reach the feed, which opens the block. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void feedDeepLinkOpensTheLinkedBlock() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://home"));
        link.putExtra("data", 101);
        link.putExtra("data2", 1003);
        final Activity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        // peekNextStartedActivity leaves the intent queued, so the next line's
        // getNextStartedActivity still returns it.
        assertTrue(MainLooper.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("WEBLINK").endsWith("/pages/feed/1003"));
    }
}
