/*
 * These tests run a real BackendServer, started by startSignedIn with the app's configuration
 * pointed at its port and an anonymous sign-in, and stopped in tearDown. They call
 * AdManager.Instance and then poll, idling the Robolectric main looper for 100 ms and sleeping 100
 * ms per round, because ads and report results arrive asynchronously. received() looks through the
 * reports the server has recorded, and runFor() waits on the lists handed to an
 * AdManager.Callback.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.melvoto.android.core.sal.ads.Ad;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ads for a page or of given types reach only registered clients; reports the ad service could not take stay queued and go with the next report. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Set by startSignedIn and replaced when one test restarts the server; tearDown stops
     * whichever instance is current, so every test has to call startSignedIn first.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean received(int action) {
        for (JsonObject r : server.reportsReceived()) {
            // A report counts only when it has ad id 8003, the given action code and the page
            // "Roster".
            if (r.get("modelid").getAsInt() == 8003 && r.get("action").getAsInt() == action && "Roster".equals(r.get("page").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportTheServiceMissedIsSentWithTheNextOne() throws Exception {
        File state = startSignedIn();
        // The server is stopped before the first report, so that report cannot be delivered.
        server.stop();

        AdManager.Instance.reportAdActivity(8003, AdAction.View, null, "Roster", "Bottom");
        Thread.sleep(1000);
        // The server restarts on the same port and with the same state file that the sign-in used.
        server = BackendServer.start(server.port(), new File("stubs/backend-data"), state);
        // An empty list at this point shows that the first report had not reached the server
        // before the second one was made.
        assertTrue(server.reportsReceived().isEmpty());
        AdManager.Instance.reportAdActivity(8003, AdAction.Click, null, "Roster", "Bottom");

        // This polls for up to 50 rounds, about 10 seconds, until reports with both action codes
        // have arrived.
        for (int i = 0; i < 50 && !(received(2) && received(1)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(received(2));
        assertTrue(received(1));
    }

    /** Starts the backend with a new state file, signs in anonymously and returns the state file. */
    private File startSignedIn() throws Exception {
        File state = File.createTempFile("backend", ".json");
        // createTempFile creates the file, and deleting it leaves only a fresh path, so the server
        // starts with no stored state.
        state.delete();
        // The port comes from the backend.port system property, with 8765 as the default.
        server = BackendServer.start(Integer.getInteger("backend.port", 8765), new File("stubs/backend-data"), state);
        LocalBackend.pointConfigAt(server.port());
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
        return state;
    }

    private static void runFor(List<List<Ad>> received, int rounds) throws Exception {
        // Waiting stops when the rounds run out or when the latest delivered list is non-null; a
        // null delivery keeps it waiting. On timeout it returns quietly and the caller's
        // assertions fail.
        for (int i = 0; i < rounds && (received.isEmpty() || received.get(received.size() - 1) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aTypedRegistrationReceivesTheAdsOfItsTypes() throws Exception {
        startSignedIn();
        final List<List<Ad>> received = new ArrayList<>();
        AdManager.Instance.registerForAds(new AdType[] {AdType.FullScreen}, new AdManager.Callback() {
            @Override
            public void availableAds(List<Ad> ads) {
                received.add(ads);
            }
        });
        runFor(received, 50);

        List<Ad> ads = received.get(received.size() - 1);
        // The FullScreen registration receives exactly one ad, with id 8001.
        assertEquals(1, ads.size());
        assertEquals(8001, ads.get(0).getId());
    }

    @Test
    public void aPageThatUnregisteredHearsNoAds() throws Exception {
        startSignedIn();
        final List<List<Ad>> received = new ArrayList<>();
        AdManager.Callback callback = new AdManager.Callback() {
            @Override
            public void availableAds(List<Ad> ads) {
                received.add(ads);
            }
        };
        AdManager.Instance.registerForAds(AdDestination.TeamRoster, callback);
        // Unregistering straight after registering must stop any delivery to the callback.
        AdManager.Instance.unregisterFromAds(AdDestination.TeamRoster, callback);
        // Twenty rounds, about 4 seconds, give a late delivery time to show up.
        runFor(received, 20);

        assertTrue(received.isEmpty());
    }
}
