/*
 * Checks joining and then leaving a segment on the my groups screen, reached from the account list
 * of the settings screen. Every test starts from a fresh database and an anonymous sign-in. press
 * taps a row's button, waits for the dialog that follows and dismisses it. serverSegments asks
 * AuthManager for the account's segment ids and waits for the answer, so after each press the
 * server state can be compared with how the list reordered.
 */
package com.melvoto.android.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My groups: reached from the settings screen's account section, listing, joining and leaving segments. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        AccountSteps.freshDatabase();
        AccountSteps.signInAnonymously();
    }

    private static String serverSegments() throws InterruptedException {
        // A one-element holder that lets the callback pass its array out; null means no answer
        // yet.
        final int[][] ids = new int[1][];
        AuthManager.Instance.getSegments(new OperationDataListener<int[]>() {
            @Override
            public void onOperationComplete(int status, String operation, int[] result) {
                ids[0] = result;
            }
        });
        // Waits until the callback has stored a non-null result; the array is then printed, so no
        // segments reads as "[]".
        AccountSteps.settleUntil(() -> ids[0] != null);
        return Arrays.toString(ids[0]);
    }

    private static String row(ListView list, int position) {
        // Reads the title of a laid-out child, so position is a child index.
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private static void press(ListView list, int position) throws InterruptedException {
        list.getChildAt(position).findViewById(R.id.btn).performClick();
        // The button's action ends in a shown dialog, and the test takes that as the sign that the
        // request finished. Dismissing it and calling ShadowDialog.reset make the next press wait
        // for a new dialog rather than this one.
        AccountSteps.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        // Lets the list refresh for 100 ms after the dialog closes, before rows are read.
        AccountSteps.settle(100);
    }

    @Test
    public void joinAndLeaveAGroup() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://settings"))).setup().get();
        ListView account = (ListView) settings.findViewById(R.id.lvEditProfile);
        // Row 1 of the account section is expected to open my groups.
        account.performItemClick(account.getChildAt(1), 1, 1);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The intent is resolved through the package manager instead of read from getComponent, so
        // the check holds even when the intent is implicit and the manifest maps it to
        // MyGroupsActivity.
        assertEquals(MyGroupsActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(MyGroupsActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The groups load asynchronously; three rows are expected before their titles are checked.
        AccountSteps.settleUntil(() -> list.getChildCount() == 3);
        assertEquals("Game Day Alerts", row(list, 0));
        assertEquals("Season Ticket Members", row(list, 1));
        assertEquals("Swarm Kids Club", row(list, 2));

        press(list, 1);

        // Joining the second group leaves segment 1 on the server. The joined group moves to the
        // top with the Subscribed label, and the discover header follows it.
        assertEquals("[1]", serverSegments());
        assertEquals("Season Ticket Members", row(list, 0));
        assertEquals(screen.getString(R.string.Subscribed), ((Button) list.getChildAt(0).findViewById(R.id.btn)).getText().toString());
        assertEquals(screen.getString(R.string.MyGroupsDiscoverHeader), row(list, 1));

        press(list, 0);

        // Pressing the now-joined top row leaves the group: the server reports no segments and the
        // list's first row is the first group again.
        assertEquals("[]", serverSegments());
        assertEquals("Game Day Alerts", row(list, 0));
    }
}
