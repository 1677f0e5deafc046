package com.symenix.android.sports.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.customviews.HorizontalListView;
import com.symenix.android.sports.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.BoxScore;
import com.melvoto.android.core.sal.stats.Leader;
import com.melvoto.android.core.sal.stats.MetaEntry;
import com.melvoto.android.core.sal.stats.StatsMetaData;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.HashMap;

/**
 * Box score fragment with a horizontal strip of team leaders above a list of player stats. A pair
 * of toggle buttons switches both lists between the home and away teams.
 */
public class GamePlayersStatsFragment extends StatsBaseFragment<BoxScore> {

	private Boolean mIsHometeam;
	
	/**
	 * Array adapter for list of players
	 */
	private GamePlayerAdapter mPlayerAdapter;
	
	/**
	 * Array adapter for list of team leaders
	 */
	private GameLeaderAdapter mLeaderAdapter;
	
	/**
	 * List of player stats
	 */
	private ListView mPlayerList;
	
	/**
	 * List of team leaders
	 */
	private HorizontalListView mLeadersList;
	
	private ToggleButton mAwayButton;
	private ToggleButton mHomeButton;

	/**
	 * Game id for loading the data
	 */
	private String mGameId;
	
	/**
	 * Class constructor
	 */
	public GamePlayersStatsFragment() {
		super();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The home team is the default until updateUI decides the side from the loaded box score.
        mIsHometeam = true;
        mLeaderAdapter = new GameLeaderAdapter(getActivity(), null);
        mPlayerAdapter = new GamePlayerAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_game_players_stats, container, false);
    	
		mLeadersList = (HorizontalListView) view.findViewById(R.id.gameLeaders);
		mLeadersList.setAdapter(mLeaderAdapter);
		
		mPlayerList =  (ListView) view.findViewById(R.id.gamePlayers);
		mPlayerList.setAdapter(mPlayerAdapter);
		
