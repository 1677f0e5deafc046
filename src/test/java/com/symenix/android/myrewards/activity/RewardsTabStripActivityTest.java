/*
 * Drives the rewards tab strip and the redeem screen under Robolectric against the backend that
 * BackendRule provides. The checks cover the reward list and point balance, promo codes typed in
 * or returned by the scanner, the points check on redemption, and the history list. setUp logs in
 * an anonymous user and waits for the login state to move off 0. Each test then opens screens from
 * view(...) intents and polls with waitUntil for asynchronous results. Dialogs are read through
 * dialogTexts(): the tests treat entry 0 as the heading and entry 1 as the body. Each dialog is
 * closed with pressInDialog(BTN_POSITIVE) before the next one is read.
 */
package com.symenix.android.myrewards.activity;

import static com.symenix.testing.ScreenDriver.dialogTexts;
import static com.symenix.testing.ScreenDriver.nextStarted;
import static com.symenix.testing.ScreenDriver.open;
import static com.symenix.testing.ScreenDriver.pressInDialog;
import static com.symenix.testing.ScreenDriver.rows;
import static com.symenix.testing.ScreenDriver.settle;
import static com.symenix.testing.ScreenDriver.texts;
import static com.symenix.testing.ScreenDriver.view;
import static com.symenix.testing.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.sal.rewards.Reward;
import com.symenix.android.myrewards.R;
import com.symenix.android.qrscanner.activity.QRScannerActivity;
import com.symenix.testing.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The rewards tabs against the backend: listing and points, promo codes typed or scanned, redeeming, history. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTabStripActivityTest {
    /**
     * Positive-button id from the base module's layout. Pressing it closes a result dialog so that
     * the next step's dialog is the one read.
     */
    private static final int BTN_POSITIVE = com.symenix.android.base.R.id.btnPositive;

    /**
     * Redemption arithmetic in these tests assumes every test starts from the 50-point balance
     * that the first test reads.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // The callback is ignored, so completion is detected only by polling the login state
        // below.
        AuthManager.Instance.loginAnonymousUser((code, msg) -> { });
        waitUntil(() -> AuthManager.Instance.getLoginState() != 0);
    }

    @After
    public void tearDown() throws Exception {
        // Lets work still queued by the test run out, so it does not spill into the next test.
        settle();
    }

    @Test
    public void listsTheRewardsWithTheAccountsPointsAndOpensOneToRedeem() throws Exception {
        // A URI with no path segment opens the strip on the rewards list.
        RewardsTabStripActivity tabs = open(view("georgiaswarm://myrewards"));
        ListView rewards = (ListView) tabs.findViewById(R.id.listRewards);
        // The list fills asynchronously. Reading rows before all three arrive would compare a
        // partial list.
        waitUntil(() -> rewards.getAdapter().getCount() == 3);

        assertEquals("50", ((TextView) tabs.findViewById(R.id.availablePoints)).getText().toString());
        // rows() flattens each row's text. The regex cuts from " Expires" to the end, so "100 pts
        // Swarm Rally Towel Expires …" compares as "100 pts Swarm Rally Towel".
        assertEquals(Arrays.asList("100 pts Swarm Rally Towel", "500 pts Two Upper-Level Tickets", "1500 pts Meet the Team Pass"),
                rows(rewards).stream().map(row -> row.replaceAll(" Expires.*", "")).collect(Collectors.toList()));
        // The row view is built straight from the adapter. The click can only reach the redeem
        // screen if the row carries its own listener. Position 1 is the 500-point tickets.
        rewards.getAdapter().getView(1, null, rewards).performClick();
        Intent redeem = nextStarted(tabs);
        assertEquals(RewardRedeemActivity.class.getName(), redeem.getComponent().getClassName());
        // The chosen reward travels to the redeem screen as a Parcelable under "parceldata".
        assertEquals("Two Upper-Level Tickets", ((Reward) redeem.getParcelableExtra("parceldata")).getTitle());
    }

    @Test
    public void aPromoCodeCountsOnceAndThePageComesFromTheUri() throws Exception {
        RewardsTabStripActivity tabs = open(view("georgiaswarm://myrewards/entercode"));
        // The "entercode" path segment selects pager page 1.
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());

        submitCode(tabs, "swarm2024");
        assertEquals(Arrays.asList("Code Redeemed", "250 pts"), dialogTexts().subList(0, 2));
        // submitCode waits for a dialog with more than one text. A dialog left open would satisfy
        // that at once, so it is closed first.
        pressInDialog(BTN_POSITIVE);
        // The same code in upper case is refused, so the backend matches codes without regard to
        // case.
        submitCode(tabs, "SWARM2024");
        assertEquals("This code has already been redeemed.", dialogTexts().get(1));
    }

    @Test
    public void theWebViewSegmentOpensTheRewardsWebPage() throws Exception {
        RewardsTabStripActivity tabs = open(view("georgiaswarm://myrewards/webview"));
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        // The "webview" segment selects page 3. That page's WebView loads the URL from the
        // my_rewards_web_view_url string.
        assertEquals(3, pager.getCurrentItem());
        WebView page = (WebView) pager.findViewById(com.melvoto.android.core.R.id.webview);
        assertEquals(tabs.getString(R.string.my_rewards_web_view_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aScanTheCameraCannotMakeIsReportedAndAScannedCodeIsRedeemed() throws Exception {
        // With the camera permission already granted, tapping scan starts the scanner directly
        // instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RewardsTabStripActivity tabs = open(view("georgiaswarm://myrewards/entercode"));
        Intent scan = startScan(tabs);
        assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());

        Activity scanner = open(scan);
        // The scanner finishes as soon as it opens here, leaving a result that carries no code.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's own result code and intent back to the strip, as the framework would
        // on return.
        shadowOf(tabs).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
        assertEquals("The code could not be scanned.", dialogTexts().get(1));
        pressInDialog(BTN_POSITIVE);

        // A successful scan returns the code under "data". The strip submits it like a typed code,
        // and "GOLDRUSH" is worth 100 points.
        shadowOf(tabs).receiveResult(startScan(tabs), Activity.RESULT_OK, new Intent().putExtra("data", "GOLDRUSH"));
        waitUntil(() -> dialogTexts().contains("Code Redeemed"));
        assertEquals("100 pts", dialogTexts().get(1));
    }

    @Test
    public void aRewardCostingMoreThanTheAccountHoldsIsRefusedAndARedemptionJoinsTheHistory() throws Exception {
        RewardsTabStripActivity tabs = open(view("georgiaswarm://myrewards/entercode"));
        waitUntil(() -> ((ListView) tabs.findViewById(R.id.listRewards)).getAdapter().getCount() == 3);
        // The redeem screen receives only the reward id in "data2". The rewards list is loaded
        // before it opens.
        RewardRedeemActivity towel = open(view("georgiaswarm://redeemreward").putExtra("data2", 3001));
        assertEquals("Swarm Rally Towel", texts(towel.findViewById(R.id.title)).get(0));

        // At 50 points the 100-point towel is refused.
        redeem(towel, "HIVE104");
        assertEquals("You do not have enough points for this reward.", dialogTexts().get(1));
        pressInDialog(BTN_POSITIVE);
        // The code adds 250 points, so the balance is 300. After the towel it is 300 - 100 = 200,
        // as asserted below.
        submitCode(tabs, "SWARM2024");
        pressInDialog(BTN_POSITIVE);
        redeem(towel, "HIVE104");
        assertEquals(Arrays.asList("Reward Redeemed", "Points Available: 200"), dialogTexts().subList(0, 2));
        pressInDialog(BTN_POSITIVE);
        // Closing the success dialog also finishes the redeem screen.
        assertTrue(towel.isFinishing());

        RewardsTabStripActivity history = open(view("georgiaswarm://myrewards/history"));
        ListView redeemed = (ListView) history.findViewById(R.id.listRewardHistory);
        waitUntil(() -> redeemed.getAdapter().getCount() == 2);
        assertEquals(2, ((ViewPager) history.findViewById(R.id.pager)).getCurrentItem());
        // History lists the newest entry first: the towel redeemed last comes before the earlier
        // code.
        assertTrue(rows(redeemed).get(0).startsWith("100 pts Swarm Rally Towel Redeemed"));
        assertTrue(rows(redeemed).get(1).startsWith("250 pts Code SWARM2024 Redeemed"));
    }

    @Test
    public void aRedeemScreenThatTheSystemRebuiltClosesOnSuccess() throws Exception {
        RewardsTabStripActivity tabs = open(view("georgiaswarm://myrewards/entercode"));
        waitUntil(() -> ((ListView) tabs.findViewById(R.id.listRewards)).getAdapter().getCount() == 3);
        submitCode(tabs, "SWARM2024");
        pressInDialog(BTN_POSITIVE);
        // Built through an ActivityController so that recreate() can tear the screen down and
        // rebuild it, as the system does on a configuration change.
        ActivityController<RewardRedeemActivity> towel = Robolectric.buildActivity(RewardRedeemActivity.class,
                view("georgiaswarm://redeemreward").putExtra("data2", 3001)).setup();
        towel.recreate();
        settle();

        // Redeeming on the rebuilt instance must still raise the dialog and finish that instance
        // when the dialog is closed.
        redeem(towel.get(), "HIVE104");
        assertEquals("Reward Redeemed", dialogTexts().get(0));
        pressInDialog(BTN_POSITIVE);
        assertTrue(towel.get().isFinishing());
    }

    private static Intent startScan(Activity tabs) {
        tabs.findViewById(R.id.btnScan).performClick();
        // The intent is returned so callers pass the same one to receiveResult. Robolectric
        // matches the result to the request code by that intent.
        return shadowOf(tabs).getNextStartedActivityForResult().intent;
    }

    private static void submitCode(Activity tabs, String code) throws InterruptedException {
        ((EditText) tabs.findViewById(R.id.etInput)).setText(code);
        tabs.findViewById(R.id.btnSubmit).performClick();
        // Returns once a dialog shows both a heading and a message.
        waitUntil(() -> dialogTexts().size() > 1);
    }

    private static void redeem(Activity screen, String vendorCode) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.vendorPassword)).setText(vendorCode);
        screen.findViewById(R.id.btnRedeem).performClick();
        // Same wait as submitCode. A previous dialog must be closed first, or this returns at
        // once.
        waitUntil(() -> dialogTexts().size() > 1);
    }
}
