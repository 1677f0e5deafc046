/*
 * Base fragment that loads one piece of stats data through the support LoaderManager and turns
 * background update broadcasts into the activity's progress indicator. A subclass calls initLoader
 * with a request type. The arguments are stored in fields and packed into a Bundle, onCreateLoader
 * unpacks them into a TeamStatsLoader, and onLoadFinished stores the result in mData and passes it
 * to updateUI. While resumed, a local broadcast receiver tracks whether an update is running, and
 * subclasses react through the empty hooks. A cancelable progress dialog is created lazily for
 * showProgressAnimation.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.sal.stats.StatsMetaData;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamStatsLoader;

/**
 * T is the result type the loader delivers; the fragment is its own LoaderCallbacks, so every
 * loader started through initLoader reports back here.
 */
public class StatsBaseFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<T> {

	/**
	 * Loader keys for LoaderManager. Each constant has a distinct number, and loaders are looked
	 * up by that number, so a new constant needs an unused value. Declaration order is not numeric
	 * order (ScoreBoard is 2616 but follows CollegePlayer at 2870), so use getValue rather than
	 * ordinal().
	 */
	public enum LoaderID {
		NewsFeed(100),
		SocialFeed(110),
		GameTweetsFeed(120),
		MultimediaFeed(130),
		GameState(200),
		GameBoxScore(300),
		GamePlayers(400),
		GamePLayByPlay(500),
		TeamSummary(600),
		TeamLeaders(700),
		TeamRoster(800),
		TeamStandings(900),
		TeamMatchup(1000),
		TeamStats(1100),
		TeamSchedule(1200),
		PlayerStats(1300),
		PlayerComparison(1400),
		MyRewardsList(2000),
		MyRewardsHistory(2100),
		MyGroupsList(2150),
		Ads(2200),
		AdReports(2300),
		EventScheduleFeed(2400),
		Event(2405),
		ExhibitorFeed(2410),
		Exhibitor(2415),
		CuisineFeed(2420),
		RestaurantFeed(2430),
		Restaurant(2435),
		ChefFeed(2440),
		Chef(2445),
		RecipeFeed(2450),
		Recipe(2455),
		Feature(2460),

		DesignerFeed(2500),
		MyShows(2503),
		Designer(2505),
		DesignerEvent(2510),
		Venue(2515),
		UserFeed(2520),

        WinterWonderlandAttractions(2525),
        TalentFeed(2600),
        Talent(2605),
        SelectedSports(2610),
        RebelSpirit(2615),
        ScheduleOlemiss(2700),
        Standings(2750),
        Stats(2850),
        CollegePlayer(2870),
        ScoreBoard(2616),
        Images(3444),
		PlayerStatsBase(9000),
		ListenLive(10000),
		Assets(10001),
		Section(10020);

		private final int id;
		LoaderID(int id) { this.id = id; }
		public int getValue() { return id; }
	}

	/**
	 * Stats provider for the app; onCreate reads it from StatsManager, replacing the None default,
	 * and isBaseballApp compares it with ALPB.
	 */
	public enum StatsSource {
		None,
		ALPB,
		ECHL,
		GWL,
		NBA,
		NHL,
		NLL,
		OHL,
		PBA,
		QMJHL,
		SPHL,
		WHL,
		WSHL,
		LHJMQ,
		NAHL,
		USHL
	}

	private ProgressDialog mProgressDialog;

