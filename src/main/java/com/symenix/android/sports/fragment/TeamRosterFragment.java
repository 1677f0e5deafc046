/*
 * Lists a team's players, with each row showing name, number, position, height, weight and a
 * thumbnail, under optional header tabs that re-sort by jersey number, name or position. The
 * loader's TeamInfo reaches updateUI. On the first non-empty roster it decides which tabs to show,
 * fills empty positions with a placeholder, builds the header (whose default tab click sorts the
 * roster) and binds the adapter. Later rosters are filled and re-sorted with the current tab.
 * Sorting runs SortRoster over the mRoster list, which is then handed to RosterAdapter. Tapping a
 * row opens PlayerStatsActivity with the player's id and the selected tab.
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
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.FileHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.activity.PlayerStatsActivity;
import com.symenix.android.sports.config.TeamRosterFragmentConfig;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;
import com.melvoto.android.core.sal.stats.TeamPlayer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamRosterFragment extends StatsBaseFragment<TeamInfo> implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Placeholder written into empty positions so those players sort after positions such as "C"
	 * or "QB" under a case-insensitive compare; getView hides the position when it sees this
	 * value.
	 */
	private static final String DUMMY_POSITION = "ZZZZZZZZZZ";
    private ListView mListView;             // ui listview to show each item
    private RosterAdapter mAdapter;         // custom adapter will be used to map on the backing data to each row
    private List<TeamPlayer> mRoster;       // a list of all the rosters (typically per team)

    private TextView mTxvPlayerName;
    private TextView mTxvJerseyNumber;
    private TextView mTxvPosition;
    /**
     * Set true by manageSortTabsVisibility once any player has a number or a position; no code
     * sets them back to false, so they reflect the first roster scanned.
     */
    private boolean isJersyNumberAvailable = false;
    private boolean isPositionAvailable = false;
    /**
     * Static, so it is loaded from the raw config once and shared by every instance of this
     * fragment.
     */
    private static TeamRosterFragmentConfig mConfig;
    /**
     * Header view; it stays null until the first non-empty roster, which is how updateUI tells a
     * first load from a later one.
     */
    private View mSortTabs = null;
    /**
     * Current sort tab, as set in onClick: 0 is jersey number, 1 is name and 2 is position; the
     * default is name.
     */
    private int selectedTab = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Loaded ahead of super.onCreate and the adapter; getView falls back to style 1 while it
    	// is null.
    	if( mConfig == null ){
    		mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_team_roster_config, TeamRosterFragmentConfig.class);
    	}
        super.onCreate(savedInstanceState);

        // set up our adapter
        mAdapter = new RosterAdapter(getActivity(), null);
        setHasOptionsMenu(true);
        
    }

    /**
     * Ignores results once the fragment is detached. A null teamInfo or a null roster clears the
     * adapter, while an empty roster only attaches the empty view and leaves the adapter's data as
     * it was.
     */
    @Override
    protected void updateUI(TeamInfo teamInfo) {
    	if(!isAdded() || getActivity() == null){
    		return;
    	}
    	
        if (teamInfo != null) {
            mRoster = teamInfo.roster;
            if(mRoster != null){
            	 // if have any players
                if (mRoster.size() > 0) {
                	
                	//Initialize Sort Tabs for the first time, or again for a new list view
                	if(mSortTabs == null || mListView.getAdapter() == null){
                		
                		//Find out total number of items for jersy Number and Position to find out if both TABS should be visible
                		manageSortTabsVisibility();
                		//Initialize Value For the position, some time it will be Empty for the player
                		mRoster = updatePosition(mRoster);
                		
                		// The header is built after positions are filled, because its default
                		// performClick goes through onClick and sortData, which sort mRoster and
                		// hand it to the adapter. The availability scan above must run before
                		// updatePosition, since placeholders would make every position look
                		// present.
                		mSortTabs = manageSortTabLayout();
                		// The header is added only when visible, and before the adapter is set,
                		// since the header must be added before the adapter is set.
                		if(mSortTabs.getVisibility() == View.VISIBLE){
                			mListView.addHeaderView(mSortTabs);
                		}
                		// The adapter already holds the sorted roster from the default click, so
                		// binding it shows sorted rows at once.
                		mListView.setAdapter(mAdapter);
                	}else{
                		// Later loads fill positions, then re-sort with the current tab and hand
                		// the list to the adapter.
                		mRoster = updatePosition(mRoster);
                		sortData();
                	}
                }else{
                	
                	// no roster data to show
                    if (mListView != null) {
                        if (getView() != null) {
                            View emptyListView = getView().findViewById(R.id.empty_view);
                            // Only the empty view is set here; rows from an earlier roster stay in
                            // the adapter.
                            mListView.setEmptyView(emptyListView);
                        }
                    }
                }
            }else{
            	// A null roster gives the adapter null, which getCount turns into zero rows.
            	mAdapter.dataChanged(mRoster);
            }
        } else{
            // no data to show so show empty view
        	mAdapter.dataChanged(null);
        }
    }

    
    /**
     * Initialize Dummy String for the Position, 
     * means some time we are getting players with empty position
     * dummy String used so we can sort that properly
     * 
     * @return Same List Passed As Param with modification in position
     */
    
    private List<TeamPlayer> updatePosition(List<TeamPlayer> teamPlayerList){
    	
    	// Placeholders are written only when some player had a position; otherwise positions stay
    	// as they are and the position tab is hidden. Null players are skipped, and the list is
    	// changed in place and returned as the same object.
    	if(isPositionAvailable){
    		for(int i=0; i<teamPlayerList.size(); i++){
    			if(teamPlayerList.get(i) != null && TextUtils.isEmpty(teamPlayerList.get(i).pos)){
    				teamPlayerList.get(i).pos = DUMMY_POSITION;
    			}
    		}
    	}
    	
    	return teamPlayerList;
    }
    
    @Override
    protected void showError(int errorCode) {
    	
    	// Returns early when detached or when errorCode is 3; any other code attaches the empty
    	// view.
    	if (getActivity() == null || !isAdded() || errorCode == 3) {
    		return;
    	}
    	
        // no roster data to show
        if (getView() != null) {
                View emptyListView = getView().findViewById(R.id.empty_view);
                mListView.setEmptyView(emptyListView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_teamroster, container, false);

        // set up our listview
        mListView = (ListView) fragmentView.findViewById(R.id.teamRoster);
        // Clicks are resolved through each row's ViewHolder tag in onItemClick.
        mListView.setOnItemClickListener(this);

        // Requests TeamInfo under the TeamRoster loader id, passing no extra argument.
        initLoader(LoaderID.TeamRoster.getValue(), StatsRequestType.TeamInfo);

        return fragmentView;
    }

    @Override
    public void onResume() {
        // Screen tracking runs on every resume, only when config flag 1010 is true, and reports
        // "Roster" to both analytics helpers.
        super.onResume();
        // track screen
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("Roster", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Roster", getActivity());
        }
    }

    // give us some data holders for each returned list item
    private class ViewHolder {
        TextView playerNum;
        TextView poundSign;
        TextView playerName;
        TextView playerPos;
        TextView playerHeight;
        TextView playerWeight;
        NetworkImageView playerThumb;
        /**
         * Id of the player last bound to this row; it is refreshed on every bind so onItemClick
         * opens the player now shown.
         */
        String playerId;
    }

    /**
     * Decide here how data should be displayed on the list view
     */
    public class RosterAdapter extends BaseAdapter {
        /**
         * After sortData this is the same list object as mRoster, so sorting in place reorders the
         * rows.
         */
        private List<TeamPlayer> datalist;
        private Context ctx;

        public RosterAdapter(Context context, List<TeamPlayer> data) {
            datalist = data;
            ctx = context;
        }

        /**
         * Replaces the list reference rather than copying it, then notifies the ListView.
         */
        public void dataChanged(List<TeamPlayer> data) {
            datalist = data;
            // tell the view to redraw itself
            notifyDataSetChanged();
        }

        /**
         * Row style comes from the config: style 1 (also used when no config is loaded) inflates
         * row_team_roster, and any other value inflates feed_swipable_block2 with different view
         * ids. A recycled row keeps its ViewHolder in the tag, so lookups run once per inflated
         * row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int style;
            if( mConfig == null ){
            	style = 1;
            }else{
            	style = mConfig.getStyleType();
            }

            if (v == null) {
                // make a view out of the row layout
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = style == 1 ? inflater.inflate(R.layout.row_team_roster, null) : inflater.inflate(R.layout.feed_swipable_block2, null);
            }

            // Indexes datalist directly; the list asks only for positions below getCount.
            TeamPlayer player = datalist.get(position);
            // check for null, might have different than expected data
            if (player != null) {
                // try to reuse cached views
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    // none cached, so create a new holder
                    holder = new ViewHolder();
                    holder.poundSign = (TextView) v.findViewById(R.id.tvPoundSign);
                    // Ids differ by style: style 1 has separate number and name views, while the
                    // other layout puts the name in title1 and a combined stat line in title2.
                    holder.playerNum = (TextView)  v.findViewById(style == 1 ? R.id.tvPlayerNum : R.id.title2);
                    holder.playerName = (TextView)  v.findViewById(style == 1 ? R.id.tvPlayerName : R.id.title1);
                    holder.playerPos = (TextView) v.findViewById(R.id.tvPos);
                    holder.playerHeight = (TextView) v.findViewById(R.id.tvHeight);
                    holder.playerWeight = (TextView) v.findViewById(R.id.tvWeight);
                    holder.playerThumb = (NetworkImageView) v.findViewById(style == 1 ? R.id.playerThumb : R.id.mainImage);
                }

                holder.playerId = player.playerId;

                // update the view holder
                if (holder.playerName != null) {
                    holder.playerName.setText(player.fname + " " + player.lname);
                }
                
                if(style == 1){
                    if (holder.poundSign != null) {
                        holder.poundSign.setVisibility(TextUtils.isEmpty(player.num) ? View.GONE : View.VISIBLE);
                    }
                    if (holder.playerNum != null) {
                        holder.playerNum.setText(player.num);
                    }
                    if (holder.playerPos != null) {
                        // The placeholder written by updatePosition is hidden rather than shown.
                        if(DUMMY_POSITION.equals(player.pos)){
                        	holder.playerPos.setVisibility(View.GONE);
                        }else{
                        	holder.playerPos.setText(player.pos);
                            holder.playerPos.setVisibility(TextUtils.isEmpty(player.pos) ? View.GONE : View.VISIBLE);
                        }
                    }
                    if (holder.playerHeight != null) {
                        holder.playerHeight.setText(player.height);
                    }
                    if (holder.playerWeight != null) {
                        String wt = "";
                        // A weight of "0lb" in any case shows as blank. Otherwise the text before
                        // the first "lb" is kept and the localized LBS string appended, so "210lb"
                        // becomes "210" plus LBS. A value such as "lb" splits into no elements;
                        // the exception is swallowed and the weight stays blank.
                        if( player.weight != null && 0 != "0lb".compareToIgnoreCase(player.weight)){
                        	try {
                        		String[] parts = player.weight.split("lb");
                        		wt = String.format("%s %s", parts[0], getString(R.string.LBS));
                        	} catch (Exception e) {
                        	}
                            
                        }
                        holder.playerWeight.setText(wt);
                    }
                }else{
                	
                	// mConfig is non-null here, since style differs from 1 only when a config was
                	// loaded. The line joins the non-empty fields with the configured separator
                	// between parts only; e.g. number 12, position QB and height 6-2 with
                	// separator " / " give "#12 / QB / 6-2".
                	if(holder.playerNum != null){
                		String playerStat = "";
                		String separator = mConfig.getStatSeparator();
                		
                		if(!TextUtils.isEmpty(player.num)){
                			playerStat += "#"+player.num;
                		}
                		
                		if(!TextUtils.isEmpty(player.pos)){
                			playerStat += playerStat.isEmpty() ? "" : separator;
                			playerStat += player.pos;
                		}
                		
                		if(!TextUtils.isEmpty(player.height)){
                			playerStat += playerStat.isEmpty() ? "" : separator;
                			playerStat += player.height;
                		}
                		
                		if(!TextUtils.isEmpty(player.weight)){
                			playerStat += playerStat.isEmpty() ? "" : separator;
                			try {
                				String[] parts = player.weight.split("lb");
                				playerStat += parts[0]+" "+getString(R.string.LBS);
                			} catch (Exception e) {
                			}
                		}
                		
                		holder.playerNum.setText(playerStat);
                	}
                }
                
                // Config flag 1020 picks the fallback drawable: roster_default when true.
                // Otherwise the thumbnail is first resized to a square whose side is the
                // team_roster_list_item_height dimension, and player_stat_default is used.
                if(Config.Instance.getConfigBoolVal(1020)){
                	int defaultImage = R.drawable.roster_default;
                	ImageManager.Instance.setNetworkViewImage(getImageUrl(mConfig.shouldUseNewFormatPlayerImageURLs(), player), holder.playerThumb, defaultImage,
                			defaultImage);
                }else{
                	ViewGroup.LayoutParams layoutParams = holder.playerThumb.getLayoutParams();
                	layoutParams.width = (int) getResources().getDimension(R.dimen.team_roster_list_item_height);
                	layoutParams.height = (int) getResources().getDimension(R.dimen.team_roster_list_item_height);
                	holder.playerThumb.setLayoutParams(layoutParams);
                	int defaultImage = R.drawable.player_stat_default;
                	ImageManager.Instance.setNetworkViewImage(getImageUrl(mConfig.shouldUseNewFormatPlayerImageURLs(), player), holder.playerThumb, defaultImage,
                			defaultImage);
                }

                // place the view holder into the row view tag
                v.setTag(holder);
            }
            return v;
        }
        
        /**
         * Uses player_hs only when it is non-empty and not just ".png" (ignoring case); otherwise
         * a fixed fallback address is returned. With the new format the value must parse as a URL
         * before it becomes a density-specific thumbnail URL, else a fixed fallback address is
         * kept. With the old format the value is treated as a file name and placed under a density
         * folder.
         */
        private String getImageUrl(final boolean useNewFormat, final TeamPlayer player){
        	String result;
        	
        	if (!TextUtils.isEmpty(player.player_hs) && ".png".compareToIgnoreCase(player.player_hs) != 0) {
                if(useNewFormat){
                    // fallback address used when the image address is not a valid URL
                    result = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
        			try {
        				new URL(player.player_hs);
        				
                		result = ImageManager.Instance.getDensitySpecThumbUrl(player.player_hs);
        			} catch (MalformedURLException e) {
        			} catch (IOException e) {
        			}
        		}else{
        			int density = CoreApplication.getInstance().getDisplayDensity();
			    	
			    	// A density below 5 picks drawable-mdpi, 5 picks drawable-hdpi, and 6 or more
			    	// picks drawable-xxhdpi.
			    	String imageFolder = density < 5 ? "drawable-mdpi" : (density < 6 ? "drawable-hdpi" : "drawable-xxhdpi");
			    	
        			result = FileHelper.appendFileNamePath(player.player_hs, imageFolder);    			
        			
        			// Asks FileHelper to replace the "@2x" suffix with an empty one.
        			result = FileHelper.replaceFileNameSuffix(result, "@2x", "");
        		}
        	} else {
        		// no player image available
        		result = "http://wwww.asdfsdfdsfdsfdsfsdafsdfsdff.com";
        	}

        	return result;
        }

        @Override
        public int getCount() {
            int count = datalist != null ? datalist.size() : 0;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Missing data or an out-of-range position returns null instead of throwing.
            return (datalist != null && position >= 0 && position < datalist.size()) ? datalist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions when in range, and 0 otherwise.
            return (datalist != null && position >= 0 && position < datalist.size()) ? position : 0;
        }
    }

    /**
     * Only bound player rows carry a ViewHolder tag, so clicks on the sort header do nothing.
     * selectedTab is passed as "sortBy" with the player id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // we are using the view's tag to decide what view holder to use
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            // create an intent to launch the PlayerStatsActivity
            Intent intent = new Intent(getActivity(), PlayerStatsActivity.class);

            Bundle b = new Bundle();
            b.putString("playerId", holder.playerId);
            b.putInt("sortBy", selectedTab);
            intent.putExtras(b);

            // start the activity
            startActivity(intent);

            // slide the view from right to left
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    
    /**
     * Sorting players by jersyNumber, PlayerName and Position
     */
    public static class SortRoster implements Comparator<TeamPlayer>{

    	/**
    	 * 0 sorts by jersey number, 2 by position, and any other value by name.
    	 */
    	int selectedTab = 1;
    	public SortRoster(int selectedTab) {
    		this.selectedTab = selectedTab;
		}
    	
		@Override
		public int compare(TeamPlayer player1, TeamPlayer player2) {
			
			//Sort By on Jersy Number
			if(selectedTab == 0){
				
				// A null number, or one that does not parse as an integer, sorts after every valid
				// number, and such players are ordered by name. A null position makes the pair equal.
				boolean valid1 = isJersyNumber(player1.num);
				boolean valid2 = isJersyNumber(player2.num);
				if(!valid1 || !valid2){
					// For example, "10" against null returns -1, and null against "10" returns 1.
					return valid1 ? -1 : (valid2 ? 1 : sortByName(player1, player2));
				}
				
				// Numeric compare, so "7" sorts before "12", which a string compare would reverse;
				// equal numbers fall back to the name. Both values have already passed
				// isJersyNumber, and the catch only logs before falling through to return 0.
				try {
					int jersyNumber1 = Integer.valueOf(player1.num);
					int jersyNumber2 = Integer.valueOf(player2.num);
					
					if(jersyNumber1 < jersyNumber2){
						return -1;
					}else if(jersyNumber1 > jersyNumber2){
						return 1;
					}else if(jersyNumber1 == jersyNumber2){
						return sortByName(player1, player2);
					}
					
				} catch (Exception e) { 
					Logger.w("Player number is not integer value. num 1= "+player1.num+", num2 = "+player2.num );
				}
			}else if(selectedTab == 2){
				// For Position
				
				if(player1.pos == null || player2.pos == null){
					return 0;
				}
				
				// Case-insensitive order. Positions equal ignoring case but differing in case,
				// such as "qb" and "QB", fall through to return 0 instead of the name tie-break.
				if(player1.pos.compareToIgnoreCase(player2.pos) < 0){
					return -1;
				}else if(player1.pos.compareToIgnoreCase(player2.pos) > 0){
					return 1;
				}else if(player1.pos.equals(player2.pos)){
					return sortByName(player1, player2);
				}
			}else{
				// For Player NAme
				return sortByName(player1, player2);
			}
			
			return 0;
		}
		
		
		/**
		 * Valid means Integer.valueOf accepts the text: "-3" passes, while "7A", " 7" or a value
		 * beyond int range fails and is logged.
		 */
		private static boolean isJersyNumber(String num){
			if(num == null){
				return false;
			}
			try {
				Integer.valueOf(num);
				return true;
			} catch (NumberFormatException e) {
				Logger.w("Player number is not integer value. num = "+num);
				return false;
			}
		}
		
		/**
		 * Sorting based on last Name first, then first name.
		 */
		private int sortByName(TeamPlayer player1, TeamPlayer player2){
			// Compares last name then first name joined without a gap, ignoring case, with missing
			// parts left out; e.g. "SmithAl" sorts before "SmithBo". Returns only -1, 0 or 1.
			int i = 0;
			String nameStr1 = "";
			String nameStr2 = "";
			
			if(!TextUtils.isEmpty(player1.lname)){
				nameStr1 += player1.lname;
			}
			if(!TextUtils.isEmpty(player1.fname)){
				nameStr1 += player1.fname;
			}
			
			if(!TextUtils.isEmpty(player2.lname)){
				nameStr2 += player2.lname;
			}
			if(!TextUtils.isEmpty(player2.fname)){
				nameStr2 += player2.fname;
			}
			
			if(nameStr1.compareToIgnoreCase(nameStr2) < 0){
				i = -1;
			}else if(nameStr1.compareToIgnoreCase(nameStr2) > 0){
				i = 1;
			}
			
			return i;
		}
    }
    
    
    @Override
    public void onClick(View v) {
    	
    	// The header ids come from the core library's R. Each branch selects one tab, clears the
    	// other two and records the index read by sortData and onItemClick; any other id leaves
    	// selectedTab unchanged but still re-sorts.
    	int viewId = v.getId();
    	if(viewId == com.melvoto.android.core.R.id.txt_jersey_number){
    		mTxvJerseyNumber.setSelected(true);
            mTxvPlayerName.setSelected(false);
            mTxvPosition.setSelected(false);
            selectedTab = 0;
    	}else if(viewId == com.melvoto.android.core.R.id.txt_player_name){
    		mTxvJerseyNumber.setSelected(false);
            mTxvPlayerName.setSelected(true);
            mTxvPosition.setSelected(false);
            selectedTab = 1;
    	}else if(viewId == com.melvoto.android.core.R.id.txt_position){
    		mTxvJerseyNumber.setSelected(false);
            mTxvPlayerName.setSelected(false);
            mTxvPosition.setSelected(true);
            selectedTab = 2;
    	}
    	
    	sortData();
    	
    }
    
    
    /**
     * Initialize the Header Tabs for the Team Roster Fragment.
     */
    
    private View manageSortTabLayout(){
        // Inflated with no parent so updateUI can add it as a list header. Every performClick
        // below goes through onClick and re-sorts mRoster, so the last click sets the starting
        // tab.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(com.melvoto.android.core.R.layout.team_roster_tab_header, null);

        mTxvPlayerName = (TextView) view.findViewById(com.melvoto.android.core.R.id.txt_player_name);
        mTxvJerseyNumber = (TextView) view.findViewById(com.melvoto.android.core.R.id.txt_jersey_number);
        mTxvPosition = (TextView) view.findViewById(com.melvoto.android.core.R.id.txt_position);

        mTxvJerseyNumber.setOnClickListener(this);
        mTxvPlayerName.setOnClickListener(this);
        mTxvPosition.setOnClickListener(this);
        
        // Sound effects are off so the default clicks made in code below play no click sound.
        mTxvPlayerName.setSoundEffectsEnabled(false);
        mTxvJerseyNumber.setSoundEffectsEnabled(false);
        mTxvPosition.setSoundEffectsEnabled(false);
        
        // With neither field present the header is hidden and name sort is chosen. With numbers
        // present jersey sort is the default; without them name sort is, and the number tab and
        // its divider are hidden. The position tab and its divider are hidden when no player has a
        // position.
        if(!isJersyNumberAvailable && !isPositionAvailable ){
        	view.setVisibility(View.GONE);
        	// Perform default Click
        	mTxvPlayerName.performClick();
        }else{
        	view.setVisibility(View.VISIBLE);
        	
        	// Perform default Click
        	if(!isJersyNumberAvailable){
        		mTxvPlayerName.performClick();
        	}else{
        		mTxvJerseyNumber.performClick();
        	}
        	
        	if(!isJersyNumberAvailable){
            	mTxvJerseyNumber.setVisibility(View.GONE);
            	View line1 = view.findViewById(com.melvoto.android.core.R.id.v_roster_line1);
        		line1.setVisibility(View.GONE);
        		
        		// Perform default Click
        		mTxvPlayerName.performClick();
            }else{
            	if(!isPositionAvailable){
            		mTxvPosition.setVisibility(View.GONE);
            		View line2 = view.findViewById(com.melvoto.android.core.R.id.v_roster_line2);
            		line2.setVisibility(View.GONE);
            		
            		// Perform default Click
            		mTxvJerseyNumber.performClick();
            	}else{
            		// Perform default Click
            		mTxvJerseyNumber.performClick();
            	}
            }
        }

        return view;
    }
    
    
    /**
     * Sorts mRoster in place with the current tab and sends the same list again, so the rows
     * follow the new order; a null or empty roster is left alone.
     */
    private void sortData(){
    	if(mRoster != null && mRoster.size() > 0){
    		
    		Collections.sort(mRoster, new SortRoster(selectedTab));
    		mAdapter.dataChanged(mRoster);
    	}
    }
    
    /**
     * Scans until both a number and a position have been seen, then stops early; if the first
     * player has both, only that one is checked.
     */
    private void manageSortTabsVisibility(){
    	if(mRoster != null && mRoster.size() > 0){
    		for(int i = 0 ; i < mRoster.size() ; i++){
    			TeamPlayer aPlayer = mRoster.get(i);
    			
    			if(!TextUtils.isEmpty(aPlayer.num)){
    				isJersyNumberAvailable = true;
    			}
    			
    			if(!TextUtils.isEmpty(aPlayer.pos)){
    				isPositionAvailable = true;
    			}
    			
    			if(isJersyNumberAvailable && isPositionAvailable){
    				break;
    			}
    		}
    	}
    }
}
