/*
 * Opens StartupActivity with an app link and checks where the Branch link's parameters send it.
 * ShadowBranchSession replaces Branch's initSession so it calls back at once with whatever the
 * test put in linkParams. openLink builds the activity, runs the main looper until idle, and
 * returns the next activity the application started. One test signs in anonymously and expects the
 * content path as a deep link. The other expects a gated path to go to the sign-in landing screen,
 * carrying the target screen's intent.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.testing.BackendRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.branch.referral.Branch;

/** A Branch link opening the app: its parameters lead StartupActivity to the screen, through sign-in where gated. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartupBranchLinkTest.ShadowBranchSession.class, instrumentedPackages = "io.branch.referral")
public class StartupBranchLinkTest {

    /** Branch's session answers with the parameters of the link that was opened, as its servers would. */
    @Implements(Branch.class)
    public static class ShadowBranchSession {
        /**
         * Static, so the shadow Robolectric creates reads the value openLink sets just before
         * building the activity.
         */
        static JSONObject linkParams;

        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener callback, Uri data, Activity activity) {
            // Answers synchronously with a null error, so the link is handled within setup().
            callback.onInitFinished(linkParams, null);
            return true;
        }
    }

    private Application app;

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set at the start of each test on the application's shared instance.
        CoreApplication.getInstance().setStartupComplete(true);
    }

    private Intent openLink(JSONObject params) {
        ShadowBranchSession.linkParams = params;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://georgiaswarm.app.link/x1"));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, link).setup().get();
        // Runs all work posted to the main looper, so handling of the link is complete before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The startup screen must finish itself after handing off to the next screen.
        assertTrue(startup.isFinishing());
        // Read from the application's shadow rather than the activity's.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linkWithHopscotchDataOpensItsContent() throws Exception {
        // An error of 0 means the anonymous sign-in succeeded before the link is opened.
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
        JSONObject data = new JSONObject("{\"contentType\":\"Section\",\"contentPath\":\"settings\",\"contentParam\":{}}");

        Intent next = openLink(new JSONObject().put("hopscotch_data", data));

        // The hopscotch data's section path "settings" becomes the deep link data string of the
        // next intent.
        assertEquals("georgiaswarm://settings", next.getDataString());
    }

    @Test
    public void linkToAGatedPathGoesThroughSignIn() throws Exception {
        Intent next = openLink(new JSONObject().put("$deeplink_path", "myprofile"));

        assertEquals(SignInLandingActivity.class.getName(), next.getComponent().getClassName());
        // The landing intent carries data 1 and, as its nextintent extra, an intent for
        // MyProfileActivity.
        assertEquals(1, next.getIntExtra("data", 0));
        assertEquals(MyProfileActivity.class.getName(), ((Intent) next.getParcelableExtra("nextintent")).getComponent().getClassName());
    }
}
