/*
 * Runs sign-up, sign-in, sign-out and automatic sign-in through AuthManager, collecting each
 * outcome in a Result callback. signUp and signIn start their call, then MainLooper.runUntil pumps
 * with a limit of 10000 until the callback stores a code. The tests chain these steps: sign up,
 * sign out, then sign in or auto-sign-in. Between steps they check the result code, the message
 * and getLoginState.
 */
package com.melvoto.android.core.bll;

import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.sal.auth.NewUser;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Accounts on the backend replacement through the app's AuthManager. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /**
     * JUnit only applies a rule held in a public field; it wraps each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /** Signs up a local account (auth source 65536, as CreateAccountFragment does); returns the result code. */
    public static int signUp(String email, String password) throws Exception {
        // The fixed first and last names are read back by signUpThenSignIn after signing in again.
        NewUser user = new NewUser();
        user.authSrc = 65536;
        user.email = email;
        user.password = password;
        user.firstName = "Jamie";
        user.lastName = "Fan";
        Result result = new Result();
        AuthManager.Instance.createUser(user, result);
        // code stays null until the callback runs, so this fails if the limit passes with no
        // result.
        assertTrue(MainLooper.runUntil(() -> result.code != null, 10000));
        return result.code;
    }

    @Test
    public void signUpThenSignIn() throws Exception {
        // Sign-up also signs in, giving state 1; the state is read right after logoutUser with no
        // waiting, so the drop to 0 happens before that call returns.
        assertEquals(0, signUp("jamie@example.com", "Hive-2024"));
        assertEquals(1, AuthManager.Instance.getLoginState());
        AuthManager.Instance.logoutUser(new Result());
        assertEquals(0, AuthManager.Instance.getLoginState());

        Result login = signIn("jamie@example.com", "Hive-2024");

        assertEquals(Integer.valueOf(0), login.code);
        assertEquals(1, AuthManager.Instance.getLoginState());
        assertEquals("jamie@example.com", AuthManager.Instance.getUserInfo().email);
        assertEquals("Jamie", AuthManager.Instance.getUserInfo().firstName);
    }

    @Test
    public void badPasswordIsRefused() throws Exception {
        signUp("sam@example.com", "Hive-2024");
        AuthManager.Instance.logoutUser(new Result());

        // Only the first letter's case differs from the stored password, so the check must be
        // case-sensitive.
        Result login = signIn("sam@example.com", "hive-2024");

        // Code 9 with this message is the refusal, and the account stays signed out.
        assertEquals(Integer.valueOf(9), login.code);
        assertEquals("The password is incorrect.", login.message);
        assertEquals(0, AuthManager.Instance.getLoginState());
    }

    /** After a sign-out there are no stored credentials, and the automatic sign-in says so. */
    @Test
    public void autoLoginAfterSignOutReportsNoCredentials() throws Exception {
        signUp("lee@example.com", "Hive-2024");
        AuthManager.Instance.logoutUser(new Result());

        Result again = new Result();
        // The code is read without pumping, so with no stored credentials the callback runs before
        // autoLoginUser returns.
        AuthManager.Instance.autoLoginUser(again);

        assertEquals(Integer.valueOf(8), again.code);
    }

    /**
     * Uses the same auth source as signUp and waits the same way; returns the whole Result so a
     * test can read the message as well.
     */
    private static Result signIn(String email, String password) throws Exception {
        Result result = new Result();
        AuthManager.Instance.loginUser(65536, email, password, result);
        assertTrue(MainLooper.runUntil(() -> result.code != null, 10000));
        return result;
    }

    /**
     * Records one completion; the Integer stays null until then, and the fields are volatile
     * because the callback may run on a thread other than the waiting test's.
     */
    static class Result implements OperationListener {
        volatile Integer code;
        volatile String message;

        @Override
        public void onOperationComplete(int errorCode, String errorMsg) {
            // message is written before code because waiters poll code != null and then read
            // message; with volatile fields, a visible code means the message is visible too.
            message = errorMsg;
            code = errorCode;
        }
    }
}
