/*
 * A scoreboard fragment that shows games in a ViewPager inside a sliding drawer. A background task
 * fetches V2 and/or V3 scores, merges and sorts them, keeps each live game's seen flag, stores a
 * default page index and writes the list to the database. A CursorLoader reads that table back,
 * parses each row's JSON into Games and fills the pager adapter. Live updates from the helper base
 * class go through manageScoreBoardData, which edits the adapter's list in place. A repeating
 * Timer, a local broadcast receiver and a first-run tutorial overlay run alongside, started and
 * stopped in onResume, onStop and onActivityCreated.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;
import com.braunster.tutorialview.view.TutorialView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.adapter.olemiss.ScoreBoardPagerAdapter;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.services.AudioStreamService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Is the loader callback for its own ScoreBoard loader and is passed to the pager adapter as a
 * collaborator.
 */
public class ScoreCardFragment extends ScoreCardHelperFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	public final static String TAG = ScoreCardFragment.class.getSimpleName();
	/**
	 * The window before a FUTURE game's start in which the timer refreshes the adapter:
	 * 1000*60*60*6 = 21,600,000 ms, six hours, which fits in an int.
	 */
	public final static long COUNT_DOWN_TIMER_LIMIT = 1000*60*60*6;

	/**
	 * Preference key that becomes true once the tutorial activity has returned, so the overlay
	 * shows only until then.
	 */
	private static final String FeedScreenCoachMark = "FeedScreenCoachMark";
	/**
	 * Request code that onActivityResult matches to tell the tutorial's return apart from the
	 * overlay permission result.
	 */
	private static final int TUTORIAL_REQUEST = 1991;
	private boolean startTutorialForResult = true;
	private TutorialView tutorialView;
	private ImageView mSlideView;

	/**
	 * Preference key holding the default page index computed on the sorted list before it was
	 * reversed.
	 */
	private final String PREF_SELECTED_INDEX = "selected_index";
	
	private ScoreBoardPagerAdapter mScoreBoardPagerAdapter;
	/**
	 * Null while no check is running; futureGameStartTimer creates it only when null, and every
	 * cancel also nulls it so a later call can build a fresh Timer.
	 */
	private Timer mFutureGameTimer;
	private ViewPager mViewPager;
	private SlidingDrawer slidingDrawer;
	private ImageView loadingImageView;
	final int DRAW_PERMISSION_INTENT_CODE = 4280;

	final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

	/**
	 * Game on the currently selected page, set in onPageSelected and read by the drawer analytics;
	 * null until a page is selected.
	 */
	private Games game;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.scoreboard_dropdown_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Stored on the shared manager so the broadcast receiver below can stop the audio service
		// with the same intent.
		ListenLiveManager.getInstance().audioServiceIntent = new Intent(getActivity(), AudioStreamService.class);
		
		loadingImageView = (ImageView) getView().findViewById(R.id.loading_imageview);
		slidingDrawer = (SlidingDrawer) getView().findViewById(R.id.slidingDrawer);
		mViewPager = (ViewPager) getView().findViewById(R.id.pager);
		tutorialView = (TutorialView) getView().findViewById(R.id.tutorial_view);
		mSlideView = (ImageView) getView().findViewById(R.id.imageView);
		// prepare the loader.  Either re-connect with an existing one,
		// or start a new one.
		LoaderManager loaderMgr = getActivity().getSupportLoaderManager();
		// The ID must match the one used in onCreateLoader; an existing loader is reused, so
		// rotation does not start a second query.
		loaderMgr.initLoader(StatsBaseFragment.LoaderID.ScoreBoard.getValue(), null, this);

		// Starts a fresh fetch on every activity creation, independent of what the loader already
		// holds in the database.
		getScoreBoard();

		// Checking for fresh installation to display overlay tutorials.
		if(showOverlayTutorial())
		{
			// Runs right away only when the tutorial was already seen; on first run it waits for
			// onActivityResult after the tutorial closes.
			doRequiredStartupTasks();
		}

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			public void onDrawerOpened()
			{
				// The drawer is clickable only while open and turned back off on close.
				slidingDrawer.setClickable(true);
				getScoreBoard();

				// Analytics are sent only when config value 1010 is on.
				if(Config.Instance.getConfigBoolVal(1010)) {
					/** Flurry analytics for the scoreboard app **/
					Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
					map.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_SCOREBOARD.toString());
					AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), map);

					/*
					* Google Analytic for score card expand
					* */
					if(game!=null) {
						// All three values are dereferenced to build the event label, so the event
						// is skipped if any is null.
						if(game.getSportType()!=null && game.getHomeTeam()!=null && game.getVisTeam()!=null) {
							AnalyticsManager.Instance.trackGoogleEvent("Scoreboard"
									, "Expand",(game.getHomeTeam().getName()+" vs "+game.getVisTeam().getName())
									,game.getSportName(),null,null,null,null, AuthManager.Instance.getLoginState()
									,pushHelper.getUserPushPreference(),game.getId(),null);
						}
					}
				}
				// Every open refetches scores and restarts the current-game timer; the close
				// listener stops that timer.
				updateCurrentGameTimer();
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			public void onDrawerClosed()
			{
				if(Config.Instance.getConfigBoolVal(1010)) {
                    /*
                    * Google Analytic for score card Collapse
                    * */
					if(game!=null) {
						if(game.getSportType()!=null && game.getHomeTeam()!=null && game.getVisTeam()!=null) {
							AnalyticsManager.Instance.trackGoogleEvent("Scoreboard"
									, "Collapse",(game.getHomeTeam().getName()+" vs "+game.getVisTeam().getName())
									,game.getSportName(),null,null,null,null,AuthManager.Instance.getLoginState()
									,pushHelper.getUserPushPreference(),game.getId(),null);

						}
					}
				}

				slidingDrawer.setClickable(false);
				stopCurrentGameTimer();
			}
		});

		setPageChangeListenrer();
	}

	/**** Callbacks for loading/showing the List Data ****/
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle args)
	{
		// Queries every column of the ScoreBoard provider table, newest sort_order first.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard), null, null, null, "sort_order"
						+ " DESC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// A null or empty cursor changes nothing, so the loading image stays visible until rows
		// arrive.
		if(cursor != null && cursor.getCount() > 0)
		{
			ArrayList<Games> games = new ArrayList<Games>();

			cursor.moveToFirst();
			String json;
			for(int pos = 0; pos < cursor.getCount(); pos++)
			{
				// Each row holds one game serialized as JSON in the "json" column.
				json = cursor.getString(cursor.getColumnIndex("json"));
				Games game = new Gson().fromJson(json, Games.class);
				games.add(game);
				cursor.moveToNext();
			}

			// set adapter
			if(mScoreBoardPagerAdapter == null)
			{
				// The adapter is built only on the first load with rows; later loads go through
				// updateScoreboard and keep the current page.
				mScoreBoardPagerAdapter = new ScoreBoardPagerAdapter(getActivity(), games,this);
				mViewPager.setAdapter(mScoreBoardPagerAdapter);
				int selectedIndex = PreferencesManager.Instance.retrieveValue(Integer.class, "Settings",
						PREF_SELECTED_INDEX, 0);
				
				// Mirrors the stored index, since it was computed before the list was reversed:
				// with 5 games and a stored index of 1, the pager opens at item 5 - 1 - 1 = 3.
				mViewPager.setCurrentItem(games.size() - selectedIndex - 1);
			}
			else
			{
				mScoreBoardPagerAdapter.updateScoreboard(games);
			}
			isScoreboardLoaded = true;
			loadingImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	
	private boolean showOverlayTutorial()
	{
		//for keep value ,FeedScreenCoachMark update after showing coachMark.
		boolean showCoachMark = PreferencesManager.Instance.retrieveValue(Boolean.class, "Settings", FeedScreenCoachMark, false);

		// On first run the tutorial is scheduled, but false is returned so the caller holds back
		// the startup tasks.
		if (!showCoachMark)
		{
			// The 300 ms delay lets the views settle first; the check skips the launch if the
			// activity has gone or is finishing.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if ( getActivity() != null && !getActivity().isFinishing() )
						inItOverlayTutorial();
				}
			}, 300);
		}
		return showCoachMark;
	}


	private void inItOverlayTutorial()
	{
		TutorialIntentBuilder builder = new TutorialIntentBuilder(getActivity());
		builder.changeSystemUiColor(true);

		TutorialBuilder tBuilder = new TutorialBuilder();
		tBuilder.setViewToSurround(mSlideView)
				.setBackgroundColor(getResources().getColor(R.color.showcase_bg_color))        // Set the tutorial background color.
				.setTutorialTextColor(getResources().getColor(R.color.showcase_textColor))  // Text color.
				.setTutorialInfoLayoutId(R.layout.showcase_discription_text)                  // Custom tutorial row.
				.setTutorialInfoTextPosition(3);

		builder.setTutorial(tBuilder.build());
		if (startTutorialForResult)
			startActivityForResult(builder.getIntent(), TUTORIAL_REQUEST);
		else
			startActivity(builder.getIntent());

		// Replaces the default activity transition with the dummy animation pair.
		getActivity().overridePendingTransition(R.anim.dummy,
				R.anim.dummy);
	}

	/**** ASYNC Method To Get ScoreBoard Info ****/
	private void getScoreBoard()
	{
		// A new task is built each time because an AsyncTask instance can run only once.
		new ScoreGetAsyncTask().execute();
	}

	private class ScoreGetAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... runQueue)
		{
			ArrayList<Games> scoreBoardGames = null;
			ArrayList<Games> scoreGamesV3 = null;
			// call webservice
			if(CoreApplication.getInstance().getCollegeStatsHelper().isV2ScoreSupported()){
				scoreBoardGames = ScoreBoardManager.Instance.getScoreBoard();
			}

			if(CoreApplication.getInstance().getCollegeStatsHelper().isV3ScoreSupported()){
				scoreGamesV3 =  ScoreBoardManager.Instance.getFootballScores();
			}

			ArrayList<Games> gamesScore = new ArrayList<>();
			if (scoreBoardGames!=null && scoreBoardGames.size() > 0) {
				gamesScore.addAll(scoreBoardGames);
				// These inherited flags record which sources returned games, for the current-game
				// polling elsewhere.
				isCurrentGameRequiredV2 =true;
			}else{
				isCurrentGameRequiredV2 = false;
			}

			if (scoreGamesV3 != null && scoreGamesV3.size() > 0) {
				gamesScore.addAll(scoreGamesV3);
				isCurrentGameRequiredV3 = true;
			}else{
				isCurrentGameRequiredV3 = false;
			}

			// Sorting happens before the seen flags are copied and before the default index is
			// chosen, so both see the final order.
			gamesScore = ScoreBoardManager.Instance.sortScorecard(gamesScore);

			ArrayList<Games> adapterGames = null;
			// The adapter's list from the last display is the only source of seen flags to carry
			// over; nothing is carried on the first fetch.
			if (mScoreBoardPagerAdapter != null) {
				adapterGames = mScoreBoardPagerAdapter.getGames();
			}

			// Carries the seen flag of games already shown as CURRENT over to the freshly fetched
			// list, so a refresh does not mark a live game unseen again. A game state that is
			// null or not a GameStatus name counts as not CURRENT.
			if (adapterGames != null){
				for (int i = 0; i < adapterGames.size(); i++) {
					if (ScoreBoardManager.GameStatus.CURRENT.name().equals(adapterGames.get(i).getGameState())) {
						for (int j = 0; j < gamesScore.size(); j++) {
							if (!TextUtils.isEmpty(gamesScore.get(j).getId()) && !TextUtils.isEmpty(adapterGames.get(i).getId())){
								if (gamesScore.get(j).getId().equalsIgnoreCase(adapterGames.get(i).getId()))
									gamesScore.get(j).setSeen(adapterGames.get(i).isSeen());
							}
						}
					}
				}
			}

			// persist selected index
			PreferencesManager.Instance.storeKeyValue(Integer.class, "Settings",
					PREF_SELECTED_INDEX, ScoreBoardManager.Instance.getDefaultIndex(gamesScore));
			
			// The default index was already stored against the unreversed order, which is why
			// onLoadFinished converts it with size - index - 1.
			Collections.reverse(gamesScore);
			// save scores to db
			ScoreBoardManager.Instance.saveScoreToDb(gamesScore);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Current games are requested only while the drawer is closed; an open drawer already
			// restarts its timer in the open listener.
			if (slidingDrawer != null && !slidingDrawer.isOpened())
				getCurrentGames();
		}
	}

	//region Activity / Fragment Events
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reaching here marks the tutorial as seen, so it does not show again, and runs the
		// startup tasks postponed on first run.
		if (requestCode == TUTORIAL_REQUEST)
		{
			PreferencesManager.Instance.storeKeyValue(Boolean.class, "Settings", FeedScreenCoachMark, true);
			doRequiredStartupTasks();
		}
		// Starts the audio stream with the overlay permission's current grant state.
		if (requestCode == DRAW_PERMISSION_INTENT_CODE) {
			if (Settings.canDrawOverlays(getActivity())) {
				ListenLiveManager.getInstance().initializeAudioStream(true);
			} else {
				ListenLiveManager.getInstance().initializeAudioStream(false);
			}
		}
	}

	public void onBackPressed()
	{
		// Back closes the tutorial overlay if it is showing; otherwise it finishes the whole
		// activity.
		if (tutorialView.isShowing())
		{
			tutorialView.closeTutorial();
		}
		else
			getActivity().finish();
	}

	public boolean closeScoreboardDrawer() {
		// Returns true only when it closed an open drawer, so a caller can tell whether the back
		// action was used here.
		if (slidingDrawer.isOpened()) {
			slidingDrawer.close();
			return true;
		}
		return false;
	}

	@Override
	public void manageScoreBoardData(ArrayList<Games> response) {
		// Null or empty responses, or no adapter yet, leave the scoreboard untouched.
		if (response != null) {
			if (response.size() > 0) {

				ArrayList<Games> currentGames = response;
				if (currentGames != null) {

					if (mScoreBoardPagerAdapter != null) {
						ArrayList<Games> adapterGames = mScoreBoardPagerAdapter.getGames();
						if (adapterGames != null) {

							for (int i = 0; i < currentGames.size(); i++) {
								boolean isGameExist = false;
								boolean isGameDataChanges = false;
								boolean isGamePositionChanged = false;
								for (int j = 0; j < adapterGames.size(); j++) {
									if (!TextUtils.isEmpty(currentGames.get(i).getId()) && !TextUtils.isEmpty(adapterGames.get(j).getId())) {
										// Games match by non-empty id, ignoring case; a game with
										// an empty id never matches and is appended as new.
										if (currentGames.get(i).getId().equalsIgnoreCase(adapterGames.get(j).getId())){

											isGameExist = true;
											// The incoming game first takes the seen flag from its
											// shown counterpart, so an update alone does not reset
											// it.
											currentGames.get(i).setSeen(adapterGames.get(j).isSeen());

											if (!isEqual(currentGames.get(i).getGameState(), adapterGames.get(j).getGameState())){
												isGameDataChanges = true;	// for changes in game state value
											} else {
												// When the state is unchanged, every game after the
												// first in the response takes the first game's seen
												// flag, replacing the one copied above.
												if (i!=0){
													currentGames.get(i).setSeen(currentGames.get(0).isSeen());
												}
											}

											if (!isEqual(currentGames.get(i).getPeriod(), adapterGames.get(j).getPeriod())){
												isGameDataChanges = true;	// for changes in period
											}

											if (!isEqual(currentGames.get(i).getPeriodTime(), adapterGames.get(j).getPeriodTime())){
												isGameDataChanges = true;	// for changes in period time
											}

											if (!isEqual(currentGames.get(i).getStartTime(), adapterGames.get(j).getStartTime())){
												isGameDataChanges = true;	// for changes in start time
											}

											if (currentGames.get(i).getHomeTeam() != null && adapterGames.get(j).getHomeTeam() != null){
												if (!isEqual(currentGames.get(i).getHomeTeam().getWLRecord(), adapterGames.get(j).getHomeTeam().getWLRecord())){
													isGameDataChanges = true;	// for changes in Home team W-L record
												}
												if (!isEqual(currentGames.get(i).getHomeTeam().getScore(), adapterGames.get(j).getHomeTeam().getScore())){
													isGameDataChanges = true;	// for changes in Home team Score
												}
											}

											if (currentGames.get(i).getVisTeam() != null && adapterGames.get(j).getVisTeam() != null){
												if (!isEqual(currentGames.get(i).getVisTeam().getScore(), adapterGames.get(j).getVisTeam().getScore())){
													isGameDataChanges = true;	// for changes in Visiting team Score
												}
												if (!isEqual(currentGames.get(i).getVisTeam().getWLRecord(), adapterGames.get(j).getVisTeam().getWLRecord())){
													isGameDataChanges = true;	// for changes in Visiting team W-L record
												}
											}

											// An unseen game with the drawer closed opens the
											// drawer once and is marked seen on both lists, so the
											// next update does not reopen it.
											if (!currentGames.get(i).isSeen() && !slidingDrawer.isOpened()) {
												adapterGames.get(j).setSeen(true);
												currentGames.get(i).setSeen(true);
												slidingDrawer.open();
												// A page jump is asked for only when both states are
												// non-empty and differ, ignoring case, for example
												// FUTURE to CURRENT.
												if (!TextUtils.isEmpty(currentGames.get(i).getGameState()) && !TextUtils.isEmpty(adapterGames.get(j).getGameState())
														&& !currentGames.get(i).getGameState().equalsIgnoreCase(adapterGames.get(j).getGameState())) {
													isGamePositionChanged = true;
												} else {
													isGamePositionChanged = false;
												}
											}

											// Any difference found by isEqual, for example home
											// score "7" shown and "14" incoming, replaces the
											// shown entry at the same index j before the adapter
											// is refreshed.
											if (isGameDataChanges){

												adapterGames.remove(j); // remove Game Item from array

												adapterGames.add(j, currentGames.get(i)); // add changed Game Item in array

												if (isGamePositionChanged)
													mViewPager.setCurrentItem(adapterGames.size() - adapterGames.indexOf(currentGames.get(i)) - 1);

												sortAndUpdateAdapter(mScoreBoardPagerAdapter, adapterGames);
											}
										}
									}
								}

								// A game with no id match is appended to the end, and the adapter
								// is handed the list again right away.
								if (!isGameExist) {
									adapterGames.add(currentGames.get(i));
									sortAndUpdateAdapter(mScoreBoardPagerAdapter, adapterGames);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Compares ignoring case and treats null and "" as equal, so "Final" equals "FINAL" and null
	 * equals "", but "" and "0" differ.
	 */
	private boolean isEqual(String s1, String s2){
		if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
			return true;
		else if (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
			return false;
		else if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2))
			return false;
		else {
			if (s1.equalsIgnoreCase(s2))
				return true;
			else
				return false;
		}
	}

	/**
	 * Sorts nothing itself; it hands the list to updateScoreboard and does nothing when the
	 * adapter is null.
	 */
	private void sortAndUpdateAdapter(ScoreBoardPagerAdapter adapter, ArrayList<Games> orignalList){
		if (adapter != null){
			adapter.updateScoreboard(orignalList);
		}
	}

	private void futureGameStartTimer()
	{
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's thread every 10 s and looks only at the game on the current
				// page.
				if(mScoreBoardPagerAdapter != null)
				{
					Games game = mScoreBoardPagerAdapter.getItemAtIndex(mViewPager.getCurrentItem());
					if(game != null)
					{
						try
						{
							// valueOf throws for a null or unknown state; the catch below logs it
							// and the timer keeps running.
							ScoreBoardManager.GameStatus gameStatus = ScoreBoardManager.GameStatus.valueOf(game.getGameState());
							if(gameStatus == ScoreBoardManager.GameStatus.FUTURE)
							{
								Date date = DateTimeHelper.getDate(game.getStartTime());
								if(date != null)
								{
									long milliSeconds = date.getTime();
									// For a start two hours ahead the difference is 7,200,000 ms,
									// inside the window, so the adapter is refreshed once and the
									// timer stops; seven hours ahead does nothing and is checked
									// again 10 s later.
									long timeDiffInMillis = milliSeconds - DateTimeHelper.getRightNowTime();
									// notify Adapter
									if(timeDiffInMillis > 0 && timeDiffInMillis <= COUNT_DOWN_TIMER_LIMIT)
									{
										notifyAdapterInMainThread();

										// After this refresh the adapter handles the countdown, so
										// the check stops until onResume starts it again.
										if(mFutureGameTimer != null)
										{
											mFutureGameTimer.cancel();
											mFutureGameTimer = null;
										}
									}
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};

		// Reuses a running Timer, so a second call adds another task to it instead of creating a
		// second thread.
		if(mFutureGameTimer == null)
			mFutureGameTimer = new Timer();

		// First check after 10 s, then every 10 s.
		mFutureGameTimer.schedule(task, 10000, 10000);
	}

	public void notifyAdapterInMainThread()
	{
		// Skipped when the fragment has no activity or there is no adapter yet;
		// notifyDataSetChanged must run on the UI thread, hence the post.
		if (getActivity() != null && mScoreBoardPagerAdapter != null )
			getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mScoreBoardPagerAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onStop()
	{
		// Pairs with the registration in onResume, so the receiver is registered only while the
		// fragment is between onResume and onStop.
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).unregisterReceiver(mMessageReceiver);

		super.onStop();
		
		// Stops the future-game check; onResume creates a new Timer because this one is nulled.
		if(mFutureGameTimer != null)
		{
			mFutureGameTimer.cancel();
			mFutureGameTimer = null;
		}
		
		if(mScoreBoardPagerAdapter != null)
		{
			mScoreBoardPagerAdapter.stopTimer();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restarts the future-game check each time the fragment resumes.
		futureGameStartTimer();

		if(mScoreBoardPagerAdapter != null)
		{
			mScoreBoardPagerAdapter.notifyDataSetChanged();
		}

		// Listens only for the audio service's request-processed action, delivered through the
		// local broadcast manager.
		LocalBroadcastManager.getInstance(CoreApplication.getInstance()).registerReceiver(mMessageReceiver, new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));
	}
	
	//endregion

	private void doRequiredStartupTasks()
	{
		// Assumes the host is a MainActivity; a detached fragment skips the call.
		if(getActivity() != null)
			((MainActivity) getActivity()).doStartupTask();
	}

	/**** Scoreboard ViewPager pageChange Listener ****/
	private void setPageChangeListenrer()
	{
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Reads the pager's current item rather than the position argument, and stays null
				// until an adapter exists.
				game = mScoreBoardPagerAdapter == null ? null : mScoreBoardPagerAdapter.getItemAtIndex(mViewPager.getCurrentItem());

				// Only a CURRENT, unseen game shown while the drawer is open is marked seen; the
				// empty check guards valueOf against an empty state.
				if(slidingDrawer != null && slidingDrawer.isOpened() && game != null && !TextUtils.isEmpty(game.getGameState())
						&& ScoreBoardManager.GameStatus.valueOf(game.getGameState()) == ScoreBoardManager.GameStatus.CURRENT && !game.isSeen())
				{
					ScoreBoardManager.Instance.updateSeenStatusOfCurrentGame(game.getId());
					notifyAdapterInMainThread();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	public void networkErrorDialog()
	{
		int titleResId = R.string.startup_network_error_title;
		String message = getString(R.string.startup_network_error);

		ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
		errorDlg.setValues(titleResId, message);
		errorDlg.show();
	}

	@Override
	public boolean canStartUpdatingScores()
	{
		// Reports the drawer's open state as the condition the helper base class uses to start
		// score updates.
		return slidingDrawer.isOpened();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A play/pause broadcast leaves the service running; any other request stops it and
			// clears the app's audio service reference.
			boolean playAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);

			if (!playAndPauseCase) {
				if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
					// Exceptions from stopping or unbinding are ignored, for example unbinding a
					// connection that is not bound.
					try {
						CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
						CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
					} catch (Exception e) {

					}
				}
				if (CoreApplication.getInstance().getAudioService() != null) {
					CoreApplication.getInstance().setAudioService(null);
				}
			}
			// Refreshes the pages in every case so the shown audio state follows the service, once
			// there is at least one game.
			if (mScoreBoardPagerAdapter != null && mScoreBoardPagerAdapter.getGames().size() > 0)
				mScoreBoardPagerAdapter.notifyDataSetChanged();
		}
	};
}
