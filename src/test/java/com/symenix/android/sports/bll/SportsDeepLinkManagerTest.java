/*
 * Checks under Robolectric that the application's deep link manager is the sports one. It then
 * checks that a Section link with a path starts an activity whose data is the georgiaswarm scheme
 * plus that path and which resolves to the sports host screen. The backend is started signed in
 * and closed in a finally block, whatever the assertions do.
 */
package com.symenix.android.sports.bll;

import android.app.Activity;
import android.content.Intent;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.sports.activity.SportsHostActivity;
import com.symenix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.symenix.android.sports.SportsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportsDeepLinkManagerTest {

    /** A Section deep link (push or Branch) through the sports app's manager opens the sports screen of its path. */
    @Test
    public void sectionDeepLinkOpensSportsScreen() throws Exception {
        BackendServer server = startSignedIn();
        try {
            // Without this check the test could pass through another manager that happens to
            // produce the same intent.
            assertTrue(BaseApplication.theInstance().getDeepLinkManager() instanceof SportsDeepLinkManager);
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(from, "Section", "schedule/calendar", 0, 0);
            // The manager starts the screen from the given activity, so the started intent is read
            // from that activity's shadow.
            Intent opened = shadowOf(from).getNextStartedActivity();
            assertEquals("georgiaswarm://schedule/calendar", opened.getDataString());
            assertEquals(SportsHostActivity.class.getName(), resolve(opened));
        } finally {
            closeAll(server);
        }
    }
}
