/*
 * BackendRule supplies the backend for each test. The helper opens the sign-in form, types an
 * address, clicks its forgot-password link, checks that the link targets ForgotPasswordActivity,
 * and builds that screen from the same intent. One test resets a registered account, waits for the
 * confirmation dialog, and checks that its positive button closes the screen. The other uses an
 * unregistered address and waits for an error on the e-mail field.
 */
package com.melvoto.android.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.symenix.testing.AccountSteps;
import com.symenix.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting a password: the sign-in form's link to ForgotPasswordActivity, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /** The reset screen as the sign-in form opens it, with the e-mail typed there. */
    private static Activity openedFromSignIn(String email) {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        // The reset screen is built from the intent the form started, so the address reaches it
        // the way the app hands it over.
        login.findViewById(R.id.forgot_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void resetSendsTheRequestAndClosesAfterTheConfirmation() throws Exception {
        // Registered first so the address is known. The second test registers nothing.
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        Activity screen = openedFromSignIn("fan@georgiaswarm.com");
        assertEquals("fan@georgiaswarm.com", ((EditText) screen.findViewById(R.id.email)).getText().toString());

        screen.findViewById(R.id.forgot_password_button).performClick();
        // The request completes asynchronously, so settleUntil is given the appearance of a dialog
        // as its condition.
        AccountSteps.settleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.forgot_password_success),
                ((TextView) confirmation.findViewById(com.symenix.android.base.R.id.tvMessage)).getText().toString());
        confirmation.findViewById(com.symenix.android.base.R.id.btnPositive).performClick();
        assertTrue(screen.isFinishing());
        // After the reset, signing in with the original password must still return 9.
        assertEquals(9, AccountSteps.signIn("fan@georgiaswarm.com", "swarm123"));
    }

    @Test
    public void anUnknownEmailIsShownOnTheField() throws Exception {
        Activity screen = openedFromSignIn("nobody@georgiaswarm.com");
        EditText email = (EditText) screen.findViewById(R.id.email);

        screen.findViewById(R.id.forgot_password_button).performClick();
        // Here the outcome is an error on the field, not a dialog, so the wait condition differs.
        AccountSteps.settleUntil(() -> email.getError() != null);

        assertEquals(screen.getString(R.string.error_email_not_found), email.getError().toString());
    }
}
