/*
 * Shows a team's schedule as a list: a stats loader delivers a GamesList to updateUI, which sorts
 * it by start time, inserts a header row before the first game of each year and hands the list to
 * the inner ScheduleAdapter. The adapter picks a row layout by game status, swaps in the current
 * live state for started games and, after each data change, scrolls to the last game whose start
 * is not after now. A progress dialog shown in onCreate stays up until hideProgress runs for a
 * non-null list. While resumed, a local broadcast receiver redraws rows on game state updates,
 * scroll movement is reported to the host activity, and taps on a future game's buy button open a
 * browser screen.
 */
package com.symenix.android.sports.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickHeadersListAdapter;
import com.symenix.android.base.customviews.doublystickyheaderlistview.DoubleStickyHeaderListView;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.ScheduleListFragmentConfig;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.GamesList;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.ui.GameLayoutHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ScheduleListFragment extends StatsBaseFragment<GamesList> 
	implements View.OnClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Static, so the first instance loads it from the raw config resource and every later instance
	 * in the process shares it.
	 */
	private static ScheduleListFragmentConfig mConfig;
	private ProgressDialog mProgressDialog; //Shown while waiting for a response.
	private DoubleStickyHeaderListView mListView;
	private ScheduleAdapter mAdapter;
	private GameStateReceiver	mReceiver;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private IListGridHost mListGridHost;
	/**
	 * Index of the row that dataChanged scrolls to; processGamesList sets it and it keeps its
	 * earlier value when no game qualifies.
	 */
	private int mMoveToPosition = 0;
	private int mPreviousPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (mConfig == null) {
			mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_schedule_config, ScheduleListFragmentConfig.class);
		}
		
        // The dialog is shown here, before any view exists, and is dismissed only through
        // hideProgress once a non-null list reaches updateUI.
        mProgressDialog = createProgressDialog();
        mReceiver = new GameStateReceiver();
		// The adapter starts with no data, so getCount returns 0 until updateUI supplies a list.
		mAdapter = new ScheduleAdapter(getActivity(), null, this);
		mProgressDialog.show();
	}

    /*
     * Creates the loading dialog; the loading text is only shown on pre-lollipop devices
     */
    @Override
    protected ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        mProgressDialog.setCancelable(false);
        // A transparent window background leaves only the spinner visible.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mProgressDialog.setCanceledOnTouchOutside(true);
        return mProgressDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // If the activity does not implement the interface the cast fails, the message is
            // logged and mListGridHost stays null, so scroll changes are not reported.
            mListGridHost = (IListGridHost) activity;
        } catch (ClassCastException e) {
            Logger.d("Hosting activity should implement IListGridHost to return the list's callbacks.");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so no reference to the detached activity is kept; computeScroll checks for null
        // before using it.
        mListGridHost = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The receiver is registered only between onResume and onPause, so rows are redrawn for
        // game state updates only while the fragment is in the foreground.
        registerReceivers();
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceivers();
        super.onPause();
    }
    
	
	@Override
	protected void updateUI(GamesList gl) 
	{
		// A load that finishes after the fragment is removed is ignored. A null list empties the
		// adapter but leaves the progress dialog showing.
		if (isAdded()) {
			if(gl != null){
				hideProgress();
				gl = processGamesList(gl);
				mAdapter.dataChanged(gl);
			} else {
				mAdapter.dataChanged(null);
			}
		}
	}
	
	private GamesList processGamesList(GamesList gl) {
		if (gl != null) {
			//sort games list by game time asc, games without a time first
			Collections.sort(gl, new Comparator<GameBase>() {
				@Override
				public int compare(GameBase lhs, GameBase rhs) {
					if (lhs != null && lhs.gameTimeUtc != null) {
						if (rhs != null && rhs.gameTimeUtc != null) {
							return lhs.gameTimeUtc.compareTo(rhs.gameTimeUtc);
						} else {
							return 1;
						}
					} else if (rhs != null && rhs.gameTimeUtc != null) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			int prevGameYear = -1;
			GameBase game;
			Calendar today = Calendar.getInstance();
			// gl grows inside this loop; after a header is inserted at i, the next pass sees the
			// same game at i+1, whose year now matches prevGameYear. Example: games in May 2023,
			// Sep 2023 and Jan 2024 become header 2023, May, Sep, header 2024, Jan.
			for(int i = 0; i < gl.size(); i++) {
				game = gl.get(i);
				if (isAdded()) {
					// Status is refreshed for every entry reached, untimed ones included, before
					// the Header check below reads it.
					GameLayoutHelper.updateGameStatus(getActivity(), game, 2);
				}

				// stop once a header entry is reached
				if (game.gameStatusType == GameStatusType.Header) {
					// Headers this loop inserts sit at indexes already passed, so the break is
					// reached only for an entry that is a Header after updateGameStatus; games
					// after it get no year headers.
					break;
				}

				if (game.gameTimeUtc == null) {
					continue;
				}
				Calendar cal = Calendar.getInstance();
				// This runs only for timed games; untimed games, sorted to the front, are skipped
				// above.
				cal.setTime(game.gameTimeUtc);

				// insert a year header before the first game of each year
				if(prevGameYear != cal.get(Calendar.YEAR)) {
					prevGameYear = cal.get(Calendar.YEAR);

					// The header carries the first game's time and the id "0"; getView binds it
					// like any game and picks the Header layout from its status type.
					GameBase temp = new GameBase();
					temp.gameId   = "0";
					temp.gameStatus = GameStatusType.Header.toString();
					temp.gameStatusType = GameStatusType.Header;
					temp.gameTimeUtc = game.gameTimeUtc;
					gl.add(i, temp);
				}

			}

			// Finds the last non-header, timed row whose start is not after now. Example: untimed
			// game, header 2023, game in March 2023, game in 2099 gives mMoveToPosition 2. If
			// every timed game is in the future, the field keeps its previous value.
			for(int i = 0; i < gl.size(); i++) {
				game = gl.get(i);
				// skip the year headers
				if (game.gameStatusType == GameStatusType.Header) {
					continue;
				}
				if (game.gameTimeUtc == null) {
					continue;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(game.gameTimeUtc);
				if(cal.after(today) == false)
					mMoveToPosition = i;
			}
		}
		// check for a config override to suppress live game
        boolean suppressLiveGame = Config.Instance.getConfigBoolVal(513);
        // Config value 513 decides whether started games are dropped; sorting, header insertion
        // and removal all modify the incoming list object in place.
        return suppressLiveGame ? suppressLiveGame(gl) : gl;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
		
		mListView = (DoubleStickyHeaderListView)view.findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh starts disabled; the listener set in onActivityCreated fires only once
        // something enables the layout.
        mSwipeRefreshLayout.setEnabled(false);

		initializeLoader();
		setHasOptionsMenu(true);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts the schedule loader; hideProgress stops the spinner when the
                // new non-null list arrives.
                initializeLoader();
            }
        });

	}
	
	protected void initializeLoader(){

		if(isAdded()) {
			// Any loader under the TeamSchedule id is destroyed first, so each call starts with no
			// existing loader for that id.
			getActivity().getSupportLoaderManager().destroyLoader(LoaderID.TeamSchedule.getValue());
			initLoader(LoaderID.TeamSchedule.getValue(), StatsRequestType.Schedule);
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {}

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        computeScroll(absListView);

    }

    /**
     * Measures how far the top child row moved since the last scroll callback and passes the delta
     * to the host. Example: the same top view at -10 px, then at -30 px, gives a delta of 20,
     * reported to the host, and returns true; when a different view becomes the top row it is only
     * recorded and no delta is reported for that call.
     */
    private boolean computeScroll(AbsListView view) {
        float currentScrollY = 0;
        float scrollYDelta = 0;
        boolean ret = false;	// assume scrolling up

		View topView = view.getChildAt(0);
		if ( topView != null )
		{
			currentScrollY = topView.getTop();
			//Find overflow vertical scroll.
			if ( topView == mOldTopView )
			{
				if ( mOldTopY != currentScrollY )
				{
					scrollYDelta = mOldTopY - currentScrollY;
					if( mListGridHost!=null )
						mListGridHost.onListScrollChanged(scrollYDelta);
				}
			} else {
				mOldTopView = topView;
			}
				// Stored for every non-null top view, so the next call measures from this
				// position.
				mOldTopY = currentScrollY;
		}

		//Up or down?
        if (scrollYDelta > 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * State carried between onScroll calls: the last top row view and its top offset in pixels.
     */
    float mOldTopY = 0;
    View mOldTopView = null;
	@Override
	public void onClick(View v) {
		GameLayoutHelper.ViewHolder vh = (GameLayoutHelper.ViewHolder) v.getTag();
		// Only rows for future games with a non-empty ticket id react; the holder is the tag
		// getView put on the row view and on its buy button.
		if (vh != null && vh.gameStatusType == GameStatusType.Future && !TextUtils.isEmpty(vh.ticketMasterId)) {

			// The analytics event is recorded only when config flag 1010 is on.
			if (Config.Instance.getConfigBoolVal(1010)) {
				AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_SCHEDULE_BUY.toString(), null);
			}
			final Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The URI uses the scheme from config string 5 with the host "browser"; the ticket
			// link and screen title travel as extras.
			webIntent.setData(Uri.parse(String.format("%s://%s", Config.Instance.getConfigStrVal(5), "browser")));
			webIntent.putExtra("WEBLINK", vh.ticketMasterId);
			webIntent.putExtra("TITLE", getResources().getString(R.string.title_browser_buy_tickets));
			startActivity(webIntent);
			// Runs after startActivity so the slide transition applies to the launch just made.
			TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
		}
	}
	
	/**
	 * Adapter over a list that may be null, which gives zero rows. Row types follow GameStatusType
	 * ordinals; header rows are disabled and report header level 0, all others level 1.
	 */
	public class ScheduleAdapter extends BaseAdapter implements DoubleStickHeadersListAdapter
	{

		private Context ctx;
		private List<GameBase> datalist;
		private View.OnClickListener mClickListener;
		
		public ScheduleAdapter(Context context, List<GameBase> data, View.OnClickListener listener) 
		{
			datalist = data;		
			ctx = context;
			mClickListener = listener;
		}
		
		/**
		 * Utility to convert dp to pixels
		 * @param dp value in dp
		 * @return value in px
		 */
		public int dpToPx(int dp)
		{
			int px = 0;
			if (isAdded() && getActivity() != null) {
				DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
				// Scales by the screen's horizontal dpi against the 160 dpi baseline: 10 dp at 320
				// xdpi gives 20 px. Returns 0 when the fragment is not added.
				px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));	
			}
			return px;
		}
		
		public void dataChanged(List<GameBase> data)
		{
			this.datalist = data;
			this.notifyDataSetChanged();		
			if(mListView != null) {
				// Posted so the selection is applied after the list has taken the new rows; it
				// scrolls to the index processGamesList chose.
				mListView.post(new Runnable() {
		            @Override
		            public void run() {
		            	mListView.setSelection(mMoveToPosition);
		            }
		        });
			}
			
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// When no data is set or the entry is null, convertView is returned unchanged.
			View v = convertView;
			GameBase tempMainStat = null;		

			if (datalist != null) 
			{
				GameBase game = datalist.get(position);
				if (game != null) {
					// Status is derived here when still unset, because the layout choice and the
					// view type both depend on it.
					if (game.gameStatusType == null && isAdded()) {
						GameLayoutHelper.updateGameStatus(getActivity(), game, 2);
					}
					
					//Check if v is null, if so... instantiate a view based on the layout.
					if (v == null) 
					{
						LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Layout depends on the status type; since getItemViewType returns that
						// type's ordinal, a recycled convertView already has the matching layout.
						v = vi.inflate(GameLayoutHelper.getLayoutForGame(game.gameStatusType, 2), null);
					}

					GameLayoutHelper.ViewHolder vh = (GameLayoutHelper.ViewHolder) v.getTag();
					if (vh == null) {
						// The holder is built once per inflated view and stored as its tag; the
						// buy button gets the same holder so onClick can read it.
						vh = GameLayoutHelper.buildViewHolder(v, mClickListener, false);
						vh.gameStatusType = game.gameStatusType;
						if (vh.buyBtn != null) {
							vh.buyBtn.setTag(vh);
						}
						v.setTag(vh);
					}

					// Id and status are rewritten on every bind because recycled views still carry
					// the previous row's values.
					vh.gameId = game.gameId;
	                vh.gameStatusType = game.gameStatusType;

					// check for live game updates
					if (game.gameStatusType == GameStatusType.HasStarted) {
						// For a started game the row shows GameStateManager's current state when
						// the ids match, so broadcast updates appear without reloading the list.
						tempMainStat = GameStateManager.Instance.getCurrentGameState();
						// make sure we use the same live game data
						if (tempMainStat != null && TextUtils.equals(game.gameId, tempMainStat.gameId)) {
							game = tempMainStat;
						}
					}
					if (isAdded()) {
						// mConfig decides whether the team thumbnail background is shown and the
						// date format used for future games.
						GameLayoutHelper.updateDisplayFields(getActivity(), vh, mStatsSrc, game, true, GameLayoutHelper.FooterType.Schedule, 2, mConfig.shouldShowBgTeamThumb(), mConfig.getFutureGameDateFormat());
					}
				}
			}
			return v;
		}
	
		@Override
		public int getCount() 
		{
			return datalist != null ? datalist.size() : 0;
		}
	
		@Override
		public Object getItem(int position) 
		{
			return datalist != null && position >=0 && position < datalist.size() ? datalist.get(position) : null;
		}
	
		@Override
		public long getItemId(int position) 
		{
			// The position doubles as the id; positions out of range, or no data, give 0.
			return datalist != null && position >=0 && position < datalist.size() ? position : 0;
		}
		
		@Override
	    public int getViewTypeCount() 
		{
	        // One view type per status value, matching the ordinals returned by getItemViewType.
	        return GameStatusType.values().length;
	    }
		
		@Override
		public int getItemViewType(int position) 
		{
			if (datalist != null) {
				GameBase game = datalist.get(position);
				if (game != null && game.gameStatusType != null) {
					return game.gameStatusType.ordinal();
				}
			}
			// Rows with no data, a null entry or no status use type 0.
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != GameStatusType.Header.ordinal();
		}

        @Override
        public int getHeaderLevel(int position) {
            return getItemViewType(position) == GameStatusType.Header.ordinal() ? 0 : 1;
        }
	}

	private class GameStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rows are redrawn only when a current game state exists; getView then substitutes it
			// for the matching started game.
			GameBase game = GameStateManager.Instance.getCurrentGameState();
			if (game != null) {
				// update any live games in our adapter
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
     * Registers the game state update receiver
     */
	private void registerReceivers() {
		// GameState Updates
		IntentFilter intents = new IntentFilter();
		intents.addAction(GameStateManager.GAME_STATE_UPDATE);
		// Registered through the local broadcast manager, so only broadcasts sent through it
		// within this app arrive.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intents);
		
	}

    /**
     * Unregisters receivers for the class.
     */
	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	/**
	 * Removes live games from the schedule list
     */
	private GamesList suppressLiveGame(GamesList gamesList) {
		// Removes HasStarted entries in place through the iterator; null entries are kept and the
		// same list object is returned.
		if (gamesList != null) {
			Iterator<GameBase> itr = gamesList.iterator();
			while (itr.hasNext()) {
				GameBase game = itr.next();
				// check for a live game
				if (game != null && game.gameStatusType == GameStatusType.HasStarted) {
					itr.remove();
				}
			}
		}
		return gamesList;
	}

	public int dpToPx(int dp)
	{
		int px = 0;

		if (getContext() != null) {
			DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
			// Same conversion as the adapter's dpToPx, but based on getContext; returns 0 when no
			// context is attached.
			px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		}

		return px;
	}

	@Override
	protected void hideProgress() {
		super.hideProgress();
		// Besides the base behaviour, dismisses this fragment's dialog and stops the
		// pull-to-refresh spinner; the null check covers calls before onCreateView.
		mProgressDialog.dismiss();
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
}
