/*
 * Shows a side-by-side list of away and home values for each stat in one game matchup, with both
 * team logos above it. onCreate builds the adapter with no data, and onCreateView binds the list
 * to it, reads the game id from the arguments and starts the matchup loader. updateUI is this
 * fragment's override of the base class and receives loaded data. It swaps the adapter's
 * GameMatchup and loads both logos through ImageManager, or clears the adapter when the result is
 * null. The adapter makes one row per entry in the matchup list and caches each row's views in a
 * ViewHolder kept as the row's tag.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.sports.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.GameMatchup;
import com.melvoto.android.core.sal.stats.StatMatchData;
import com.melvoto.android.core.sal.stats.StatsRequestType;

/**
 * Team matchup
 * 
 */
public class TeamMatchupFragment extends StatsBaseFragment<GameMatchup> {

    private ListView mListView;
    private GameStatsAdapter mAdapter;         // stats adapter that adapts matchup data to
                                                // the listview

    private NetworkImageView mAwayLogo;
    private NetworkImageView mHomeLogo;
    /**
     * Game id taken from the "gameId" argument; it stays null when no arguments were passed and is
     * then handed to the loader as null.
     */
    private String mGameId;
    
    
    /**
     * The adapter is created here, before onCreateView, so the list can be bound at once; with
     * null data its getCount returns 0 until updateUI supplies a matchup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set up adapter
        mAdapter = new GameStatsAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_teammatchup, container, false);

        // set up our listview
        mListView = (ListView) fragmentView.findViewById(R.id.lvStats);
        mListView.setAdapter(mAdapter);

        mAwayLogo = (NetworkImageView) fragmentView.findViewById(R.id.awayLogo);
        mHomeLogo= (NetworkImageView) fragmentView.findViewById(R.id.homeLogo);
        
        // Arguments are optional; without them mGameId keeps its prior value, which is null on
        // first creation.
        Bundle args = getArguments();
        if (args != null) {
            mGameId = args.getString("gameId");
        }
        
        // Requests the game matchup for mGameId under the TeamMatchup loader id.
        initLoader(LoaderID.TeamMatchup.getValue(), StatsRequestType.GameMatchUp, mGameId);

        return fragmentView;
    }

    /**
     * A non-null matchup replaces the adapter's data and then loads both logos; a null one clears
     * the adapter so the list shows no rows. Logos are loaded only while the adapter exists.
     */
    @Override
    protected void updateUI(GameMatchup matchup) {
        // loader succeeded (check for TeamMatchup loader)
        if (matchup != null) {
            if (mAdapter != null) {
                mAdapter.dataChanged(matchup);

                // load up the images
                if (mAwayLogo != null) {
                	// Assumes matchup.game and both team objects are present; only the logo views
                	// are null-checked.
                	ImageManager.Instance.setNetworkViewImage(matchup.game.awayTeam.teamLogo, mAwayLogo);
                }
                if (mHomeLogo != null) {
                	ImageManager.Instance.setNetworkViewImage(matchup.game.homeTeam.teamLogo, mHomeLogo);
                }
            }
        } else {
            if (mAdapter != null) {
                mAdapter.dataChanged(null);
            }
        }
    }

    // give us some data holders for each returned list item
    private class ViewHolder {
        TextView statName;
        TextView awayVal;
        TextView homeVal;
    }

    /**
     * Decide here how data should be displayed on the list view
     */
    public class GameStatsAdapter extends BaseAdapter {
        /**
         * Current matchup; null means zero rows.
         */
        private GameMatchup mTeamMatchup;
        private Context ctx;

        public GameStatsAdapter(Context context, GameMatchup data) {
            mTeamMatchup = data;
            ctx = context;
        }

        /**
         * Replaces the whole matchup rather than merging, then notifies so the ListView asks
         * getCount and getView again.
         */
        public void dataChanged(GameMatchup data) {
            mTeamMatchup = data;
            // tell the view to redraw itself
            notifyDataSetChanged();
        }

        /**
         * Reuses convertView when one is given and inflates row_team_matchup only otherwise. The
         * entry is read straight from the matchup list, relying on getCount to keep position below
         * its size. A null entry leaves whatever text a recycled row already showed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // make a view out of the row layout
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_team_matchup, null);
            }

            StatMatchData matchData = mTeamMatchup.matchup.get(position);
            if (matchData != null) {
                // try to reuse cached views
                ViewHolder holder = (ViewHolder) v.getTag();
                // A recycled row already carries its holder in the tag, so findViewById runs only
                // once per inflated row.
                if (holder == null) {
                    // none cached, so create a new holder
                    holder = new ViewHolder();

                    holder.awayVal = (TextView) v.findViewById(R.id.awayVal);
                    holder.homeVal = (TextView) v.findViewById(R.id.homeVal);
                    holder.statName = (TextView) v.findViewById(R.id.statName);
                }

                // update the view holder
                if (holder.awayVal != null) {
                    holder.awayVal.setText(matchData.awayVal);
                }
                if (holder.homeVal != null) {
                    holder.homeVal.setText(matchData.homeVal);
                }
                if (holder.statName != null) {
                    holder.statName.setText(matchData.desc);
                }

                // place the view holder into the row view tag
                v.setTag(holder);
            }
            return v;
        }

        @Override
        public int getCount() {
            // Zero rows when no matchup or no stat list is loaded; for example, a matchup with 12
            // stat entries yields 12 rows.
            int count = (mTeamMatchup != null && mTeamMatchup.matchup != null) ? mTeamMatchup.matchup.size() : 0;
            return count;
        }

        @Override
        public Object getItem(int position) {
            return (mTeamMatchup != null && mTeamMatchup.matchup != null) ? mTeamMatchup.matchup.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter's default hasStableIds is false.
            return 0;
        }
    }
}
