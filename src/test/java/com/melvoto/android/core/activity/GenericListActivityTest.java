/*
 * Drives the settings screen under Robolectric to open its notification groups in
 * GenericListActivity, then checks that turning a switch on reaches the push helper's tags and,
 * for the group list, the server's segments. Each test starts from a fresh database and signs in.
 * It then calls openGroup, which clicks one row of the settings list, follows the intent that
 * click started and builds the list screen from it. The helpers switches, switchAt and textAt
 * address rows by child index, so they only see rows that are laid out.
 */
package com.melvoto.android.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.symenix.testing.AccountSteps;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification groups of the settings screen, each opening GenericListActivity with its switches. */
@RunWith(RobolectricTestRunner.class)
public class GenericListActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // Reset before each test so that one test's switches and segments do not carry over into
        // the next.
        AccountSteps.freshDatabase();
    }

    /** Taps the settings screen's notification group at row and opens the list it starts. */
    private static Activity openGroup(int row) throws InterruptedException {
        // setup() runs the full lifecycle, so the groups list is laid out and getChildAt returns
        // real rows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://settings"))).setup().get();
        ListView groups = (ListView) settings.findViewById(R.id.lvMultiLevelNotifications);
        // The row index is passed as both position and id. Under Robolectric the started activity
        // is only recorded, so the next line reads the intent instead of a launched screen.
        groups.performItemClick(groups.getChildAt(row), row, row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // This guards that the chosen row leads to GenericListActivity before a screen is built
        // from the same intent.
        assertEquals(GenericListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(GenericListActivity.class, intent).setup().get();
        // Gives the list's pending main-looper work 300 ms to run, so callers read filled rows.
        AccountSteps.settle(300);
        return list;
    }

    private static ListView switches(Activity list) {
        // Rows are read as laid-out children, so a row index here matches the adapter position
        // only while the list sits at its top.
        return (ListView) list.findViewById(R.id.listView);
    }

    private static CompoundButton switchAt(Activity list, int row) {
        return (CompoundButton) switches(list).getChildAt(row).findViewById(R.id.swSetting);
    }

    private static String textAt(Activity list, int row) {
        return ((TextView) switches(list).getChildAt(row).findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void aGroupsSwitchesSetItsPushTags() throws Exception {
        AccountSteps.signInAnonymously();
        // Row 1 of the settings groups list is expected to be the team alerts group, with two
        // switches titled as below.
        Activity list = openGroup(1);
        assertEquals("Team Alerts", list.getTitle().toString());
        assertEquals("Game Day", textAt(list, 0));
        assertEquals("Lineups", textAt(list, 1));

        // The tag is read straight after setChecked with no settling, so the switch's handler must
        // add "lineups" before setChecked returns.
        switchAt(list, 1).setChecked(true);

        assertTrue(CoreApplication.getInstance().getPushNotificationHelper().getTags(list).contains("lineups"));
    }

    @Test
    public void myGroupsSwitchesSubscribeToTheGroup() throws Exception {
        // A registered account is used here because row 2's group is backed by server segments,
        // not only local tags.
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        AccountSteps.signIn("fan@georgiaswarm.com", "swarm123");
        Activity list = openGroup(2);
        // Its rows arrive from an asynchronous load, so the test waits until exactly three are
        // laid out.
        AccountSteps.settleUntil(() -> switches(list).getChildCount() == 3);
        assertEquals("Game Day Alerts", textAt(list, 0));

        switchAt(list, 0).setChecked(true);
        // The one-element array lets the anonymous listener hand its result to the settleUntil
        // lambda; it stays null until the callback runs.
        final int[][] subscribed = new int[1][];
        // Gives the subscription made by the switch 500 ms to reach the backend before the
        // segments are read back.
        AccountSteps.settle(500);
        AuthManager.Instance.getSegments(new OperationDataListener<int[]>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, int[] data) {
                subscribed[0] = data;
            }
        });
        AccountSteps.settleUntil(() -> subscribed[0] != null);

        // The server should hold exactly segment 3, printed as "[3]", and the local tags should
        // now include "alerts".
        assertEquals("[3]", Arrays.toString(subscribed[0]));
        assertTrue(CoreApplication.getInstance().getPushNotificationHelper().getTags(list).contains("alerts"));
    }
}
