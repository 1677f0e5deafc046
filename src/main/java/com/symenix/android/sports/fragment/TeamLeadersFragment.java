/*
 * Shows a team's season label, a list of stat leaders and a list of extra team stats, all from one
 * TeamInfo loader. Loaded data is kept in teamInfo and pushed to the two adapters only after
 * setUserVisibleHint has reported the fragment visible, so a page that has not yet been shown
 * stores results without binding them. Tapping a leader row reads the player id from the row's tag
 * and opens PlayerStatsActivity with it.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.PlayerStatsActivity;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.Leader;
import com.melvoto.android.core.sal.stats.StatEntry;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;

import java.util.List;

public class TeamLeadersFragment extends StatsBaseFragment<TeamInfo> implements AdapterView.OnItemClickListener {
    private TextView mSeasonTextView;

    private ListView mLeadersListView;
    private LeaderAdapter mAdapter;

    private ListView mStatsListView;
    private StatsAdapter mStatsAdapter;

    private TeamInfo teamInfo;
    private boolean isVisibleToUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Adapters start empty and exist before the views, so updateLeaderStats can run as soon as
        // both data and visibility are present.
        mAdapter = new LeaderAdapter(getActivity(), null);
        mStatsAdapter = new StatsAdapter(getActivity(), null);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teamleaders, container, false);
        mSeasonTextView = (TextView) view.findViewById(R.id.tvTeamSeason);

        mLeadersListView = (ListView) view.findViewById(R.id.teamLeaders);
        mLeadersListView.setAdapter(mAdapter);
        mLeadersListView.setOnItemClickListener(TeamLeadersFragment.this);

        mStatsListView = (ListView) view.findViewById(R.id.teamStats);
        mStatsListView.setAdapter(mStatsAdapter);

        // The result is delivered to updateUI.
        initLoader(LoaderID.TeamLeaders.getValue(), StatsRequestType.TeamInfo);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the holder set in LeaderAdapter.getView; its playerId is rebound on every
        // bind, so a recycled row opens the player it currently shows.
        ViewHolderLeaders holder = (ViewHolderLeaders)view.getTag();
        if (holder != null) {
            Intent intent = new Intent(getActivity(), PlayerStatsActivity.class);
            Bundle b = new Bundle();
            b.putString("playerId", holder.playerId);
            intent.putExtras(b);
            startActivity(intent);
			TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    /**
     * Stores the result; binding waits until the page has been visible at least once.
     */
    protected void updateUI(TeamInfo ti) {
        teamInfo = ti;
        if(isVisibleToUser)
            updateLeaderStats(teamInfo);
    }

    /**
     * For example seasonId "X" gives "X SEASON". On null only the leader list is cleared; the
     * stats list keeps its entries.
     */
    private void updateLeaderStats(TeamInfo ti) {
        if (ti != null) {
            if (mSeasonTextView != null && ti.seasonId != null)
                mSeasonTextView.setText(String.format("%s SEASON", ti.seasonId));
            mAdapter.dataChanged(ti.leaders);
            mStatsAdapter.dataChanged(ti.extStats);
        } else {
            mAdapter.dataChanged(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisibleToUser = isVisibleToUser;
            if (mAdapter != null) updateLeaderStats(teamInfo);
        }
    }

    /**
     * playerId is the only value read back from the tag, in onItemClick.
     */
    private class ViewHolderLeaders {
        NetworkImageView playerThumb;
        TextView playerName;
        TextView playerScore;
        String playerId;
    }

    private class ViewHolderStats {
        TextView statName;
        TextView statVal;
        String statId;
    }

    /**
     * Binds Leader rows; getCount, getItem and getItemId accept a null list and out-of-range
     * positions, returning 0 or null.
     */
    public class LeaderAdapter extends BaseAdapter {
        private Context ctx;
        private List<Leader> datalist;

        public LeaderAdapter(Context context, List<Leader> data) {
            datalist = data;
            ctx = context;
        }

        public void dataChanged(List<Leader> data) {
            datalist = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_fragment_team_leaders, null);
            }
            Leader leader = (Leader) datalist.get(position);
            if (leader != null) {
                ViewHolderLeaders vh = (ViewHolderLeaders) v.getTag();
                if (vh == null) {
                    vh = new ViewHolderLeaders();
                    vh.playerThumb = (NetworkImageView) v.findViewById(R.id.playerThumb);
                    vh.playerName = (TextView) v.findViewById(R.id.tvPlayerName);
                    vh.playerScore = (TextView) v.findViewById(R.id.tvPlayerScore);
                }

                vh.playerId = leader.playerId;

                if (vh.playerName != null) {
                    vh.playerName.setText(leader.fname + " " + leader.lname);
                }

                // A headshot is requested only when its URL is present, with team_leader_default
                // as both placeholder and error image.
                if (vh.playerThumb != null && !TextUtils.isEmpty(leader.player_hs)) {
                    ImageManager.Instance.setNetworkViewImage(leader.player_hs, vh.playerThumb
                            , R.drawable.team_leader_default
                            , R.drawable.team_leader_default);
                }

                if (vh.playerScore != null) {
                    // For example valStr "25.1" and cat "pts" give "25.1 PTS".
                    String stat = String.format("%s %s", leader.valStr, leader.cat.toUpperCase());
                    vh.playerScore.setText(stat);
                }
                v.setTag(vh);
            }
            return v;
        }

        @Override
        public int getCount() {
            return datalist != null ? datalist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datalist != null && position >= 0 && position < datalist.size() ? datalist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position itself when valid, otherwise 0.
            return datalist != null && position >= 0 && position < datalist.size() ? position : 0;
        }
    }

    /**
     * Binds StatEntry rows as description and value, keeping the entry's key in the holder.
     */
    public class StatsAdapter extends BaseAdapter {
        private Context ctx;
        private List<StatEntry> datalist;

        public StatsAdapter(Context context, List<StatEntry> data) {
            datalist = data;
            ctx = context;
        }

        public void dataChanged(List<StatEntry> data) {
            datalist = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_team_leaders_stats, null);
            }
            StatEntry stat = (StatEntry) datalist.get(position);
            if (stat != null) {
                ViewHolderStats vh = (ViewHolderStats) v.getTag();
                if (vh == null) {
                    vh = new ViewHolderStats();
                    vh.statName = (TextView) v.findViewById(R.id.tvStatName);
                    vh.statVal = (TextView) v.findViewById(R.id.tvStatVal);
                }

                vh.statId = stat.key;

                if (vh.statName != null) {
                    vh.statName.setText(stat.desc);
                }

                if (vh.statVal != null) {
                    vh.statVal.setText(stat.val);
                }
                v.setTag(vh);
            }
            return v;
        }

        @Override
        public int getCount() {
            return datalist != null ? datalist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datalist != null && position >= 0 && position < datalist.size() ? datalist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return datalist != null && position >= 0 && position < datalist.size() ? position : 0;
        }
    }
}
