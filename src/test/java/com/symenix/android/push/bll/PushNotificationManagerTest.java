/*
 * Works on the shared Urban Airship PushManager. setUp empties its tags and turns user
 * notifications off, so each test starts from no tags. One test toggles the first switch in the
 * settings notification list and checks the tag set and the notifications flag after each click.
 * The other starts a local backend, signs in and loads the sports into the database. It then asks
 * SportSelectionManager for one sport's tags and expects them merged with the default tags.
 */
package com.symenix.android.push.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.symenix.android.base.config.Config;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** Urban Airship tags set from the settings switches and from the chosen sports. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {
    private PushManager ua;

    @Before
    public void setUp() {
        ua = UAirship.shared().getPushManager();
        // The shared manager keeps its tags between tests, so they are reset here.
        ua.setTags(new HashSet<String>());
        ua.setUserNotificationsEnabled(false);
    }

    @Test
    public void settingsSwitchSetsAndClearsItsTag() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://settings"))).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.lvNotifications);
        // The switch in the first row of the notifications list is the one whose tag this test
        // checks.
        CompoundButton gameAlerts = (CompoundButton) list.getChildAt(0).findViewById(R.id.swSetting);

        gameAlerts.performClick();
        assertEquals(new HashSet<>(Arrays.asList("game_alerts")), ua.getTags());
        assertTrue(ua.getUserNotificationsEnabled());

        gameAlerts.performClick();
        assertTrue(ua.getTags().isEmpty());
        // The flag follows the tag set: clearing the last tag also turns user notifications off.
        assertFalse("no tag left: no user notifications", ua.getUserNotificationsEnabled());
    }

    @Test
    public void chosenSportSendsItsTagsWithTheDefaults() throws Exception {
        BackendServer server = LocalBackend.start();
        try {
            LocalBackend.pointConfigAt(server.port());
            assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
            SparseArray<String> sports = new SparseArray<>();
            sports.put(2000, "true");
            Config.Instance.loadAppConfig(sports);
            // The fetch is asynchronous; its callback stores the categories, and the loop below
            // waits until they are there.
            SportSelectionManager.Instance.getAllSportsFromServer(null, response ->
                    SportSelectionManager.Instance.saveSportsToDb(response.getCategories()));
            // Tries at most 50 times, each run moving the main looper 100 ms on and sleeping 100
            // ms, so about 5 s at most before going on, even if nothing has arrived.
            for (int i = 0; i < 50 && SportSelectionManager.Instance.getSportsWithCategories().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The push preference is switched on before the sport's tags are set.
            PushNotificationManager.Instance.setUserPushPreference(true);

            SportSelectionManager.Instance.setPushNotificationTags("NLL");

            // Expected: the two default tags plus the two tags the chosen sport adds.
            assertEquals(new HashSet<>(Arrays.asList("game_alerts", "team_news", "lax_scores", "lax_news")), ua.getTags());
            assertTrue(ua.getUserNotificationsEnabled());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
