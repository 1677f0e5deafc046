/*
 * Loads team info through the base class loader and hands it to a helper that draws it, but only
 * while this page is visible to the user. Data arrival in updateUI and a visibility change in
 * setUserVisibleHint can each trigger the draw; whichever happens second draws the cached
 * teamInfo. onCreate must create the helper before onCreateView binds the inflated view to it.
 */
package com.symenix.android.sports.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.sports.R;
import com.symenix.android.sports.ui.TeamStatsHelper;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;

public class TeamStatsFragment extends StatsBaseFragment<TeamInfo> {
	/**
	 * Last data the loader delivered; kept so setUserVisibleHint can draw it when the page becomes
	 * visible after the data arrived.
	 */
	private TeamInfo teamInfo;
    private TeamStatsHelper mTeamStatsHelper = null;
    /**
     * Mirrors the latest visibility hint; it starts false, so data that arrives before the page is
     * shown is only cached.
     */
    private boolean isVisibleToUser = false;

    public TeamStatsFragment()  { mLogTag = "TEAM_STATS_FRAGMENT";  }

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

        // Created in onCreate so it exists before onCreateView calls bindView and before any
        // updateUI or setUserVisibleHint call uses it.
        mTeamStatsHelper = new TeamStatsHelper(this);
        mTeamStatsHelper.create(getActivity(), savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Starts the loader under the TeamStats id for a TeamInfo request before the view is
		// inflated; its results come back through updateUI.
		initLoader(LoaderID.TeamStats.getValue(), StatsRequestType.TeamInfo, null, true);

		View view = inflater.inflate(R.layout.fragment_teamstats, container, false);
		mTeamStatsHelper.bindView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

        // 1010: analytics enabled flag
        if (Config.Instance.getConfigBoolVal(1010)) {
            String fragmentDesc = "Team Stats";

            AnalyticsManager.Instance.trackAnalyticsScreenView(fragmentDesc,getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(fragmentDesc, getActivity());
        }
	}

	@Override
	public void onStart() {
		// Be sure to call the super class.
		super.onStart();
	}

	@Override
	public void onStop() {
		// Be sure to call the super class.
		super.onStop();
	}

	@Override
	protected void updateUI(TeamInfo ti){
		teamInfo = ti;

        // isAdded keeps the helper from drawing once the fragment is no longer attached to its
        // activity.
        if (isVisibleToUser && isAdded())   {
            mTeamStatsHelper.updateUI(teamInfo);
        }
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept whether or not data has arrived, so data that arrives while the page shows is
        // drawn by updateUI.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && teamInfo != null)   {
            mTeamStatsHelper.updateUI(teamInfo);
        }
    }
}
