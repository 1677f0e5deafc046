/*
 * Fills the create-account form field by field, presses the create button and waits for either a
 * started screen or a field error. A valid form must land on the home hub with the user signed in,
 * and the stored profile is checked by signing out and in again. An invalid form must start
 * nothing, mark each bad field and leave the user signed out.
 */
package com.melvoto.android.core.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.CreateAccountActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.testing.AccountSteps;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Creating an account (CreateAccountActivity hosting CreateAccountFragment) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    private CreateAccountActivity screen;

    @Before
    public void setUp() throws Exception {
        // A new screen with an empty intent before each test, so no form state carries over.
        screen = Robolectric.buildActivity(CreateAccountActivity.class, new Intent()).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private CharSequence error(int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    /**
     * Returns the started intent, or null when the form is refused; settleUntil stops at whichever
     * comes first, a started screen or an error on email, password or birth date.
     */
    private Intent submit() throws InterruptedException {
        screen.findViewById(R.id.create_account_button).performClick();
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that was found, since
        // getNextStartedActivity hands each intent out only once.
        AccountSteps.settleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null
                || error(R.id.email) != null || error(R.id.password) != null || error(R.id.dob) != null);
        return started[0];
    }

    @Test
    public void signUpCreatesTheAccountWithItsOptionalFields() throws Exception {
        type(R.id.email, "fan@georgiaswarm.com");
        type(R.id.password, "swarm123");
        type(R.id.fname, "Casey");
        ((DatePickerDialog.OnDateSetListener) screen).onDateSet(null, 1990, Calendar.MAY, 17);
        ((Spinner) screen.findViewById(R.id.spinner_gender)).setSelection(2);
        type(R.id.zip, "30303");

        Intent next = submit();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login state 1 after a good sign-up; the refused case below expects 0.
        assertEquals(1, AuthManager.Instance.getLoginState());
        // Signing out and in again makes the profile checked below come from the new sign-in.
        AuthManager.Instance.logoutUserInternal();
        assertEquals(0, AccountSteps.signIn("fan@georgiaswarm.com", "swarm123"));
        EditUser stored = AuthManager.Instance.getUserInfo();
        assertEquals("Casey", stored.firstName);
        // Gender spinner position 2 is stored as F.
        assertEquals("F", stored.gender);
        // Month index Calendar.MAY is 4; the stored date counts months from 1 in month/day/year
        // order, so day 17 of 1990 gives 5/17/1990.
        assertEquals("5/17/1990", stored.dateOfBirth);
        assertEquals("30303", stored.zipCode);
    }

    @Test
    public void signUpChecksTheRequiredFieldsAndTheAge() throws Exception {
        type(R.id.email, "fan@georgiaswarm");
        type(R.id.password, "abc");
        // Ten years back from today is under age whatever day the test runs.
        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -10);
        ((DatePickerDialog.OnDateSetListener) screen).onDateSet(null, child.get(Calendar.YEAR), child.get(Calendar.MONTH), 1);

        // Null means no screen started because the form was refused.
        assertNull(submit());

        assertEquals(screen.getString(R.string.error_invalid_email), error(R.id.email).toString());
        assertEquals(screen.getString(R.string.error_invalid_password), error(R.id.password).toString());
        assertEquals(screen.getString(R.string.error_underage_signup), error(R.id.dob).toString());
        // First name is optional, so there is no error even though it was left empty.
        assertNull(error(R.id.fname));
        // State 0 shows that nobody got signed in.
        assertEquals(0, AuthManager.Instance.getLoginState());
    }
}
