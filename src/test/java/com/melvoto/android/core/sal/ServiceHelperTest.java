/*
 * Checks how a user-service call recovers when its sign-in token is refused. Before each test an
 * account is registered and signed in through AccountSteps, then the stored token is overwritten
 * so the next call is refused. In the first test the edit must still succeed, with a different
 * token in place afterwards. In the second, the password is reset first so the automatic sign-in
 * fails as well, and a force-auth local broadcast must arrive while the edit gets no result.
 */
package com.melvoto.android.core.sal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.testing.AccountSteps;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** A call refused with 401 (the sign-in token expired) signs in again and is sent once more. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void signIn() throws Exception {
        AccountSteps.register("fan@georgiaswarm.com", "swarm123", null);
        AccountSteps.signIn("fan@georgiaswarm.com", "swarm123");
        // Overwrites the token that sign-in just stored, so the next authenticated call carries a
        // token the backend refuses.
        AuthManager.Instance.setAuthToken("expired-token");
    }

    /**
     * Starts an edit of the current user's last name and returns the pending result without
     * waiting, so each test decides whether to await it or wait for something else.
     */
    private static AccountSteps.Result editLastName(String lastName) {
        EditUser edit = AuthManager.Instance.getUserInfo();
        edit.lastName = lastName;
        AccountSteps.Result result = new AccountSteps.Result();
        AuthManager.Instance.editUser(edit, result);
        return result;
    }

    @Test
    public void a401SignsInWithTheStoredAccountAndRepeatsTheCall() throws Exception {
        // await gives the result code, and 0 is success. The changed token and the saved last name
        // show that a new sign-in happened before the repeated call.
        assertEquals(0, editLastName("Jones").await());

        assertNotEquals("expired-token", AuthManager.Instance.getAuthToken());
        assertEquals("Jones", AuthManager.Instance.getUserInfo().lastName);
    }

    @Test
    public void whenTheSignInFailsTooTheUserIsSentToSignIn() throws Exception {
        // The reset is awaited first so that the stored credentials no longer sign in when the
        // retry tries them.
        AccountSteps.Result reset = new AccountSteps.Result();
        AuthManager.Instance.resetPassword("fan@georgiaswarm.com", reset);
        assertEquals(0, reset.await());
        final Intent[] forced = new Intent[1];
        // The force-auth signal is a local broadcast, so a receiver registered on the same
        // LocalBroadcastManager catches it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forced[0] = intent;
            }
        }, new IntentFilter(BaseActivity.ACTION_FORCE_AUTH));

        AccountSteps.Result edit = editLastName("Jones");
        AccountSteps.settleUntil(() -> forced[0] != null);

        assertEquals(BaseActivity.ACTION_FORCE_AUTH, forced[0].getAction());
        // By the time the broadcast arrives, the edit's code has not been set.
        assertNull(edit.code);
    }
}
