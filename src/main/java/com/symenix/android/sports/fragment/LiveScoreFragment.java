/*
 * Shows one game's score card inside an activity, choosing a layout by the game's status and
 * refreshing it from the shared game state. The game id and status ordinal come from the
 * activity's intent in onCreate, and onCreateView inflates the layout for that status, drawing
 * Future games with the Pregame layout. Each game-state broadcast, like onResume itself, passes
 * GameStateManager's current game to updateWidgets. updateWidgets rebuilds the layout through
 * adjustGameLayout when the status has changed, then fills the fields. The receiver is registered
 * in onResume and unregistered in onPause, so updates are drawn only while the fragment is
 * resumed.
 */
package com.symenix.android.sports.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.ScheduleListFragmentConfig;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.ui.GameLayoutHelper;

public class LiveScoreFragment extends Fragment implements View.OnClickListener {

	private final String mLogTag = "LIVE_SCORE_FRAGMENT";
	
	String mGameId;	
	GameStatusType mGameStatusType;	
	int mGameStatusData = 0;
	
	GameLayoutHelper.ViewHolder mViewHolder;
	
	private GameStateReceiver mReceiver;
	
	/**
	 * Id of the last game drawn; stays null until updateWidgets has handled a non-null game.
	 */
	String mUpdatedGameId;
	
	/**
	 * Status of the layout currently inflated, which adjustGameLayout compares against to decide
	 * whether to rebuild the views.
	 */
	GameStatusType mPreviousGameStatusType;
	
	/**
	 * True until the first non-null update is drawn; after that it is true only for an update
	 * whose status differs from the previous one.
	 */
	boolean firstRefresh = true;
	/**
	 * Static, so the schedule config is loaded once and then shared by every instance in the
	 * process.
	 */
	private static ScheduleListFragmentConfig mConfig;

	public LiveScoreFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(mConfig == null){
			mConfig = ConfigLoader.getConfigObject(getActivity(),
					R.raw.fragment_schedule_config, ScheduleListFragmentConfig.class);
		}
		
