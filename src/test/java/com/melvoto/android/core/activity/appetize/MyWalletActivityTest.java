package com.melvoto.android.core.activity.appetize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.appetizeclientlibrary.android.data.User;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.sal.auth.LoginInfo;
import com.symenix.android.base.sal.auth.NewUser;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The wallet: a signed-in fan is signed into the payment client with the account; nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {
    /**
     * Application context used by User and by the shadow that records started activities; it is
     * set fresh before each test.
     */
    private Application app;

    /**
     * JUnit only applies a rule held in a public field, and it runs the rule around each test.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starting signed out makes isUserLoggedIn false at first, so later assertions measure
        // only what the test itself did.
        User.signoutCurrentUser(app);
    }

    private static MyWalletActivity openWallet() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the caller looks them up.
        return Robolectric.buildActivity(MyWalletActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("georgiaswarm://mywallet"))).setup().get();
    }

    @Test
    public void signedInFanContinuesIntoTheWalletWithTheAccount() throws Exception {
        // Minus one marks the callback as not yet run; a one-slot array lets the lambda write to
        // it.
        final int[] done = {-1};
        AuthManager.Instance.createUser(new NewUser(new LoginInfo(65536, null, "fan@example.com", "Swarm2024!")),
                (errorCode, errorMsg) -> done[0] = errorCode);
        // Waits at most 50 rounds of 100 ms, about five seconds. idleFor runs main-looper tasks
        // due in that span, and the sleep gives work on other threads real time. The loop stops
        // once the callback has stored a code of zero or more.
        for (int i = 0; i < 50 && done[0] < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // AuthManagerTest expects this same state after a sign-up, and the wallet checks below
        // depend on it.
        assertEquals(1, AuthManager.Instance.getLoginState());
        MyWalletActivity wallet = openWallet();
        // With an account signed in, the sign-out control stays hidden.
        assertEquals(View.GONE, wallet.findViewById(R.id.sign_out).getVisibility());

        wallet.findViewById(R.id.button).performClick();

        assertTrue(User.isUserLoggedIn(app));
        // A null next activity means the click signed the client in without sending the fan to
        // another screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * The h800dp qualifier fixes the screen height, so the number of scrolls needed to reach the
     * row does not depend on the default device.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp")
    public void anonymousFanIsAskedToSignInFromTheMenu() {
        // The synchronous form returns its result directly, and 0 means success, as elsewhere in
        // this suite.
        assertEquals(0, AuthManager.Instance.loginAnonymousUser().getError());
        MyWalletActivity wallet = openWallet();
        RecyclerView menu = (RecyclerView) wallet.findViewById(R.id.recyclerView);
        View item = null;
        // The menu is longer than the screen: scroll down until its My Wallet row shows.
        for (int pass = 0; pass < 10 && item == null; pass++) {
            // Only rows that are laid out are children, so an off-screen row is found only after a
            // scroll brings it in.
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.title);
                if (title != null && "My Wallet".contentEquals(title.getText())) item = menu.getChildAt(i);
            }
            if (item == null) {
                // Scrolling half the height per pass puts every row on screen in some pass, and
                // idling lets the RecyclerView lay out the new rows before the next search; ten
                // passes cover five screen heights.
                menu.scrollBy(0, menu.getHeight() / 2);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        item.performClick();
        // Returns the most recently shown dialog, which is the sign-in prompt the click opened.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sign_in_prompt_text), ((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
        prompt.findViewById(R.id.btnPositive).performClick();
        // Accepting the prompt posts the navigation, so the looper must run before the started
        // intent can be read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        // The landing intent wraps the wallet's deep link under nextintent, so the app can return
        // there after sign-in, while the client stays signed out.
        assertEquals(Uri.parse("georgiaswarm://mywallet"), ((Intent) landing.getParcelableExtra("nextintent")).getData());
        assertFalse(User.isUserLoggedIn(app));
    }
}
