package com.melvoto.android.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.backend.BackendServer;
import com.symenix.testing.LocalBackend;
import com.symenix.testing.MainLooper;

import org.junit.After;
import org.junit.Before;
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

/** The sign-in landing's skip, with and without a screen that needs a sign-in ("nextintent", "data" = 1). */
@RunWith(RobolectricTestRunner.class)
public class SignInLandingActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
        LocalBackend.pointConfigAt(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void skipSignsInAnonymouslyAndOpensHome() throws Exception {
        final Activity landing = Robolectric.buildActivity(SignInLandingActivity.class).setup().get();

        landing.findViewById(R.id.btn_skip).performClick();

        assertTrue(MainLooper.runUntil(() -> shadowOf(landing).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AuthManager.Instance.getLoginState());
    }

    @Test
    public void skipToAScreenThatNeedsASignInIsRefused() throws Exception {
        AuthManager.Instance.logoutUser((code, message) -> { });
        MainLooper.runUntil(() -> AuthManager.Instance.getLoginState() == 0, 5000);
        Intent gated = new Intent(RuntimeEnvironment.getApplication(), SignInLandingActivity.class);
        gated.putExtra("nextintent", new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://myprofile")));
        gated.putExtra("data", 1);
        Activity landing = Robolectric.buildActivity(SignInLandingActivity.class, gated).setup().get();

        landing.findViewById(R.id.btn_skip).performClick();
        MainLooper.runUntil(() -> false, 500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(landing.getString(R.string.sign_in_landing_login_to_access_content),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertNull(shadowOf(landing).peekNextStartedActivity());
        assertEquals(0, AuthManager.Instance.getLoginState());
    }
}
