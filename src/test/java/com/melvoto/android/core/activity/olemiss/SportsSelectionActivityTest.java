/*
 * Checks the first-run sports picker after an anonymous sign-in. SportsSelectionActivity must list
 * two sports and keep its continue button disabled until one is picked. Picking the first row and
 * continuing stores the selection "1". It also turns on the NLL group's default tag, leaves the
 * DANCE_TEAM group's tag off and starts MainActivity. CollegeFixture.runUntil pumps the main
 * looper until each asynchronous step shows its result.
 */
package com.melvoto.android.core.activity.olemiss;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.CollegeFixture;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking favourite sports at the start: the server's sports, the pick stored, its push tags, then home. */
@RunWith(RobolectricTestRunner.class)
public class SportsSelectionActivityTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // Set by the callback, and the array lets the anonymous class write to it; any completion
        // counts, whatever its error code.
        final boolean[] signedIn = {false};
        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String message) {
                signedIn[0] = true;
            }
        });
        // setUp fails if the callback has not arrived by the time runUntil gives up.
        assertTrue(CollegeFixture.runUntil(() -> signedIn[0]));
    }

    @Test
    public void pickingASportStoresItSetsItsPushTagsAndOpensHome() throws Exception {
        SportsSelectionActivity activity = Robolectric.buildActivity(SportsSelectionActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.sportsList);
        View go = activity.findViewById(R.id.continueButton);
        // The list fills asynchronously, so the test waits for exactly two rows before checking
        // the button.
        assertTrue(CollegeFixture.runUntil(() -> list.getCount() == 2));
        assertFalse(go.isEnabled());

        // performItemClick needs a row view, so one is built from the adapter for position 0, as a
        // tap on the first row would supply.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The button is checked right after the click with no idling, so the click itself must
        // enable it.
        assertTrue(go.isEnabled());
        go.performClick();

        // The selection is read back comma-separated, and "1" means exactly one entry, 1, was
        // stored.
        assertTrue(CollegeFixture.runUntil(() -> "1".equals(SportSelectionManager.Instance.getCommaSeparatedSelectedSports())));
        PushNotificationHelper push = CoreApplication.getInstance().getPushNotificationHelper();
        NotificationTagGroup lacrosse = push.getComplexNotificationTagGroupById(PushNotificationHelper.NotificationType.RemoteConfig, "NLL");
        NotificationTagGroup dance = push.getComplexNotificationTagGroupById(PushNotificationHelper.NotificationType.RemoteConfig, "DANCE_TEAM");
        // After the pick, the NLL group's first tag is on by default and the DANCE_TEAM group's
        // first tag is off.
        assertTrue(lacrosse.getTags()[0].isTagDefaultEnabled());
        assertFalse(dance.getTags()[0].isTagDefaultEnabled());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
