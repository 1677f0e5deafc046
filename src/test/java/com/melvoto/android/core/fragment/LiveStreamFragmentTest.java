/*
 * Drives LiveStreamActivity under Robolectric and checks one of two outcomes: the fragment's
 * WebView loads a streaming session from port 8765, or an error toast appears when nothing listens
 * there. setUp starts one backend, points the app config at its port and signs in anonymously. If
 * that backend is not on 8765, a second server is started on 8765 from the data directory, so
 * streamService and server may be one object or two. open() builds the activity and polls until a
 * URL is loaded or a toast is shown, and both tests read the result through webViewOf.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.LiveStreamActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/**
 * Live video: the signed-in user's stream authorisation is posted to R.string.live_stream_url, a fixed address on
 * port 8765, where the backend replacement answers as the streaming service would.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamFragmentTest {
    /**
     * The backend the app config points at; a test that has already stopped it sets it to null so
     * tearDown does not stop it a second time.
     */
    private BackendServer server;
    private BackendServer streamService;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
        LocalBackend.pointConfigAt(server.port());
        // Reuses the first backend when it already holds port 8765; otherwise a second server must
        // own that port, since the stream address is fixed. Example: a first backend on 54000
        // leads to a separate streamService on 8765.
        streamService = server.port() == 8765 ? server : BackendServer.start(8765, new File("stubs/backend-data"));
        // Signing in first gives getUserInfo() the e-mail that the first test expects inside the
        // served page.
        AuthManager.Instance.loginAnonymousUser();
    }

    @After
    public void tearDown() {
        // The identity check keeps a shared server from being stopped here and again below; null
        // means a test has already stopped it.
        if (streamService != null && streamService != server) {
            streamService.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void authorisedStreamOpensInTheWebView() throws Exception {
        WebView web = webViewOf(open());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/livestream/watch?session="));
        // Fetches the loaded page directly to show that the session in the URL is served for this
        // user.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page, page.contains("Offer local for " + AuthManager.Instance.getUserInfo().email + " (USD, en_US)"));
        }
    }

    @Test
    public void unreachableStreamServiceIsReported() throws Exception {
        // Stopping the only listener on 8765 makes the stream request fail.
        streamService.stop();
        if (streamService == server) {
            server = null;
        }
        // Cleared so tearDown skips a server that is already stopped.
        streamService = null;
        LiveStreamActivity activity = open();
        assertEquals(activity.getString(R.string.live_stream_error), ShadowToast.getTextOfLatestToast());
        // No loaded URL means the fragment stopped at the error and never opened the WebView.
        assertEquals(null, shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    private static LiveStreamActivity open() throws InterruptedException {
        LiveStreamActivity activity = Robolectric.buildActivity(LiveStreamActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://livestream"))).setup().get();
        // Polls at most 50 times, each with 100 ms of looper time plus 100 ms of real sleep, so
        // about 10 seconds at most; the real sleep gives background threads time while the main
        // looper is advanced.
        for (int i = 0; i < 50 && shadowOf(webViewOf(activity)).getLastLoadedUrl() == null && ShadowToast.shownToastCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return activity;
    }

    private static WebView webViewOf(LiveStreamActivity activity) {
        // Reads the fragment's WebView field directly, so the fragment must have been added under
        // the tag liveStream.
        return ((LiveStreamFragment) activity.getSupportFragmentManager().findFragmentByTag("liveStream")).mWebView;
    }
}
