package com.symenix.android.sports.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.TeamTabStripFragment;

/**
 * Hosts the team tabs (roster, leaders, stats, standings, coaches); a launch URI such as
 * scheme://teaminfo/roster picks the tab, and the pages register the screen's ads.
 */
public class TeamTabStripActivity extends BaseActivity {

    private TeamTabStripFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_team_tab_strip);

        // The fragment is declared in the layout, so it exists once the content view is set.
        mFragment = (TeamTabStripFragment) getSupportFragmentManager().findFragmentById(R.id.fragTeamTabStrip);
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super.onBackPressed, so the fragment alone decides what back does,
        // including whether the screen closes.
        mFragment.resetSelectedPageOnBack();
    }

    /**
     * Public so the tab pages can set the screen's ads for the page in front.
     */
    public void registerAdsFromFragment(AdDestination adDestination, AdPosition adPosition) {
        registerForAds(adDestination, adPosition);
    }

    public void unregisterAdsFromFragment() {
        unregisterFromAds();
    }
}
