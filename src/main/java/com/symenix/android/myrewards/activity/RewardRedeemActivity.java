package com.symenix.android.myrewards.activity;

import android.database.Cursor;
import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.fragment.RewardRedeemFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;

import java.util.HashMap;
import java.util.Map;

/**
 * Redeem-a-reward screen. The reward comes as the "parceldata" extra (from the rewards list) or
 * as its id in "data2" (URI host redeemreward), and is handed to RewardRedeemFragment as its
 * "parceldata" argument. A successful redemption closes the screen with RESULT_OK.
 */
public class RewardRedeemActivity extends BaseActivity implements RewardRedeemFragment.RedeemRewardListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_my_rewards);

        // A recreated screen keeps the fragment that the system restores.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable("parceldata", getReward());

            RewardRedeemFragment frag = new RewardRedeemFragment(this);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainter, frag).commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (Config.Instance.getConfigBoolVal(1010))
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_REWARDS_VIEW);
    }

    @Override
    public void finish()
    {
        super.finish();
        TransitionHelper.Instance.activitySlideLeftToRight(this);
    }

    @Override
    public void onRewardRedeemed(int errorCode, String errorMsg, Account acct)
    {
        if (Config.Instance.getConfigBoolVal(1010))
        {
            if (errorCode == 0)
            {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_REWARDS_REWARD_REDEEM_SUCCESS);
            }
            else
            {
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                map.put(AnalyticsEventProperty.msg, errorMsg);
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_REWARDS_REWARD_REDEEM_FAIL, map);
            }
        }

        // On failure the screen stays open so the code can be entered again.
        if (errorCode == 0)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    private Reward getReward()
    {
        Reward reward = getIntent().getParcelableExtra("parceldata");

        if (reward == null)
            reward = loadReward(getIntent().getIntExtra("data2", 0));

        return reward;
    }

    /**
     * The reward with the given id from the stored rewards listing, or a reward carrying only the
     * id when the listing does not hold it.
     */
    private Reward loadReward(int rewardId)
    {
        Reward reward = new Reward();
        reward.setRewardId(rewardId);

        Cursor cursor = getContentResolver().query(TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyRewardsList),
                null, "reward_id=?", new String[]{String.valueOf(rewardId)}, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                reward.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
                reward.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                reward.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                reward.setSponsor(cursor.getString(cursor.getColumnIndex("sponsor")));
                reward.setImageFilename(cursor.getString(cursor.getColumnIndex("image_file")));
                try
                {
                    reward.setEndDate(DateTimeHelper.parseCloudDate(cursor.getString(cursor.getColumnIndex("end_date"))));
                }
                catch (Exception ex)
                {
                }
            }
            cursor.close();
        }
        return reward;
    }
}