		mReceiver = new GameStateReceiver();
		mGameId = this.getActivity().getIntent().getStringExtra("gameId");
		// The status travels as an enum ordinal and defaults to NoGame's ordinal; an ordinal
		// outside the enum's range makes values()[...] throw.
		int statusType = this.getActivity().getIntent().getIntExtra("gameStatusType", GameStatusType.NoGame.ordinal());
		mGameStatusType = GameStatusType.values()[statusType];
		mPreviousGameStatusType = mGameStatusType;
	    Logger.d(mLogTag, String.format("onCreate GameId = %s, status = %s", mGameId == null ? "NULL" : mGameId, mGameStatusType.toString()));
	}
	
	@Override
	public void onResume() {
		registerReceivers();
		
		super.onResume();
		
		// Draws the current state at once, so the card is current even if no broadcast arrives
		// after resuming.
		updateWidgets(GameStateManager.Instance.getCurrentGameState());
	}
	
	@Override
	public void onPause() {
		unregisterReceivers();
		super.onPause();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		GameStatusType statusType = mGameStatusType;
		
		// future games use the pregame layout
		if(statusType == GameStatusType.Future) {
			statusType = GameStatusType.Pregame;
		}
		
    	View view = inflater.inflate(GameLayoutHelper.getLayoutForGame(statusType, 1), container, false);
    	mViewHolder = GameLayoutHelper.buildViewHolder(view, this, false);
    	
    	GameLayoutHelper.clearDisplayFields(mViewHolder);
    	
    	return view;
	}
	
	@Override
	public void onClick(View v) {
		if(mViewHolder != null) {
			switch(v.getId()) {
			case R.id.btnBuy:
				if(!TextUtils.isEmpty(mViewHolder.ticketMasterId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The URI scheme comes from a config value, and the holder's ticket id is
					// passed as the WEBLINK extra; with an empty id nothing is started.
					intent.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(5))));
					intent.putExtra("WEBLINK", mViewHolder.ticketMasterId);
					intent.putExtra("TITLE", getResources().getString(R.string.title_browser_buy_tickets));
					startActivity(intent);
					TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
				}
				break;
			}
		}
	}
	
	public void disableClick() {
		GameLayoutHelper.disableViewClick(mViewHolder);
}	
	private void adjustGameLayout(GameBase game) {
		FragmentActivity ctx = this.getActivity();
		
		// Activity is not initialized yet
		if(ctx == null) {
			return;
		}		

		ViewGroup container = (ViewGroup) getView();
		
		// view is not initialized yet
		if(container == null) {
			return;
		}
		
		// A null game hides the whole card; any game makes it visible.
		container.setVisibility(game == null ? View.GONE : View.VISIBLE);
		
		// if no game or the layout is the same then just update like normal
		if(game == null || mPreviousGameStatusType == game.gameStatusType) {
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(ctx); 
		
		container.setVisibility(View.VISIBLE);
		// The old views are dropped and the new layout is inflated straight into the container, so
		// mViewHolder must be rebuilt from it.
		container.removeAllViewsInLayout();
		
		GameStatusType statusType = game.gameStatusType;
		
		if(statusType == GameStatusType.Future) {
			statusType = GameStatusType.Pregame;
		}
		
		View v = inflater.inflate(GameLayoutHelper.getLayoutForGame(statusType, 1), container);
		mViewHolder = GameLayoutHelper.buildViewHolder(v, this, false);
		
		// Clicks are disabled on each rebuilt layout, while the layout made in onCreateView keeps
		// its click handling.
		disableClick();
	}	

	private void updateWidgets(GameBase game) {
		
		String gameId = mGameId == null ? "NULL" : mGameId;
	    Logger.d(mLogTag, String.format("updating view. Game Id = %s, status = %s", gameId, mGameStatusType.toString()) );
	    
		if(game == null) {
			// A null game hides the card only when nothing has been drawn yet and the intent said
			// NoGame; otherwise the last drawn game stays on screen.
			if(mUpdatedGameId == null && mGameStatusType == GameStatusType.NoGame){
				adjustGameLayout(game);
			}
		}
		else {	
			GameLayoutHelper.updateGameStatus(getActivity(), game, 1);
			adjustGameLayout(game);
			
			mViewHolder.gameStatusType = game.gameStatusType;
			if(mViewHolder.gameStatusType == GameStatusType.Future) { 
				mViewHolder.gameStatusType = GameStatusType.Pregame;
				
			}
			// Example: on the first update firstRefresh stays true; later it becomes true only if
			// the status moved, for example from Pregame to HasStarted.
			if (!firstRefresh){
				firstRefresh = mPreviousGameStatusType != game.gameStatusType;
			}
			// Pregame (including Future, mapped above) gets the schedule footer, HasStarted gets
			// the game-time footer, and any other status gets none.
			GameLayoutHelper.FooterType footerType = GameLayoutHelper.FooterType.None;
			
			if(mViewHolder.gameStatusType == GameStatusType.Future || mViewHolder.gameStatusType == GameStatusType.Pregame) {
				footerType = GameLayoutHelper.FooterType.Schedule;
			}
			else if(mViewHolder.gameStatusType == GameStatusType.HasStarted) {
				footerType = GameLayoutHelper.FooterType.GameTime;
			}
			
			GameLayoutHelper.updateDisplayFields(getActivity(), mViewHolder, StatsManager.Instance.getStatsSource(), game, firstRefresh, footerType,1,
					mConfig.shouldShowBgTeamThumb(), mConfig.getScoreBoardFutureGameTimeFormate());

			firstRefresh = false;
			// Recorded after drawing so the next update compares against what is now shown.
			mPreviousGameStatusType = game.gameStatusType;
	    	mUpdatedGameId = game.gameId;	

		}			
		
	}	

	private void registerReceivers() {
		IntentFilter f = new IntentFilter();
		f.addAction(GameStateManager.GAME_STATE_UPDATE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, f);
	}

	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}	
	
	/**
	 * Ignores the intent's contents and reads the current game from GameStateManager, so every
	 * update draws the latest state.
	 */
	private class GameStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateWidgets(GameStateManager.Instance.getCurrentGameState());
		}
	}	


}
