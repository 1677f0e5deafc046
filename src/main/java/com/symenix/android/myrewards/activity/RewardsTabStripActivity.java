package com.symenix.android.myrewards.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.myrewards.R;
import com.symenix.android.myrewards.fragment.RewardsTabStripFragment;

/**
 * Hosts the rewards tab strip (URI host myrewards); the tabs register the screen's banner ads for
 * the page in front.
 */
public class RewardsTabStripActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_my_rewards);

        // After recreation the fragment manager restores the tab strip.
        if (savedInstanceState == null)
        {
            // The tag lets the tab strip be found by RewardsTabStripFragment.TAG.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainter, new RewardsTabStripFragment(), RewardsTabStripFragment.TAG).commit();
        }
    }

    /**
     * Bottom banner ads for the page's destination; a page without one (null) shows no ads.
     */
    public void registersForAds(AdDestination adDestination)
    {
        // Null removes the ads left by the previous page instead of keeping them on a page that
        // has none.
        if (adDestination == null)
            unregisterFromAds();
        else
            registerForAds(adDestination, AdPosition.Bottom);
    }

    /**
     * Public so the tab pages can remove the screen's ads.
     */
    public void unregistersForAds()
    {
        unregisterFromAds();
    }
}
