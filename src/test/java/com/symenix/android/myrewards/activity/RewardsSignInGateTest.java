/*
 * Builds a bare BaseActivity as the host screen. It then triggers the rewards menu item and a
 * reward deep link twice each: first as an anonymous user, then after creating an account. After
 * each trigger, nextStarted takes the started intent from the screen, and it is resolved against
 * the manifest. Login and account creation answer through callbacks, so the login state is polled
 * with waitUntil; the second half of each test depends on that state change having happened.
 */
package com.symenix.android.myrewards.activity;

import static com.symenix.testing.ScreenDriver.nextStarted;
import static com.symenix.testing.ScreenDriver.resolve;
import static com.symenix.testing.ScreenDriver.settle;
import static com.symenix.testing.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.DeepLinkManager;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.sal.auth.NewUser;
import com.symenix.testing.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rewards need a signed-in account: the menu item and a reward deep link send anyone else to sign in first. */
@RunWith(RobolectricTestRunner.class)
public class RewardsSignInGateTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    private BaseActivity screen;

    @Before
    public void setUp() throws Exception {
        // The screen serves only as the context for the menu helper and for DeepLinkManager; the
        // intents they start are read back from it.
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void myRewardsInTheMenuGoesThroughTheRewardSignInUnlessSignedIn() throws Exception {
        AuthManager.Instance.loginAnonymousUser((code, msg) -> { });
        // Waits for the login state this test expects after the anonymous login, before the menu
        // is used.
        waitUntil(() -> AuthManager.Instance.getLoginState() == 2);
        clickMenuItem("My Rewards");
        Intent landing = nextStarted(screen);
        // While not signed in, the rewards link is swapped for the reward sign-in link, and the
        // original rewards link travels in the "nextintent" extra.
        assertEquals("georgiaswarm://rewardlogin", landing.getDataString());
        assertEquals(SignInLandingActivity.class.getName(), resolve(landing));
        assertEquals("georgiaswarm://myrewards", ((Intent) landing.getParcelableExtra("nextintent")).getDataString());

        // Once signed in, the same menu item leads straight to the rewards screen.
        signIn();
        clickMenuItem("My Rewards");
        assertEquals(RewardsTabStripActivity.class.getName(), resolve(nextStarted(screen)));
    }

    @Test
    public void aRewardDeepLinkOpensRedemptionOnlyForASignedInUser() throws Exception {
        // The numbers 107 and 3002 are passed as given; the second must come back as data2 on the
        // redemption intent.
        new DeepLinkManager().handleDeepLink(screen, "Reward", null, 107, 3002);
        // Lets the deep-link handling finish before the started intent is read.
        settle();
        Intent landing = nextStarted(screen);
        // Here the sign-in screen is checked by its component class, not by resolving a URI.
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("georgiaswarm://redeemreward", ((Intent) landing.getParcelableExtra("nextintent")).getDataString());

        signIn();
        new DeepLinkManager().handleDeepLink(screen, "Reward", null, 107, 3002);
        Intent redeem = nextStarted(screen);
        assertEquals(RewardRedeemActivity.class.getName(), resolve(redeem));
        assertEquals(3002, redeem.getIntExtra("data2", 0));
    }

    /**
     * Builds the real menu for the screen and clicks each item whose title matches exactly; with
     * no match nothing is clicked, and nextStarted would then find no intent.
     */
    private void clickMenuItem(String title) {
        NavigationMenuHelperImpl menu = new NavigationMenuHelperImpl();
        menu.setDrawerLayout(new DrawerLayout(screen));
        for (NavMenuItem item : menu.getMenuItems(screen)) {
            if (title.equals(item.title)) {
                menu.handleItemClick(screen, item);
            }
        }
    }

    private static void signIn() throws InterruptedException {
        NewUser user = new NewUser();
        // The created account is expected to move the login state to 1, which the wait below
        // checks.
        user.authSrc = 65536;
        user.email = "fan@example.com";
        user.password = "hive-2024";
        AuthManager.Instance.createUser(user, (code, msg) -> { });
        waitUntil(() -> AuthManager.Instance.getLoginState() == 1);
    }
}
