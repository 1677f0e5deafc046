/*
 * Fills in LoginActivity's e-mail and password fields, taps sign-in and checks the outcome: a
 * started activity, a dialog, or an error on a field. signIn waits until one of those outcomes
 * appears and returns the started intent, or null when there was none. The tests cover a plain
 * sign-in that reaches MainActivity, the form's own checks, refusals from the server, and the move
 * of an anonymous user-feed row to the signed-in account when a next intent is forwarded.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.LoginActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.provider.TeamAppProvider;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with e-mail (LoginActivity hosting LoginFragment) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        AccountSteps.freshDatabase();
    }

    private static Activity loginScreen(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static Intent signIn(Activity screen, String email, String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in_button).performClick();
        // A one-element array lets the lambda keep the intent it pulls; getNextStartedActivity
        // consumes the intent, so it has to be kept on the first non-null read.
        final Intent[] started = new Intent[1];
        // Stops waiting at the first visible result: a started screen, any dialog, or an error on
        // either field.
        AccountSteps.settleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != null || error(screen, R.id.email) != null
                || error(screen, R.id.password) != null);
        // Null when the wait ended on a dialog or a field error rather than on navigation.
        return started[0];
    }

    private static CharSequence error(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    @Test
    public void signInWithEmailOpensTheMainScreen() throws Exception {
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        Activity screen = loginScreen(new Intent());

        Intent next = signIn(screen, "fan@georgiaswarm.com", "swarm123");

        // With no nextintent extra on the login intent, a successful sign-in goes to MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Expects login state 1, which the form-check test asserts is not reached without a valid
        // sign-in.
        assertEquals(1, AuthManager.Instance.getLoginState());
        assertEquals(65536, AuthManager.Instance.getAuthSource());
    }

    @Test
    public void theFormChecksStopTheSignIn() throws Exception {
        Activity screen = loginScreen(new Intent());
        String required = screen.getString(R.string.error_field_required);

        // Both fields empty: each field gets the required-field error and no screen starts.
        assertNull(signIn(screen, "", ""));
        assertEquals(required, error(screen, R.id.email).toString());
        assertEquals(required, error(screen, R.id.password).toString());

        // An address without a domain suffix gets the invalid-email error even with an acceptable
        // password.
        assertNull(signIn(screen, "fan@georgiaswarm", "swarm123"));
        assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.email).toString());

        // A valid address clears the e-mail error left by the previous attempt, while the
        // three-character password gets the invalid-password error.
        assertNull(signIn(screen, "fan@georgiaswarm.com", "abc"));
        assertNull(error(screen, R.id.email));
        assertEquals(screen.getString(R.string.error_invalid_password), error(screen, R.id.password).toString());
        // No account signed in; a background call may still have signed in anonymously (state 2).
        org.junit.Assert.assertNotEquals(1, AuthManager.Instance.getLoginState());
    }

    @Test
    public void theServersRefusalsShowTheirMessages() throws Exception {
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        Activity screen = loginScreen(new Intent());

        // An unknown address is reported as an error on the e-mail field, not in a dialog.
        assertNull(signIn(screen, "nobody@georgiaswarm.com", "swarm123"));
        assertEquals(screen.getString(R.string.error_email_not_found), error(screen, R.id.email).toString());

        // A wrong password for a known address is reported in a dialog instead, read through its
        // tvMessage view.
        assertNull(signIn(screen, "fan@georgiaswarm.com", "wrong-password"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.error_incorrect_password), ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(com.symenix.android.base.R.id.tvMessage)).getText().toString());
        // After both refusals the state is 0, unlike the form-check test, where an anonymous
        // sign-in (state 2) may already have happened.
        assertEquals(0, AuthManager.Instance.getLoginState());
    }

    @Test
    public void signInMovesTheAnonymousDataAndOpensTheNextScreen() throws Exception {
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        // The anonymous id is captured before the account sign-in so the test can see whether the
        // feed row changes owner.
        AccountSteps.signInAnonymously();
        String anonymousId = AuthManager.Instance.getUserId();
        Uri userFeed = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
        ContentValues row = new ContentValues();
        row.put("user_id", anonymousId);
        row.put("item_id", 42);
        row.put("item_type", 1);
        // One user-feed row with item_id 42 is written under the anonymous id; the query at the
        // end finds it by that item id.
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(userFeed, new ContentValues[] {row});
        Intent profile = new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://myprofile"));
        // The nextintent extra sends the successful sign-in to the profile URI instead of
        // MainActivity.
        Activity screen = loginScreen(new Intent().putExtra("nextintent", profile));

        Intent next = signIn(screen, "fan@georgiaswarm.com", "swarm123");

        assertEquals("georgiaswarm://myprofile", next.getDataString());
        String userId = AuthManager.Instance.getUserId();
        // The account id must differ from the anonymous id, or the ownership check below would
        // pass without any move.
        assertTrue(!userId.equals(anonymousId));
        // Gives the main looper 500 ms to settle before the provider is queried.
        AccountSteps.settle(500);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(userFeed, new String[] {"user_id"},
                "item_id = 42", null, null);
        // The row found by item_id 42 must now carry the signed-in user's id.
        assertTrue(c.moveToFirst());
        assertEquals(userId, c.getString(0));
        c.close();
    }
}
