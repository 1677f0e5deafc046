/*
 * Before each test, an e-mail account is registered and signed in on the BackendRule server, and
 * MyProfileActivity is opened through its URI and kept in screen. Tests press menu items through
 * the activity shadow, type into fields, and then wait with AccountSteps.settleUntil for an
 * asynchronous result: a dialog whose tvMessage text is checked, an error set on a field, or a
 * started activity. Saved data is checked by signing out, signing in again and reading
 * AuthManager's user info.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MyProfileActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.symenix.android.base.sal.auth.EditUser;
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
import static org.robolectric.Shadows.shadowOf;

/** My profile (MyProfileActivity hosting MyProfileFragment) of an e-mail account on the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    private Activity screen;

    @Before
    public void signIn() throws Exception {
        // The date of birth given here is the value the dob field must later show.
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", "5/17/1990");
        AccountSteps.signIn("fan@georgiaswarm.com", "swarm123");
        screen = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://myprofile"))).setup().get();
    }

    private String text(int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // Waits until any dialog has been shown and returns the most recent one.
        AccountSteps.settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // The message view id comes from the base library's R, not from the app's R.
        return ((TextView) dialog.findViewById(com.symenix.android.base.R.id.tvMessage)).getText().toString();
    }

    @Test
    public void editAndSaveSendsTheProfile() throws Exception {
        assertEquals("5/17/1990", text(R.id.dob));

        // Edit mode is entered before typing; the fields are then changed and saved in that order.
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        ((EditText) screen.findViewById(R.id.lname)).setText("Jones");
        ((EditText) screen.findViewById(R.id.phone)).setText("4045550123");
        shadowOf(screen).clickMenuItem(R.id.action_save);

        assertEquals(screen.getString(R.string.my_profile_update_success_msg), message(awaitDialog()));
        // Signing out and in again makes getUserInfo come from a new sign-in, so the checks cover
        // what was saved rather than what is still on the screen.
        AuthManager.Instance.logoutUserInternal();
        // signIn returns 0 on success.
        assertEquals(0, AccountSteps.signIn("fan@georgiaswarm.com", "swarm123"));
        EditUser stored = AuthManager.Instance.getUserInfo();
        assertEquals("Jones", stored.lastName);
        assertEquals("4045550123", stored.phone);
        // The date of birth was not edited and must keep its registered value.
        assertEquals("5/17/1990", stored.dateOfBirth);
    }

    /** A password typed and then cancelled is not checked or sent when another edit is saved. */
    @Test
    public void aCancelledPasswordEditIsNotSaved() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        ((EditText) screen.findViewById(R.id.password)).setText("abc");
        // Cancel comes between the two edits; the success message after the second save shows that
        // the "abc" password played no part.
        shadowOf(screen).clickMenuItem(R.id.action_cancel);
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        ((EditText) screen.findViewById(R.id.lname)).setText("Jones");
        shadowOf(screen).clickMenuItem(R.id.action_save);

        assertEquals(screen.getString(R.string.my_profile_update_success_msg), message(awaitDialog()));
    }

    /** An e-mail already in use is marked on the field even when the reply comes after the screen has closed. */
    @Test
    public void anEmailInUseRepliedAfterTheScreenClosedIsMarked() throws Exception {
        // A second account takes the target address; signing in again as the first account makes
        // the edit under that account.
        AccountSteps.register("other@georgiaswarm.com", "swarm123", "5/17/1990");
        AccountSteps.signIn("fan@georgiaswarm.com", "swarm123");
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        EditText email = (EditText) screen.findViewById(R.id.email);
        email.setText("other@georgiaswarm.com");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Right after save, the profile fragment is removed with commitNow, so the server's reply
        // is handled after the fragment has gone.
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof MyProfileFragment) {
                fragments.beginTransaction().remove(f).commitNow();
            }
        }

        AccountSteps.settleUntil(() -> email.getError() != null);
        // The expected text is the one ServerManager maps for error code 5, with the
        // already-registered string as the default resource.
        assertEquals(screen.getString(ServerManager.getErrorStringResource(5, R.string.error_email_already_registered)),
                email.getError().toString());
    }

    @Test
    public void signOutReturnsToTheLanding() throws Exception {
        screen.findViewById(R.id.sign_out_button).performClick();
        Dialog done = awaitDialog();
        assertEquals(screen.getString(R.string.sign_out_success_msg), message(done));

        // Confirming the sign-out dialog is what leads to the next screen.
        done.findViewById(com.symenix.android.base.R.id.btnPositive).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda stores the intent it found; a one-element array is used
        // because a lambda can only capture effectively final locals.
        AccountSteps.settleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(SignInLandingActivity.class.getName(), next[0].getComponent().getClassName());
        // After signing out, the login state is 0.
        assertEquals(0, AuthManager.Instance.getLoginState());
    }
}
