/*
 * Drives the sign-in landing screen under Robolectric. Each test builds the activity from an
 * intent, triggers one choice, lets asynchronous work settle, then checks three things: which
 * activity was started, which dialog shows, and what login state AuthManager reports. Skip is
 * checked twice. With no follow-on intent it opens the sports picker. With a nextintent extra it
 * only raises a dialog. The Facebook choice hides the choices while the login activity runs and
 * brings them back once a cancelled result is fed in. The terms link is checked by clicking its
 * span and resolving the intent it starts.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.testing.AccountSteps;
import com.symenix.testing.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in landing's choices: skip, Facebook and the terms link. */
@RunWith(RobolectricTestRunner.class)
public class SignInLandingFragmentTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * setup() runs create, start and resume, so the views exist before any click; the intent
     * passed in is what the screen reads as its own.
     */
    private static Activity landing(Intent intent) {
        return Robolectric.buildActivity(SignInLandingActivity.class, intent).setup().get();
    }

    @Test
    public void skipSignsInAnonymouslyAndOpensTheSportsPicker() throws Exception {
        Activity screen = landing(new Intent());

        screen.findViewById(R.id.btn_skip).performClick();
        final Intent[] next = new Intent[1];
        // Skip finishes asynchronously, so the test polls until a start is recorded. The
        // one-element array lets the lambda hand back the intent it found, since a lambda may only
        // capture effectively final locals.
        AccountSteps.settleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);

        // No sports picked yet: the picker comes before home.
        assertEquals(SportsSelectionActivity.class.getName(), next[0].getComponent().getClassName());
        // 2 is the anonymous state, the same value the next test's comment names.
        assertEquals(2, AuthManager.Instance.getLoginState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void skipBeforeAScreenThatNeedsASignInOnlyExplains() throws Exception {
        Intent profile = new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://myprofile"));
        // nextintent carries the screen the user was heading to, and data is an extra integer
        // passed with it. With them present, skip is expected to stop at a dialog rather than
        // navigate.
        Activity screen = landing(new Intent().putExtra("nextintent", profile).putExtra("data", 1));

        screen.findViewById(R.id.btn_skip).performClick();
        // A fixed settle instead of a poll, because the expected outcome is that nothing starts
        // and a poll would have no condition to wait for.
        AccountSteps.settle(300);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No account signed in; a background call may still have signed in anonymously (state 2).
        org.junit.Assert.assertNotEquals(1, AuthManager.Instance.getLoginState());
    }

    @Test
    public void facebookGoesThroughTheFacebookPackageAndACancelReturnsToTheChoices() throws Exception {
        Activity screen = landing(new Intent());
        View choices = screen.findViewById(R.id.rl_parent);

        screen.findViewById(R.id.rl_connect_fb).performClick();
        // The login is started for a result, so it is read from the for-result queue rather than
        // the plain started-activity queue.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(View.GONE, choices.getVisibility());

        // Facebook cannot be reached here: its activity ends cancelled, as it does without a network.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
        // Hands the cancelled code and result intent back to the landing screen as
        // onActivityResult would see them, matched by the same intent that was started.
        shadowOf(screen).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        AccountSteps.settle(200);

        assertEquals(View.VISIBLE, choices.getVisibility());
        // The cancel leaves the state at 0, distinct from the anonymous 2 checked in the skip
        // test.
        assertEquals(0, AuthManager.Instance.getLoginState());
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        Activity screen = landing(new Intent());
        TextView terms = (TextView) screen.findViewById(R.id.tos);

        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

        // The span starts its activity through the application context, so the intent is recorded
        // on the application's shadow, not the activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("georgiaswarm://termsofservice", opened.getDataString());
        // The intent is checked by its data URI and resolved through the package manager, so the
        // test holds however the span builds it, as long as the manifest maps that URI to
        // WebViewActivity.
        assertEquals(WebViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
