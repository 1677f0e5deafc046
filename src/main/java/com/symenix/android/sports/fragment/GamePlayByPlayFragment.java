package com.symenix.android.sports.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.sports.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.PlayByPlay;
import com.melvoto.android.core.sal.stats.PlayEvent;
import com.melvoto.android.core.sal.stats.StatsRequestType;

/**
 * Fragment showing a game's play events in one list and the period names in a side list. Tapping a
 * period jumps the events list to that period's first play, and scrolling the events list
 * highlights the period it has reached.
 */
public class GamePlayByPlayFragment extends StatsBaseFragment<PlayByPlay> implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Adapter for the list of play events
	 */
	private GameEventsAdapter mAdapter;
	private PeriodNamesAdapter mPeriodAdapter;
	
	private ListView mListView;
	private ListView mListPeriods;
	
	/**
	 * Game id for loading the data
	 */
	private String mGameId;
	/**
	 * Row index in the period list that is currently highlighted. -1 means nothing is highlighted
	 * yet, so there is no old row to recolor on the first selection.
	 */
	private int mSelectedPeriod = -1;
	
	/**
	 * Class constructor
	 */
	public GamePlayByPlayFragment() {
		super();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both adapters start with no data, so they report zero rows until updateUI passes in the
        // loaded PlayByPlay.
        mAdapter = new GameEventsAdapter(getActivity(), null);
        mPeriodAdapter = new PeriodNamesAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_playbyplay, container, false);
    	
    	initControls(view);
		
		int refresh = 0;
		
		// Get arguments
		Bundle b = getArguments();
		// When there are no arguments or no status key, the state falls back to Future. That gives
		// a one-shot PlayByPlay request with a refresh of 0, meaning no periodic reload.
		int gameState = GameStatusType.Future.ordinal();
		if (b != null) {
			mGameId = b.getString("gameId");
			gameState = b.getInt("gameStatusType", GameStatusType.Future.ordinal());
		}
		
		// Only games in progress poll again, every 10, and they use the live request type.
		if (gameState == GameStatusType.HasStarted.ordinal()) {
			// Refresh periodically for in play games
			refresh = 10;
		}
		
		StatsRequestType requestType = (gameState == GameStatusType.HasStarted.ordinal())? StatsRequestType.PlayByPlayLive:StatsRequestType.PlayByPlay;
		
		initLoader(StatsBaseFragment.LoaderID.GamePLayByPlay.getValue(), requestType, mGameId, true, refresh);
		
        return view;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The tag is the ViewHolderPeriod set by PeriodNamesAdapter.getView. Its pos is the event
		// index where that period starts, taken from periods.
		ViewHolderPeriod vh = (ViewHolderPeriod) view.getTag();
		
		if (vh != null) {
			// Make the list show the items of this period
			mListView.setSelection(vh.pos);
			
			// Select the period name text box
			selectPeriod(position, vh);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * When the items are scrolled, we need to make sure we select the correct period name.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Does nothing while the events list is empty, because there is no visible item to read a
		// period from.
		if (totalItemCount > 0) {
			
			// Reads the last visible row, which is the newest play on screen because the list
			// stacks from the bottom. Event periods are 1-based and period rows are 0-based, so
			// period 2 highlights row 1. Events with period 0 or less leave the highlight
			// unchanged.
			PlayEvent item = (PlayEvent) mListView.getItemAtPosition(mListView.getLastVisiblePosition());
			if (item != null && item.period > 0) {
				selectPeriod(item.period-1);
			}
		}
		
	}
	

	@Override
	protected void updateUI(PlayByPlay object) {
		if (object != null) {
			if (mListView != null) {
				
				// Get information if the listview was scrolled down
				boolean wasAtBottom = false;
				// Checked before dataChanged. Once new plays are added the count grows, so
				// comparing afterwards would not match even if the user had been at the bottom.
				if ((mListView.getCount() - 1) == mListView.getLastVisiblePosition()) {
					wasAtBottom = true;
				}
				mAdapter.dataChanged(object);
				
				if (wasAtBottom) {
					// Posted so the scroll runs after the list has laid out the new rows. It only
					// follows the newest play when the user was already at the bottom, so reading
					// older plays is not interrupted by a refresh.
					mListView.post(new Runnable() {

						@Override
						public void run() {
							mListView.smoothScrollToPosition(mListView.getCount() - 1);
							
						}});
					
				}
			}
			
			if (mListPeriods != null) {
				mPeriodAdapter.dataChanged(object);
			}
		} else {
			// Clear the lists
			if (mListView != null) {
				// A null object empties both lists; the adapters report a count of 0 until data
				// arrives again.
				mAdapter.dataChanged(null);
			}
			
			if (mListPeriods != null) {
				mPeriodAdapter.dataChanged(null);
			}
		}
		
	}
	
	private void initControls(View view) {
		// In this fragment, get access to the listview
		mListView = (ListView) view.findViewById(R.id.pbpEvents);
		// Stacking from the bottom makes the list open on the latest events.
		mListView.setStackFromBottom(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		
		mListPeriods = (ListView) view.findViewById(R.id.pbpPeriods);
		mListPeriods.setAdapter(mPeriodAdapter);
		mListPeriods.setOnItemClickListener(this);
	}
	
	/**
	 * Change the selected period name. Useful for when scrolling around the list view
	 * @param position Period location
	 */
	private void selectPeriod(int position) {
		
		View v = null;
		// getChildAt indexes the rows currently laid out, not adapter positions. When no row view
		// is found, the new row is not recolored, but mSelectedPeriod is still updated.
		if (mListPeriods.getCount() > position) {
			v = mListPeriods.getChildAt(position);
		}
		
		ViewHolderPeriod newView = null;
		
		if (v != null) {
			newView = (ViewHolderPeriod) v.getTag();
		}
		
		selectPeriod(position, newView);
	}

	/**
	 * Change the selected period name. Useful for when scrolling around the list view
	 * @param position
	 * @param newView Selected viewholder representing a period name
	 */
	private void selectPeriod(int position, ViewHolderPeriod newView) {
		
		// Reselecting the same period does nothing, so the frequent calls from onScroll cost only
		// this comparison.
		if (position != mSelectedPeriod) {
						
			if (newView != null && newView.tvPeriodName != null) {
				// Change the new view color
				newView.tvPeriodName.setTextColor(getResources().getColor(R.color.play_by_play_period_selected));
			}
			
			// Change the old view color
			ViewHolderPeriod oldView = null;
			if (mSelectedPeriod != -1 && mListPeriods.getChildCount() > mSelectedPeriod){
				View prevView = mListPeriods.getChildAt(mSelectedPeriod);
				
				if (prevView != null) {
					oldView = (ViewHolderPeriod) prevView.getTag();
				}
				
			}
			
			if (oldView != null && oldView.tvPeriodName != null) {
				oldView.tvPeriodName.setTextColor(getResources().getColor(R.color.play_by_play_period));
			}
			
			// Recorded even when neither the new nor the old row view was found.
			mSelectedPeriod = position;
		}
	
	}
	
	/**
	 * View holder to cache the layout
	 */
	private class ViewHolder {
	   TextView tvDesc;
	   TextView tvClock;
	   TextView tvScore;
	   NetworkImageView teamLogo;
	}
	
	private class ViewHolderPeriod {
		TextView tvPeriodName;
		int pos;
	}
	
	/**
	 * Adapter to show the play events
	 */
	public class GameEventsAdapter extends BaseAdapter {
		
		/**
		 * The PlayByPlay object holding the data. If it changed, we'll set it again
		 */
		private PlayByPlay mPlaybyPlay;
		private Context ctx;
		
		public GameEventsAdapter(Context context, PlayByPlay data) {
			super();
			mPlaybyPlay = data;
			ctx = context;
		}
		
		/**
		 * React to a data set being changed
		 * @param data New play by play data
		 */
		public void dataChanged(PlayByPlay data) {
			
			mPlaybyPlay = data;
			
			// Refresh the UI
			notifyDataSetChanged();
			
		}

		/**
		 * Get how many components there are
		 */
		public int getCount() {
			
			int count = 0;
			if (mPlaybyPlay != null && mPlaybyPlay.events != null) {
				count = mPlaybyPlay.events.size();
			}
			return count;
		}

		/**
		 * Get the corresponding event entry
		 */
		public Object getItem(int position) {
			PlayEvent obj = null;
			
			if (mPlaybyPlay != null && mPlaybyPlay.events != null && mPlaybyPlay.events.size() > position) {
				obj = mPlaybyPlay.events.get(position);
			}
			
			return obj;
		}

		/**
		 * Return the index of the item
		 */
		public long getItemId(int position) {
			// Every row reports id 0; rows are addressed by position only.
			return 0;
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
				v = vi.inflate(R.layout.row_game_playbyplay, null);
			}
			
			//  get the view holder, not re-creating it
			ViewHolder vh = null;
			if (v != null) {
				vh = (ViewHolder)v.getTag();
				
				if (vh == null) {
					//get all the views here
					vh = new ViewHolder();
					vh.tvDesc = (TextView) v.findViewById(R.id.tvDesc);
					vh.tvClock = (TextView) v.findViewById(R.id.tvClock);
					vh.tvScore = (TextView) v.findViewById(R.id.tvScore);
					vh.teamLogo = (NetworkImageView) v.findViewById(R.id.teamLogo);
				}
				
				PlayEvent entry = null;
				if (mPlaybyPlay.events != null) {
					entry = mPlaybyPlay.events.get(position);
				}
				
				if (entry != null) {
					// The event info
					if (vh.tvDesc != null) {
						vh.tvDesc.setText(entry.desc);
					}
					
					if (vh.tvClock != null) {
						vh.tvClock.setText(entry.clock);
					}
					
					if (vh.tvScore != null) {
						
						// Show any points earned on this play
						if (entry.opt1 > 0 && (entry.etype == 1 || entry.etype == 3)) {
							if (entry.opt1 == 1) {
								vh.tvScore.setText(entry.opt1 + " pt");
							} else {
								vh.tvScore.setText(entry.opt1 + " pts");
							}
						} else {
							vh.tvScore.setText("");
						}
						
					}
					
					if (vh.teamLogo != null && mPlaybyPlay.gameInfo != null) {
						// The logo is picked by matching the event's teamId against the home and
						// away teams. A non-matching team gets a null image, so a recycled row
						// does not keep the previous logo.
						if (mPlaybyPlay.gameInfo.homeTeam.teamId.equals(entry.teamId)) {
							ImageManager.Instance.setNetworkViewImage(mPlaybyPlay.gameInfo.homeTeam.teamLogo, vh.teamLogo);
						} else if (mPlaybyPlay.gameInfo.awayTeam.teamId.equals(entry.teamId)) {
							ImageManager.Instance.setNetworkViewImage(mPlaybyPlay.gameInfo.awayTeam.teamLogo, vh.teamLogo);
						} else {
							ImageManager.Instance.setNetworkViewImage(null, vh.teamLogo);
						}
					}
				}
				
				// The holder is stored on the row so a recycled convertView reuses the views
				// already found.
				v.setTag(vh);
			}
			
			return v;
		}
	}
	
	/**
	 * Adapter to show the period names
	 */
	public class PeriodNamesAdapter extends BaseAdapter {
		
		/**
		 * The PlayByPlay object holding the data. If it changed, we'll set it again
		 */
		private PlayByPlay mPlaybyPlay;
		private Context ctx;
		
		public PeriodNamesAdapter(Context context, PlayByPlay data) {
			super();
			mPlaybyPlay = data;
			ctx = context;
		}
		
		/**
		 * React to a data set being changed
		 * @param data New play by play data
		 */
		public void dataChanged(PlayByPlay data) {
			
			mPlaybyPlay = data;
			
			// Refresh the UI
			notifyDataSetChanged();
			
		}

		/**
		 * Get how many components there are
		 */
		public int getCount() {
			
			int count = 0;
			if (mPlaybyPlay != null) {
				
				// The count prefers gameInfo.period when it is positive, capped at the size of the
				// periods list, and falls back to the size of the periods list otherwise.
				if (mPlaybyPlay.gameInfo != null && mPlaybyPlay.gameInfo.period > 0) {
					count = (mPlaybyPlay.periods != null) ? Math.min(mPlaybyPlay.gameInfo.period, mPlaybyPlay.periods.size()) : mPlaybyPlay.gameInfo.period;
				} else if (mPlaybyPlay.periods != null) {
					count = mPlaybyPlay.periods.size();
				}
			}
			return count;
		}
		
		/**
		 * Get the corresponding period entry
		 */
		public Object getItem(int position) {
			Object obj = null;
			
			if (mPlaybyPlay != null && mPlaybyPlay.periods != null && mPlaybyPlay.periods.size() > position) {
				obj = mPlaybyPlay.periods.get(position);
			}
			
			return obj;
		}

		/**
		 * Return the index of the item
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Return the view associated with this row
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// get the layout for this row
			if (v == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater)ctx.getSystemService(inflater);
				v = vi.inflate(R.layout.row_game_periods, null);
			}
			
			//  get the view holder, not re-creating it
			ViewHolderPeriod vh = null;
			if (v != null) {
				vh = (ViewHolderPeriod)v.getTag();
				
				if (vh == null) {
					//get all the views here
					vh = new ViewHolderPeriod();
					vh.tvPeriodName = (TextView) v.findViewById(R.id.tvPeriodName);
				}
				
				if (mPlaybyPlay.periods != null) {
					// Each entry in periods is the event index where that period begins, and
					// onItemClick scrolls the events list to it. A negative value leaves the label
					// untouched.
					vh.pos =  mPlaybyPlay.periods.get(position);
					if (vh.pos >= 0 && vh.tvPeriodName != null) {
						vh.tvPeriodName.setText(getPeriodName(position));
					}
				}
				
				v.setTag(vh);
			}
			
			return v;
		}
		
		/**
		 * Converts a 0-based period index into a label: 0 to 3 give Q1 to Q4, 4 gives OT1 and 5
		 * gives OT2.
		 */
		private String getPeriodName(int period) {
			String name;

			if (period < 4) {
				name = String.format("Q%d", period+1);
			} else {
				name = String.format("OT%d", period-3);
			}
			
			return name;
			
		}
	}
}