	protected StatsSource mStatsSrc = StatsSource.None;
	/**
	 * True from an UPDATING broadcast until the next error or finished broadcast; it drives the
	 * activity's indeterminate progress bar.
	 */
	private boolean mStatsUpdating;
	protected T mData;
	protected StatsMetaData mMetaData;
	/**
	 * Last request given to initLoader; onCreateLoader falls back to these fields when it gets no
	 * Bundle.
	 */
	private StatsRequestType mDataType;
	private String mDataId;
	private Boolean mNeedMeta;
	private int mRefreshOn;
	protected String mLogTag = "STAT_BASE_FRAGMENT";
	private FeedReceiver mStatsReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatsReceiver = new FeedReceiver();
		mStatsSrc = StatsManager.Instance.getStatsSource();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while resumed, so broadcasts sent while paused are
		// missed; updateUI then replays the last result, possibly null, onto the views.
		registerReceivers();
		updateUI(mData);
	}
	
	@Override
	public void onPause() {
		// Unregistering before clearing the progress bar keeps a late broadcast from switching it
		// back on after pause.
		unregisterReceivers();
		Activity act = this.getActivity();
		if (act != null) {
			act.setProgressBarIndeterminateVisibility(false);
		}
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		if (mStatsUpdating){
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh always nudges TeamInfo with no id, whatever this fragment loaded; returning
		// false lets other handlers see the item too.
		if(item.getItemId() == R.id.action_refresh){
			StatsManager.Instance.nudgeRefresh(StatsRequestType.TeamInfo, null);
		}
		return false;
	}

	/**
	 * dataType is parsed with valueOf, so the stored string must exactly match a constant name,
	 * e.g. "TeamInfo", or valueOf throws IllegalArgumentException. Missing keys read back as null,
	 * false and 0.
	 */
	@Override
	public Loader<T> onCreateLoader(int loaderId, Bundle args) {
		StatsRequestType dataType = mDataType;
		String dataId;
		Boolean needMeta = false;
		int refresh = 0;

		if (args != null) {
			String dt = args.getString("dataType");
			if (!TextUtils.isEmpty(dt)) {
				dataType = StatsRequestType.valueOf(dt);
			}

			dataId = args.getString("dataId");
			needMeta = args.getBoolean("metadata");
			refresh = args.getInt("refresh");
		} else {
			dataType = mDataType;
			dataId = mDataId;
			needMeta = mNeedMeta;
			refresh = mRefreshOn;
		}
		Logger.d(mLogTag, String.format("onCreateLoader %s. Loader ID:%d. Refresh:%d", dataType, loaderId, refresh));
		TeamStatsLoader<T> ts = new TeamStatsLoader<T>(getActivity(), loaderId, dataType, dataId, needMeta, refresh);
		return ts;
	}

	@Override
	public void onLoadFinished(Loader<T> loader, T data) {
		Logger.d(mLogTag, String.format("onLoadFinished Loader ID:%d. Data is %s", loader.getId(), ((data == null)? "NULL" : "NOT NULL")));
		mData = data;
		// mNeedMeta is the value from the most recent initLoader call, not this loader's args.
		// Metadata is fetched from StatsManager once and then reused while mMetaData stays set.
		if (mNeedMeta){
			if(mMetaData == null)
				mMetaData = StatsManager.Instance.GetStatMetaData();
			updateUI(mData);
		}
		else {
			updateUI(mData);
		}
	}

	@Override
	public void onLoaderReset(Loader<T> loader) {
		Logger.d(mLogTag, String.format("onLoaderReset Loader ID:%d.", loader.getId()));
		// updateUI in subclasses must accept null, which is passed here when the loader's data is
		// released.
		updateUI(null);
	}

	public boolean isBaseballApp() {
		return mStatsSrc == StatsSource.ALPB;
	}
	
	protected void initLoader(int key, StatsRequestType dataType) {
		initLoader(key, dataType, null, false, 0);
	}

	protected void initLoader(int key, StatsRequestType dataType, String dataId) {
		initLoader(key, dataType, dataId, false, 0);
	}

	protected void initLoader(int key, StatsRequestType dataType, String dataId, Boolean needMeta) {
		initLoader(key, dataType, dataId, needMeta, 0);
	}

	/**
	 * Requires an attached fragment and a non-null dataType. A reset loader with this key is
	 * rebuilt from the new args by restartLoader. Otherwise initLoader reuses any existing loader
	 * for the key and ignores the new args, so a second call with key 600 and a different dataId
	 * keeps the old loader, although the fields are still overwritten.
	 */
	protected void initLoader(int key, StatsRequestType dataType, String dataId, Boolean needMeta, int refreshOn) {
		mDataType = dataType;
		mDataId = dataId;
		mNeedMeta = needMeta;
		mRefreshOn = refreshOn;

		Bundle args = new Bundle();
		args.putString("dataType", mDataType.toString());

		// When dataId is null it is left out, and onCreateLoader reads it back as null.
		if (mDataId != null) {
			args.putString("dataId", mDataId);
		}

		args.putBoolean("metadata", mNeedMeta);
		args.putInt("refresh", mRefreshOn);

		LoaderManager loaderMgr = this.getActivity().getSupportLoaderManager();
		Loader<T> loader= loaderMgr.getLoader(key);
		if((loader!=null) && (loader.isReset())){
			Logger.d(mLogTag, String.format("restartLoader invoked for %s. Loader ID:%d.", dataType, key));
			loaderMgr.restartLoader(key, args, this);
		}
		else {
			Logger.d(mLogTag, String.format("initLoader invoked for %s. Loader ID:%d.", dataType, key));
			loaderMgr.initLoader(key, args, this);
		}
	}

	/**
	 * An error with no INTENT_ERROR_CODE extra (default -1) skips showError but still hides
	 * progress. A DB finish only clears the flag. A network finish also hides progress and passes
	 * INTENT_REFRESH_INTERVAL (0 if absent) to scheduleUpdateDataTimer.
	 */
	private class FeedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StatsManager.TEAMSTATS_ACTION_UPDATE_ERROR.equals(action)) {
				mStatsUpdating = false;
				int errorCode = intent.getIntExtra("INTENT_ERROR_CODE", -1);
				if (errorCode != -1) {
					showError(errorCode);
				}
				hideProgress();
			} else if (StatsManager.TEAMSTATS_ACTION_UPDATE_FINISHED_DB.equals(action)) {
				mStatsUpdating = false;
			} else if (StatsManager.TEAMSTATS_ACTION_UPDATE_FINISHED_NET.equals(action)) {
				mStatsUpdating = false;
				hideProgress();
				int refreshInterval = intent.getIntExtra("INTENT_REFRESH_INTERVAL", 0);
				scheduleUpdateDataTimer(refreshInterval);
			}else if(StatsManager.TEAMSTATS_ACTION_UPDATING.equals(action)) {
				mStatsUpdating = true;
			}

			// After each broadcast the progress bar follows mStatsUpdating, and the options menu
			// is rebuilt so onCreateOptionsMenu sees the new flag.
			FragmentActivity act = getActivity();
			if (act != null) {
				act.setProgressBarIndeterminateVisibility(mStatsUpdating);
				act.supportInvalidateOptionsMenu();
			}
		}   
	}

	private void registerReceivers() {
		IntentFilter intents = new IntentFilter();
		intents.addAction(StatsManager.TEAMSTATS_ACTION_UPDATE_ERROR);
		intents.addAction(StatsManager.TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
		intents.addAction(StatsManager.TEAMSTATS_ACTION_UPDATE_FINISHED_DB);
		intents.addAction(StatsManager.TEAMSTATS_ACTION_UPDATING);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStatsReceiver, intents);
	}

	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStatsReceiver);
	}

	/**
	 * Hooks with empty defaults: subclasses override them to render data, report errors, schedule
	 * the next reload in seconds and hide their own progress UI.
	 */
	protected void updateUI(T data) {
	}

	protected void showError(int errorCode) {
	}

	protected void scheduleUpdateDataTimer(int timeInSec) {
	}

	protected void hideProgress() {
	}

	/**
	 * Does nothing while the fragment is not added. The dialog is made on first show and dropped
	 * on dismiss, so the next show builds a new one for the current activity.
	 */
	@Override
	protected void showProgressAnimation(boolean show) {
		if (this.isAdded()) {
			if (show) {
				if (mProgressDialog == null) {
					mProgressDialog = this.createProgressDialog();
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}
	}

	/**
	 * Also stores the dialog in mProgressDialog. It is indeterminate, can be cancelled by back or
	 * an outside touch, and has a transparent window that leaves the screen behind it undimmed.
	 */
	@Override
	protected ProgressDialog createProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.requestWindowFeature(1);
		mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mProgressDialog.setCanceledOnTouchOutside(true);
		return mProgressDialog;
	}
}
