/*
 * Signs up a fresh account before each test, then redeems a promo code for points and spends them
 * on a reward through RewardsManager's asynchronous calls. Each call reports to an Answer, whose
 * await pumps the main looper until the callback has set a code. The second test checks that a
 * refused reward leaves the account's points as the promo left them.
 */
package com.melvoto.android.core.bll;

import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;
import com.symenix.testing.BackendRule;
import com.symenix.testing.MainLooper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Points and rewards on the backend replacement through the app's RewardsManager. */
@RunWith(RobolectricTestRunner.class)
public class RewardsManagerTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        assertEquals(0, AuthManagerTest.signUp("lee@example.com", "Hive-2024"));
    }

    @Test
    public void promoPointsPayForARedeemedReward() throws Exception {
        Answer promo = new Answer();
        RewardsManager.Instance.redeemPromo("SWARM2024", promo);
        assertEquals(0, promo.await());
        // The points after the promo are the baseline, so the test does not depend on how many the
        // promo gives.
        int available = promo.account.getTotalPointsAvailable();

        Answer reward = new Answer();
        RewardsManager.Instance.redeemReward(3001, "HIVE104", reward);

        assertEquals(0, reward.await());
        // Reward 3001 costs 100 points, and both the account in the callback and the one the
        // manager returns must show the same drop.
        assertEquals(available - 100, reward.account.getTotalPointsAvailable());
        assertEquals(available - 100, RewardsManager.Instance.getAccount().getTotalPointsAvailable());
    }

    @Test
    public void wrongVendorCodeIsRefused() throws Exception {
        Answer promo = new Answer();
        RewardsManager.Instance.redeemPromo("SWARM2024", promo);
        promo.await();

        Answer reward = new Answer();
        RewardsManager.Instance.redeemReward(3001, "HIVE105", reward);

        // A wrong vendor code gives error 28 instead of 0.
        assertEquals(28, reward.await());
        assertEquals(promo.account.getTotalPointsAvailable(), RewardsManager.Instance.getAccount().getTotalPointsAvailable());
    }

    /**
     * Holds one callback; account is written before code, so once await sees a non-null code the
     * account is already visible.
     */
    static class Answer implements OperationDataListener<Account> {
        volatile Integer code;
        volatile Account account;

        @Override
        public void onOperationComplete(int errorCode, String errorMsg, Account data) {
            account = data;
            code = errorCode;
        }

        int await() throws Exception {
            // Fails the test if no code is set within the 10000 limit given to runUntil, so the
            // unboxing below never sees null.
            assertTrue(MainLooper.runUntil(() -> code != null, 10000));
            return code;
        }
    }
}