		mAwayButton = (ToggleButton) view.findViewById(R.id.btnAwayTeam);
		if (mAwayButton != null) {
			// The two toggles act as a pair. A click toggles the tapped button itself, and this
			// listener toggles the other one. The home button's checked state then decides which
			// team both adapters show.
			mAwayButton.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View view) {
					mHomeButton.toggle();
					mIsHometeam = mHomeButton.isChecked();
					if (mLeaderAdapter != null) {
						mLeaderAdapter.changeTeam(mIsHometeam);
					}
					if (mPlayerAdapter != null) {
						mPlayerAdapter.changeTeam(mIsHometeam);
					}
					
				}
			});
		}
		
		mHomeButton = (ToggleButton) view.findViewById(R.id.btnHomeTeam);
		if (mHomeButton != null) {
			mHomeButton.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View view) {
					mAwayButton.toggle();
					mIsHometeam = mHomeButton.isChecked();
					if (mLeaderAdapter != null) {
						mLeaderAdapter.changeTeam(mIsHometeam);
					}
					if (mPlayerAdapter != null) {
						mPlayerAdapter.changeTeam(mIsHometeam);
					}
					
				}
			});
		}
		
		// Get arguments
		Bundle b = getArguments();
		if (b != null) {
			mGameId = b.getString("gameId");
		}
		
		initLoader(StatsBaseFragment.LoaderID.GamePlayers.getValue(), StatsRequestType.Boxscore, mGameId, true);
		
        return view;
    }
    
	@Override
	protected void updateUI(BoxScore object) {
		
		if (object != null) {
			
			String strHome;
			String strAway;
			
			if (object.homeTeam != null && object.homeTeam.teamName != null) {
				strHome = object.homeTeam.teamName.toUpperCase();
			} else {
				strHome = "";
			}
			
			// The same upper-cased name is used in both toggle states, so the label does not
			// change when the button is pressed. A missing team or name shows an empty label.
			mHomeButton.setTextOn(strHome);
			mHomeButton.setTextOff(strHome);
			
			if (object.awayTeam != null && object.awayTeam.teamName != null) {
				strAway = object.awayTeam.teamName.toUpperCase();
			} else {
				strAway = "";
			}
			
			mAwayButton.setTextOn(strAway);
			mAwayButton.setTextOff(strAway);
			
			// Determine if we're at home or away
			String tid = StatsManager.Instance.getTeamid();
			// With no team id from StatsManager, the away team is shown. Otherwise the home side
			// is shown only when its teamId equals that id.
			if (TextUtils.isEmpty(tid)) {
				mIsHometeam = false;
			} else {
				if (object.homeTeam != null && object.homeTeam.teamId != null) {
					mIsHometeam = tid.equals(object.homeTeam.teamId); 
				} else {
					mIsHometeam = false;
				}
			}
			
			// Both buttons are set so that exactly one of them is checked, matching mIsHometeam.
			mHomeButton.setChecked(mIsHometeam);
			mAwayButton.setChecked(!mIsHometeam);
		}
		
		// This also runs for a null object, which clears both adapters; mIsHometeam then keeps its
		// last value.
		if (mLeadersList != null) {
			mLeaderAdapter.dataChanged(object, mIsHometeam);
		}
		
		if (mPlayerList != null) {
			mPlayerAdapter.dataChanged(object, mIsHometeam);
		}
		
	}
	
	/**
	 * View holder to cache the layout
	 */
	private class ViewHolder {
	   TextView playerName;
	   TextView playerNum;
	   TextView playerPos;
	   TextView pts;
	   TextView ast;
	}
	
	private class ViewHolderLeaders {
		TextView statType;
		TextView playerScore;
		TextView playerName;
		TextView playerStats;
		NetworkImageView playerThumb;
	}
	
	/**
	 * Array adapter to show player info
	 */
	public class GamePlayerAdapter extends BaseAdapter {
		
		/**
		 * The BoxScore object holding the data. If it changed, we'll set it again
		 */
		private BoxScore mBoxScore;
		private Context ctx;
		private Boolean mIsHome;
		private StatsMetaData mMetaData;
		
		public GamePlayerAdapter(Context context, BoxScore data) {
			super();
			mBoxScore = data;
			ctx = context;
			
			// Initialize with the away team
			mIsHome = false;
			
			// Get the meta data
			mMetaData = StatsManager.Instance.GetStatMetaData();
		}
		
		/**
		 * React to a data set being changed
		 * @param data New box score data
		 * @param isHome Whether the home team is shown
		 */
		public void dataChanged(BoxScore data, Boolean isHome) {
			
			mBoxScore = data;
			mIsHome = isHome;
			
			// Get the meta data
			mMetaData = StatsManager.Instance.GetStatMetaData();
		
			// Refresh the UI
			notifyDataSetChanged();
		}
		
		/**
		 * Change the teams we're looking at
		 */
		public void changeTeam(Boolean bHome) {
			mIsHome = bHome;
			notifyDataSetChanged();
		}

		/**
		 * Return the view associated with this row
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// get the layout for this row
			if (v == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater)ctx.getSystemService(inflater);
				v = vi.inflate(R.layout.row_boxscore_player_score, null);
			}
			
			//  get the view holder, not re-creating it
			ViewHolder vh = (ViewHolder)v.getTag();
			if (vh == null) {
				//get all the views here
				vh = new ViewHolder();
				vh.playerName = (TextView) v.findViewById(R.id.tvName);
				vh.playerNum = (TextView) v.findViewById(R.id.tvNumber);
				vh.playerPos = (TextView) v.findViewById(R.id.tvPosition);
				vh.pts = (TextView) v.findViewById(R.id.tvPoints);
				vh.ast = (TextView) v.findViewById(R.id.tvAssists);
			}
			
			//  get the row object information
			MetaEntry entry = mMetaData.team.get(position);
			HashMap<String, String> data;
			if (mIsHome) {
				data = mBoxScore.homeTeam.players.get(position);
			} else {
				data = mBoxScore.awayTeam.players.get(position);
			}
			
			if (entry != null && data != null) {
				//set all the text for the views here
				
				if (vh.playerName != null) {
					// Players are string maps keyed by "fname", "lname", "num", "pos", "pts" and
					// "ast".
					vh.playerName.setText(data.get("fname") + " " + data.get("lname"));
				}
				
				if (vh.playerNum != null) {
					vh.playerNum.setText(data.get("num"));
				}
				
				if (vh.playerPos != null) {
					// An empty or missing position is shown as "-".
					vh.playerPos.setText(TextUtils.isEmpty(data.get("pos")) ? "-":data.get("pos"));
				}
				
				if (vh.pts != null) {
					vh.pts.setText(data.get("pts"));
				}
				
				if (vh.ast != null) {
					vh.ast.setText(data.get("ast"));
				}
				
			}
			
			return v;
		}

		/**
		 * Get how many components there are
		 */
		public int getCount() {
			
			int count = 0;
			if (mBoxScore != null && mMetaData != null) {
				if (mIsHome) {
					count = mBoxScore.homeTeam != null ? mBoxScore.homeTeam.players.size() : 0;
				} else {
					count = mBoxScore.awayTeam != null ? mBoxScore.awayTeam.players.size() : 0;
				}
			}
			return count;
		}

		/**
		 * Get the corresponding player object
		 */
		public Object getItem(int position) {
			HashMap<String, String> obj = null;
			
			if (mBoxScore != null && mMetaData != null) {
				if (mIsHome) {
					obj = mBoxScore.homeTeam.players.get(position);
				} else {
					obj = mBoxScore.awayTeam.players.get(position);
				}
			}
			return obj;
		}

		/**
		 * Return the index of the item
		 */
		public long getItemId(int position) {
			return 0;
		}
	}
	
	/**
	 * Array adapter to show team leaders
	 */
	public class GameLeaderAdapter extends BaseAdapter {
		
		/**
		 * The BoxScore object holding the data. If it changed, we'll set it again
		 */
		private BoxScore mBoxScore;
		private Context ctx;
		private Boolean mIsHome;
		private StatsMetaData mMetaData;
		
		public GameLeaderAdapter(Context context, BoxScore data) {
			super();
			mBoxScore = data;
			ctx = context;
			
			// Initialize with the away team
			mIsHome = false;
			
			// Get the meta data
			mMetaData = StatsManager.Instance.GetStatMetaData();
		}
		
		public void changeTeam(Boolean bHome) {
			mIsHome = bHome;
			notifyDataSetChanged();
		}
		
		/**
		 * React to a data set being changed
		 * @param data New box score data
		 * @param isHome Whether the home team is shown
		 */
		public void dataChanged(BoxScore data, Boolean isHome) {
			
			mBoxScore = data;
			mIsHome = isHome;
			
			// Get the meta data
			mMetaData = StatsManager.Instance.GetStatMetaData();
		
			// Refresh the UI
			notifyDataSetChanged();
		}

		/**
		 * Return the view associated with this row
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// get the layout for this row
			if (v == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater)ctx.getSystemService(inflater);
				v = vi.inflate(R.layout.row_team_leaders_2, null);
			}
			
			//  get the row object information from the box score
			Leader leader = null;
			
			// A NullPointerException from a missing team or leaders list is swallowed, and the row
			// is then returned without being filled.
			try {
				if (mIsHome) {
					leader = mBoxScore.homeTeam.leaders.get(position);
				} else {
					leader = mBoxScore.awayTeam.leaders.get(position);
				}
			} catch (NullPointerException npe) { 
                // No leader data for this team
            }
			
			// When there is no leader, the view holder is neither created nor tagged, and the view
			// comes back as it was inflated or recycled.
			if (leader != null) {
				//  get the view holder, not re-creating it
				ViewHolderLeaders vh = (ViewHolderLeaders)v.getTag();
				if (vh == null) {
					//get all the views here
					vh = new ViewHolderLeaders();
					vh.statType = (TextView) v.findViewById(R.id.statName);
					vh.playerName = (TextView) v.findViewById(R.id.playerName);
					vh.playerThumb =  (NetworkImageView) v.findViewById(R.id.playerThumb);
					vh.playerScore = (TextView) v.findViewById(R.id.statVal);
				}
				
				if (vh.statType != null) {
					// Show the first word of the category
					int spaceIndex = leader.cat.indexOf(" ");
					String temp = spaceIndex >= 0 ? leader.cat.substring(0, spaceIndex) : leader.cat;
					vh.statType.setText(temp);
				}
				
				if (vh.playerName != null) {
					vh.playerName.setText("#" + leader.num + " " + leader.fname + " " + leader.lname);
				}
				
				// The thumbnail is only requested when a URL is present. The default player
				// drawable is passed for both of the two image placeholders.
				if (vh.playerThumb != null && !TextUtils.isEmpty(leader.thumb)) {
					ImageManager.Instance.setNetworkViewImage(leader.thumb, vh.playerThumb, R.drawable.player_stat_default_128, R.drawable.player_stat_default_128);
				}
				
				// playerStats is never looked up when the holder is built, so this branch does not
				// run for holders created here.
				if (vh.playerStats != null) {
					vh.playerStats.setText(leader.rankStr);
				}
				
				if (vh.playerScore != null) {
					vh.playerScore.setText(leader.valStr);
				}
				
				v.setTag(vh);
			}
			
			
			return v;
		}

		/**
		 * Get how many components there are
		 */
		public int getCount() {
			
			int count = 0;
			
			if (mBoxScore != null && mMetaData != null) {
				if (mIsHome) {
					count = mBoxScore.homeTeam.leaders.size();
				} else {
					count = mBoxScore.awayTeam.leaders.size();
				}
			}
			return count;
		}

		/**
		 * Get the corresponding leader entry
		 */
		public Object getItem(int position) {
			Leader obj = null;
			
			if (mBoxScore != null && mMetaData != null) {
				if (mIsHome) {
					obj = mBoxScore.homeTeam.leaders.get(position);
				} else {
					obj = mBoxScore.awayTeam.leaders.get(position);
				}
			}
			return obj;
		}

		/**
		 * Return the index of the item
		 */
		public long getItemId(int position) {
			return 0;
		}
	}
}
