/*
 * Provides the team coaches screen as a StatsBaseFragment typed to TeamInfo, setting a log tag and
 * inflating the fragment_team_coaches layout, while this fragment binds no data into that layout.
 */
package com.symenix.android.sports.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.sports.R;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.TeamInfo;

public class TeamCoachesFragment extends StatsBaseFragment<TeamInfo> {
    {
        mLogTag = "TEAM_COACHES_FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_coaches, container, false);

        return view;
    }
}
