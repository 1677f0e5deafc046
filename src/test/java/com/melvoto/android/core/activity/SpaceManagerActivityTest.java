/*
 * Fills the volley folder in the app cache directory by loading one image from a local backend
 * through ImageManager. It then opens the space manager screen, clicks its clear image cache
 * button and expects the folder to be empty. The backend is started and stopped by the test itself
 * rather than by a rule.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The space manager's "Clear image cache" empties the image cache the app's downloads fill. */
@RunWith(RobolectricTestRunner.class)
public class SpaceManagerActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown.
        server = LocalBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clearImageCacheEmptiesTheDownloadedImages() throws Exception {
        final Bitmap[] loaded = new Bitmap[1];
        // The callback stores the bitmap, so the wait loop below can see when the load finished.
        ImageManager.Instance.getImage(server.baseUrl() + "/images/news/arena.png", (status, message, bitmap) -> loaded[0] = bitmap);
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley");
        // Up to 50 rounds of 100 ms clock time plus 100 ms sleep, ending once the bitmap has
        // arrived and the cache holds at least one entry.
        for (int i = 0; i < 50 && (loaded[0] == null || cache.list().length == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(cache.list().length > 0);

        SpaceManagerActivity activity = Robolectric.buildActivity(SpaceManagerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://spacemanager"))).setup().get();
        activity.findViewById(R.id.clear_image_cache).performClick();
        // Checked right after the click with no idling, so the clearing must finish within the
        // click.
        assertEquals(0, cache.list().length);
    }
}
