/*
 * Opens SettingsActivity by its URI and works its lists of switches and rows. Notification
 * switches change the push tags, and the profile row sends anonymous users to sign in first.
 * Proximity asks for fine location before turning geo on, and a Facebook result links the
 * signed-in account. The learn rows open their pages, and sign-out returns to the landing screen.
 * Helpers reach rows by position in each ListView, so they depend on each list's order and on its
 * rows being laid out. awaitDialog waits until the latest dialog is showing, and confirmations are
 * answered through their btnPositive view.
 */
package com.melvoto.android.core.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.symenix.testing.AccountSteps;
import com.symenix.testing.BackendRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (SettingsActivity hosting SettingsFragment), opened by its URI. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /** Opened as the menu opens it; the location permission is not granted, as on a first start. */
    private static SettingsActivity settings() {
        // Each call builds a new activity through setup(), so every test works on its own screen.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://settings"))).setup().get();
    }

    private static CompoundButton switchOf(SettingsActivity screen, int list, int row) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // sits at its top.
        return (CompoundButton) ((ListView) screen.findViewById(list)).getChildAt(row).findViewById(R.id.swSetting);
    }

    private static void clickRow(SettingsActivity screen, int list, int row) {
        ListView lv = (ListView) screen.findViewById(list);
        // The row index is passed as the item id as well.
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    private static Set<String> tags() {
        // Read again on each call, so each assertion sees the tags after the latest switch change.
        return CoreApplication.getInstance().getPushNotificationHelper().getTags(RuntimeEnvironment.getApplication());
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // Requires the dialog to be showing, since an earlier dismissed dialog can still be the
        // latest one.
        AccountSteps.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void notificationSwitchesSetThePushTags() throws Exception {
        AccountSteps.signInAnonymously();
        SettingsActivity screen = settings();
        // Without the location permission, the geo switch starts off.
        assertFalse(switchOf(screen, R.id.lvGeo, 0).isChecked());

        // The tags change as soon as a switch is set, with no wait; row 0 controls game_alerts, as
        // turning it off removes that tag.
        switchOf(screen, R.id.lvNotifications, 0).setChecked(true);
        switchOf(screen, R.id.lvNotifications, 2).setChecked(true);
        assertTrue(tags().contains("game_alerts"));
        assertTrue(tags().contains("promotions"));

        switchOf(screen, R.id.lvNotifications, 0).setChecked(false);
        assertFalse(tags().contains("game_alerts"));
    }

    @Test
    public void theProfileItemSendsAnonymousUsersToSignInFirst() throws Exception {
        AccountSteps.signInAnonymously();
        SettingsActivity screen = settings();

        clickRow(screen, R.id.lvEditProfile, 0);
        // Confirming the prompt leads to the landing screen, whose intent is read after a 200 ms
        // settle.
        awaitDialog().findViewById(com.symenix.android.base.R.id.btnPositive).performClick();
        AccountSteps.settle(200);

        Intent landing = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        // The landing screen receives the profile URI as nextintent, so a sign-in can continue to
        // the profile, plus an int data extra of 1.
        assertEquals("georgiaswarm://myprofile", ((Intent) landing.getParcelableExtra("nextintent")).getDataString());
        assertEquals(1, landing.getIntExtra("data", 0));
    }

    @Test
    public void proximityAsksForTheLocationThenTurnsGeoOn() throws Exception {
        SettingsActivity screen = settings();

        // Turning the switch on only requests the permission; the preference stays off until the
        // result arrives.
        switchOf(screen, R.id.lvGeo, 0).setChecked(true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(GeoManager.Instance.doesUserWantProximityServices());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with request code 102 and grant result 0, which is
        // PackageManager.PERMISSION_GRANTED; the shadow grants the permission first so any later
        // permission check agrees.
        screen.onRequestPermissionsResult(102, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});

        assertTrue(GeoManager.Instance.doesUserWantProximityServices());
    }

    @Test
    public void aFacebookSignInLinksTheSignedInAccount() throws Exception {
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        AccountSteps.signIn("fan@georgiaswarm.com", "swarm123");
        SettingsActivity screen = settings();
        SettingsFragment fragment = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // What the Facebook package hands back after its login and the Graph "me" request, which cannot reach Facebook here.
        AccessToken token = new AccessToken("fb-token", "local", "fb-1001", null, null, null, null, null, null);
        // The id in the me object matches the token's user id.
        JSONObject me = new JSONObject().put("id", "fb-1001").put("name", "Casey Jones");
        // GraphResponse has no public constructor for this, so the four-argument one is looked up
        // and made accessible.
        Constructor<GraphResponse> graph = GraphResponse.class.getDeclaredConstructor(
                com.facebook.GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        graph.setAccessible(true);

        // Calling the fragment's success handler directly skips the login flow and starts the
        // account link.
        fragment.onFacebookLoginSuccess(token, me, graph.newInstance(null, null, me.toString(), me));

        assertEquals(screen.getString(R.string.facebook_connect_success_msg),
                ((TextView) awaitDialog().findViewById(com.symenix.android.base.R.id.tvMessage)).getText().toString());
        assertTrue(AuthManager.Instance.isAccountLinked(1));
        assertTrue(AuthManager.Instance.isAccountLinked(65536));
    }

    @Test
    public void theLearnLinksOpenTheirPages() {
        SettingsActivity screen = settings();
        String[] pages = {"georgiaswarm://termsofservice", "georgiaswarm://privacypolicy", "georgiaswarm://faq"};

        // Rows map to the array's pages in order; each getNextStartedActivity consumes one intent,
        // so every click is checked on its own.
        for (int row = 0; row < pages.length; row++) {
            clickRow(screen, R.id.lvLearn, row);
            assertEquals(pages[row], shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void signOutReturnsToTheLanding() throws Exception {
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        AccountSteps.signIn("fan@georgiaswarm.com", "swarm123");
        SettingsActivity screen = settings();

        clickRow(screen, R.id.lvLogout, 0);
        awaitDialog().findViewById(com.symenix.android.base.R.id.btnPositive).performClick();
        final Intent[] next = new Intent[1];
        // The landing intent is read from the application's shadow rather than the activity's, so
        // a start made through the application context is also seen.
        AccountSteps.settleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(SignInLandingActivity.class.getName(), next[0].getComponent().getClassName());
        // State 0 matches the signed-out state seen after refused sign-ins in the login tests.
        assertEquals(0, AuthManager.Instance.getLoginState());
    }
}
