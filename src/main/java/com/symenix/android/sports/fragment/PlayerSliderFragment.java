/*
 * Pages through one player stats screen per player on a team roster, opening on the player the
 * caller asked for. onCreate builds the pager adapter, and onCreateView inflates the layout,
 * attaches the adapter, sets up the toolbar, starts the team-info loader and reads the requested
 * player id and sort order. When the loader delivers, updateUI optionally sorts the roster, hands
 * it to the adapter and moves the pager to that player's index. The adapter builds each page as a
 * PlayerStatsFragment whose only argument is the roster entry's player id. onBackPressed steps the
 * pager back one page before letting back leave the screen.
 */
package com.symenix.android.sports.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.sports.R;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;
import com.melvoto.android.core.sal.stats.TeamPlayer;

import java.util.Collections;

public class PlayerSliderFragment extends StatsBaseFragment<TeamInfo> {

    private ViewPager mPager;
    /**
     * Player to open on, matched against roster playerId values in updateUI.
     */
    private String mPlayerId;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Sort key for the roster; -1 means keep the roster in the order it was loaded.
     */
    private int mOrderBy = -1;

    public PlayerSliderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment rather than per view, and bound to the child fragment manager
        // so the player pages are owned by this fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = null;
        View rootView = inflater.inflate(R.layout.fragment_slider, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbarCustom);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        // The team info arrives later through updateUI, so the player id and sort order read below
        // are in place before any data is shown.
        initLoader(LoaderID.PlayerStats.getValue(), StatsRequestType.TeamInfo);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation closes the whole hosting activity rather than stepping back
                // through pages.
                getActivity().finish();
            }
        });
        // The fragment arguments take priority, and the activity's intent extras are consulted
        // only when they give no non-empty player id.
        bundle = getArguments();
        if (bundle != null) {
            mPlayerId = getArguments().getString("playerId");
        }

        if (TextUtils.isEmpty(mPlayerId)) {
            bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                mPlayerId = bundle.getString("playerId");
            }
        }

        // The sort order comes from whichever bundle was read last, so with an id from the
        // arguments it is read from the arguments, otherwise from the intent extras. Null extras
        // leave it at -1.
        if(bundle != null) {
            mOrderBy = bundle.getInt("sortBy", -1);
        }

        return rootView;
    }

    /**
     * The {@link FragmentStatePagerAdapter} that shows one player stats page per roster entry.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private TeamInfo mTeamInfo;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(TeamInfo teamInfo) {
            mTeamInfo = teamInfo;
        }

        @Override
        public Fragment getItem(int position) {
            // Instantiate a new fragment.
            PlayerStatsFragment playerStatsFragment = null;
            // Returns null when no data is set or the position is past the roster's end.
            if (mTeamInfo != null && mTeamInfo.roster != null && position < mTeamInfo.roster.size()) {
                playerStatsFragment = new PlayerStatsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("playerId", mTeamInfo.roster.get(position).playerId);
                playerStatsFragment.setArguments(bundle);
            }
            return playerStatsFragment;
        }

        @Override
        public int getCount() {
            // Zero pages until team info with a roster has been set.
            return (mTeamInfo != null && mTeamInfo.roster != null) ? mTeamInfo.roster.size() : 0;
        }
    }


    public boolean onBackPressed() {
        // Go to the previous page; otherwise return false so the caller handles back
        boolean retVal = false;
        // Returns true when it consumed the back press. On the first page, or before the view
        // exists, it returns false.
        if(mPager != null && mPager.getCurrentItem() != 0){
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            retVal = true;
        }
        return retVal;
    }

    @Override
    protected void updateUI(TeamInfo teamInfo) {
        if (teamInfo != null) {
            int startingCurrentSlide = 0;
            // A roster of zero or one entries is never sorted, and the shared roster list is
            // sorted in place.
            if (mOrderBy != -1 && teamInfo.roster != null && teamInfo.roster.size() > 1) {
                Collections.sort(teamInfo.roster, new TeamRosterFragment.SortRoster(mOrderBy));
            }

            // The adapter must know the new roster size before setCurrentItem below, or the pager
            // would limit the target to the old page count.
            mPagerAdapter.setData(teamInfo);

            mPagerAdapter.notifyDataSetChanged();

            if (teamInfo.roster != null) {
                // Counts entries up to the first matching id. For the roster [A, B, C] with B
                // requested the loop breaks at 1. With no match it ends at the roster size, which
                // ViewPager limits to the last page.
                for (TeamPlayer teamPlayer : teamInfo.roster) {
                    if (teamPlayer.playerId.equals(mPlayerId)) {
                        break;
                    }
                    startingCurrentSlide++;
                }
            }
            mPager.setCurrentItem(startingCurrentSlide, true);
            mPager.invalidate();
        } else {
            // Without data the pager is emptied and reset to the first page.
            mPagerAdapter.setData(null);
            mPagerAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(0, true);
        }

    }

}
