/*
 * Compares one away player and one home player from a game's box score, showing their names,
 * images and a table of stats side by side. The game id comes from the fragment arguments, and
 * onCreateView starts StatsBaseFragment's loader, which delivers the BoxScore to updateUI. Tapping
 * a player's image moves that side to the next player and wraps back to the first. displayData
 * fills in the names and images and builds a fixed, ordered list of stat rows for each player. It
 * then hands both lists to PlayerAdapter, which shows one row per stat and colors the higher and
 * lower values.
 */
package com.symenix.android.sports.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.sports.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.BoxScore;
import com.melvoto.android.core.sal.stats.StatEntry;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerComparisonFragment extends StatsBaseFragment<BoxScore> {
	
	private BoxScore mBoxScore;
	/**
	 * Indices into each team's players list, changed only by image taps.
	 */
	private int mAwayIndex = 0;
	private int mHomeIndex = 0;
	
	private TextView mAwayPlayerName;
	private TextView mHomePlayerName;
	private NetworkImageView mAwayPlayerImage;
	private NetworkImageView mHomePlayerImage;
	
	private String mGameId;
	
	private ListView mList;
	private PlayerAdapter mAdapter;

	public PlayerComparisonFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new PlayerAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_player_comparison, container, false);

		mAwayPlayerName = (TextView) view.findViewById(R.id.tvAwayPlayerName);
		mHomePlayerName = (TextView) view.findViewById(R.id.tvHomePlayerName);
		mAwayPlayerImage = (NetworkImageView) view.findViewById(R.id.nivAwayPlayer);
		mHomePlayerImage = (NetworkImageView) view.findViewById(R.id.nivHomePlayer);
		mAwayPlayerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextPlayerStats(false);
			}
		});

		mHomePlayerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextPlayerStats(true);
			}
		});
		

		mList = (ListView)view.findViewById(R.id.lvStats);
		mList.setAdapter(mAdapter);
		
		Bundle args = this.getArguments();
		
		if(args != null) {
			mGameId = args.getString("gameId");
		}
		
		// The loader uses the game id from the arguments, which is null when no arguments were
		// set.
		initLoader(StatsBaseFragment.LoaderID.PlayerComparison.getValue(), StatsRequestType.Boxscore, mGameId, true);
		
		return view;
	}	
	
	@Override
	protected void updateUI(BoxScore bs) {
		mBoxScore = bs;
		// Always shows the first player of each team; mAwayIndex and mHomeIndex are not reset
		// here, so a later tap advances from their stored values.
		displayPlayerData(0, 0);
	}	
	
	private void showNextPlayerStats(boolean homePlayer) {
		if(homePlayer) {
			// Example: with 3 home players and mHomeIndex 2, 2+1<3 fails and the index wraps to 0;
			// with no box score or no players the index becomes 0.
			mHomeIndex = (mBoxScore != null && mBoxScore.homeTeam != null && mBoxScore.homeTeam.players != null && mHomeIndex + 1 < mBoxScore.homeTeam.players.size()) ? mHomeIndex + 1 : 0;
		}
		else {
			mAwayIndex = (mBoxScore != null && mBoxScore.awayTeam != null && mBoxScore.awayTeam.players != null && mAwayIndex + 1 < mBoxScore.awayTeam.players.size()) ? mAwayIndex + 1 : 0;
		}
		
		displayPlayerData(mAwayIndex, mHomeIndex);
	}	
	
	/**
	 * An index beyond a team's list, or missing team data, leaves that side's stats null, so
	 * displayData shows an empty name and empty stats for it.
	 */
	private void displayPlayerData(int awayPlayerIndex, int homePlayerIndex) {
		Map<String,String> awayPlayerStats = null;
		Map<String,String> homePlayerStats = null;
		
		if(mBoxScore != null) {
			if(mBoxScore.awayTeam != null && mBoxScore.awayTeam.players != null && mBoxScore.awayTeam.players.size() > awayPlayerIndex) {
				awayPlayerStats = mBoxScore.awayTeam.players.get(awayPlayerIndex);
			}  
				
			if(mBoxScore.homeTeam != null && mBoxScore.homeTeam.players != null && mBoxScore.homeTeam.players.size() > homePlayerIndex) {
				homePlayerStats = mBoxScore.homeTeam.players.get(homePlayerIndex);
			}
		}
		
		displayData(awayPlayerStats, homePlayerStats);
	}
	
	private void displayData(Map<String,String> awayPlayerStats, Map<String,String> homePlayerStats) {
		String awayName = "";
		String awayFirstName = "";
		String awayLastName = "";
		String awayImageUrl = "";
		String homeName = "";
		String homeFirstName = "";
		String homeLastName = "";
		String homeImageUrl = "";
		
		if(awayPlayerStats != null && !awayPlayerStats.isEmpty()) {
			awayFirstName = awayPlayerStats.get("fname");
			// The name is built as first name plus a space, then last name; with only a first name
			// it keeps a trailing space, and with only a last name it is just that.
			awayName = TextUtils.isEmpty(awayFirstName) ? "" : awayFirstName + " ";
			awayLastName = awayPlayerStats.get("lname");
			awayName += TextUtils.isEmpty(awayLastName) ? "" : awayLastName;
			awayImageUrl = awayPlayerStats.get("imageUrl_1");
		}
		if(homePlayerStats != null && !homePlayerStats.isEmpty()) {
			homeFirstName = homePlayerStats.get("fname");
			homeName = TextUtils.isEmpty(homeFirstName) ? "" : homeFirstName + " ";
			homeLastName = homePlayerStats.get("lname");
			homeName += TextUtils.isEmpty(homeLastName) ? "" : homeLastName;
			homeImageUrl = homePlayerStats.get("imageUrl_1");
		}
		
		// The same default drawable is passed for both drawable arguments, and an empty URL is
		// passed when the player has no stats.
		ImageManager.Instance.setNetworkViewImage(awayImageUrl, mAwayPlayerImage, R.drawable.player_stat_default_128, R.drawable.player_stat_default_128);
		ImageManager.Instance.setNetworkViewImage(homeImageUrl, mHomePlayerImage, R.drawable.player_stat_default_128, R.drawable.player_stat_default_128);
		mAwayPlayerName.setText(awayName);
		mHomePlayerName.setText(homeName);	
		
		if(mList != null) {
			// Both lists are built before the adapter is told, so the two sides change together in
			// one notifyDataSetChanged.
			List<StatEntry> awayList = getPlayerStats(awayPlayerStats);
			List<StatEntry> homeList = getPlayerStats(homePlayerStats);
			
			mAdapter.dataChanged(awayList, homeList);
		}			
	}	
	
	/**
	 * Builds fresh StatEntry objects on every call; this matters because getStats writes values
	 * into these entries, so the away and home lists must not share them.
	 */
	private List<StatEntry> getPlayerStats(Map<String,String> playerStats) {
		StatEntry stat;
		List<StatEntry> list = new ArrayList<StatEntry>();
		
		Resources res = null;		

		// getResources throws IllegalStateException when the fragment is not attached; then no
		// rows are defined and the result is empty for a player with stats.
		try {
			res = this.getResources();
		}
		catch(IllegalStateException e) {
			
		}
		
		if(res != null) {
			// The order of these sixteen entries sets the row order in the comparison list.
			stat = new StatEntry();
			stat.key = "pts";
			stat.desc = res.getString(R.string.POINTS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "ast";
			stat.desc = res.getString(R.string.ASSISTS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "reb";
			stat.desc = res.getString(R.string.REBOUNDS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "min";
			stat.desc = res.getString(R.string.MINUTES);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "fgm";
			stat.desc = res.getString(R.string.FIELD_GOALS_MADE);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "fga";
			stat.desc = res.getString(R.string.FIELD_GOALS_ATTEMPTED);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "fgp";
			stat.desc = res.getString(R.string.FIELD_GOALS_PERCENT);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "ftm";
			stat.desc = res.getString(R.string.FREE_THROWS_MADE);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "fta";
			stat.desc = res.getString(R.string.FREE_THROWS_ATTEMPTED);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "ftp";
			stat.desc = res.getString(R.string.FREE_THROWS_PERCENT);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "oreb";
			stat.desc = res.getString(R.string.OFFENSIVE_REBOUNDS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "dreb";
			stat.desc = res.getString(R.string.DEFENSIVE_REBOUNDS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "tov";
			stat.desc = res.getString(R.string.TURNOVERS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "stl";
			stat.desc = res.getString(R.string.STEALS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "blk";
			stat.desc = res.getString(R.string.BLOCKS);
			list.add(stat);
			stat = new StatEntry();
			stat.key = "pf";
			stat.desc = res.getString(R.string.PERSONAL_FOULS);
			list.add(stat);		
		}
		
		return getStats(playerStats, list);		
	}
	
	/**
	 * Returns null for a null or empty stats map, which the adapter counts as zero rows; a key
	 * missing from the map leaves that entry's value null.
	 */
	private List<StatEntry> getStats(Map<String,String> playerStats, List<StatEntry> statEntries) {
		List<StatEntry> list = null;
		String val;
		
		if(playerStats != null && !playerStats.isEmpty()) {
			list = new ArrayList<StatEntry>();
			
			for(StatEntry entry : statEntries) {
				val = playerStats.get(entry.key);				
				entry.val = val;
				list.add(entry);
			}
		}
		
		return list;
	}	
	
	/**
	 * Holds one row's three text views: the away value, the stat name and the home value.
	 */
	private class ViewHolder {
		TextView awayVal;
		TextView statName;
		TextView homeVal;
	}
	
	/**********************************************************************
	 * Player adapter
	 **********************************************************************/
	public class PlayerAdapter extends BaseAdapter {
	
		private Context ctx;
		
		private List<StatEntry> mAwayStats;
		private List<StatEntry> mHomeStats;
		
		public PlayerAdapter(Context context) {
			ctx = context;
			
			mMetaData = StatsManager.Instance.GetStatMetaData();
		}
		
		/**
		 * Replaces both lists and refreshes the stat metadata from StatsManager before redrawing.
		 */
		public void dataChanged(List<StatEntry> awayStats, List<StatEntry> homeStats) {
			mMetaData = StatsManager.Instance.GetStatMetaData();
			mAwayStats = awayStats;
			mHomeStats = homeStats;
			
			notifyDataSetChanged();
		}	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView; 
			
			if(v == null) { 
				LayoutInflater vi;
				vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				v = vi.inflate(R.layout.row_player_comparison, null);
			}
			
			ViewHolder vh = (ViewHolder) v.getTag();

			if (vh == null) {
				vh = new ViewHolder();
				vh.awayVal = (TextView) v.findViewById(R.id.awayVal);
				vh.statName = (TextView) v.findViewById(R.id.statName);
				vh.homeVal = (TextView) v.findViewById(R.id.homeVal);
			}

			StatEntry awayStatEntry = (mAwayStats != null && mAwayStats.size() >= position) ? mAwayStats.get(position) : null;			
			StatEntry homeStatEntry = (mHomeStats != null && mHomeStats.size() >= position) ? mHomeStats.get(position) : null;
			// The row label is the away entry's description, falling back to the home entry's,
			// then to an empty string.
			String name = awayStatEntry == null ? null : awayStatEntry.desc;
			
			name = TextUtils.isEmpty(name) ? ((homeStatEntry == null || homeStatEntry.desc == null) ? "" : homeStatEntry.desc) : name;
			vh.statName.setText(name);
			
			int higherValColor = getResources().getColor(R.color.higher_value_text_color);
			int lowerValColor = getResources().getColor(R.color.lower_value_text_color);
			
			// Missing entries or values are shown as empty strings, which setStatsColor then
			// treats as zero when comparing.
			setStatsColor(
				vh.awayVal,
				(awayStatEntry == null || awayStatEntry.val == null) ? "" : awayStatEntry.val,
				vh.homeVal, 
				(homeStatEntry == null || homeStatEntry.val == null) ? "" : homeStatEntry.val, 
				higherValColor, lowerValColor
			);
			
			return v;
		}

		@Override
		public int getCount() {
			// The row count is the longer of the two lists, for example 16 when away has 16
			// entries and home is null.
			int count = mAwayStats == null ? 0 : mAwayStats.size();
			
			if(mHomeStats != null && mHomeStats.size() >= count) {
				count = mHomeStats.size();
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private void setStatsColor(TextView awayView, String awayVal, TextView homeView, String homeVal, int higherValColor, int lowerValColor){
	        		
			float awayFloatVal = 0f;
			float homeFloatVal = 0f;
			
			// Parsing stops at the first failure: "12" against "" gives away 12 and home 0, while
			// a bad away value leaves both at 0.
			try {
				awayFloatVal = Float.parseFloat(awayVal);
				homeFloatVal = Float.parseFloat(homeVal);
			}
			catch(Exception e) {
				
			}
			
			int awayTextColor = higherValColor;
			int homeTextColor = awayTextColor;
	        
	        // Equal values, including two unparsable ones, both get the higher-value color;
	        // otherwise the larger side gets it, for example "45.5" against "50" colors home
	        // higher.
	        if(awayFloatVal != homeFloatVal) {
	    		awayTextColor = (awayFloatVal > homeFloatVal) ? higherValColor : lowerValColor;
	    		homeTextColor = (awayFloatVal > homeFloatVal) ? lowerValColor : higherValColor;        	
	        }
	        
	        awayView.setText(awayVal);
			awayView.setTextColor(awayTextColor);
			homeView.setText(homeVal);
			homeView.setTextColor(homeTextColor);
		}
	}	

}
