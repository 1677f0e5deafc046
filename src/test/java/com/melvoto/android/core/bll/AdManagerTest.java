package com.melvoto.android.core.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The ad report thread: reports the ad service could not take stay queued and go with the next report. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean received(int action) {
        for (JsonObject r : server.reportsReceived()) {
            if (r.get("modelid").getAsInt() == 8003 && r.get("action").getAsInt() == action && "Roster".equals(r.get("page").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportTheServiceMissedIsSentWithTheNextOne() throws Exception {
        // Only a fresh path is wanted. The file is deleted so the first start has no state file,
        // and the restart below gets the same path.
        File state = File.createTempFile("backend", ".json");
        state.delete();
        // The port comes from the backend.port system property, with 8765 as the default.
        server = BackendServer.start(Integer.getInteger("backend.port", 8765), new File("stubs/backend-data"), state);
        LocalBackend.pointConfigAt(server.port());
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
        // Stopping here means the View report below cannot be delivered, so it has to stay queued.
        server.stop();

        AdManager.Instance.reportAdActivity(8003, AdAction.View, null, "Roster", "Bottom");
        // This gives the report thread time to try the send while nothing is listening.
        Thread.sleep(1000);
        server = BackendServer.start(server.port(), new File("stubs/backend-data"), state);
        // The restarted server has received nothing yet, so the queued report has not arrived on
        // its own.
        assertTrue(server.reportsReceived().isEmpty());
        AdManager.Instance.reportAdActivity(8003, AdAction.Click, null, "Roster", "Bottom");

        // Both actions must arrive: the one queued while the server was down, and the new one. The
        // loop polls at most 50 rounds of 100 ms.
        for (int i = 0; i < 50 && !(received(2) && received(1)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(received(2));
        assertTrue(received(1));
    }
}
