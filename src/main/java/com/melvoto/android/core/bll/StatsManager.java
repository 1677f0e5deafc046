/*
 * An enum singleton serves sports statistics from three tiers: an in-memory map keyed by request
 * type and id, a content-provider table of JSON rows, and a remote stats service. Get reads memory
 * first, falls back to the database, and starts a service request when expiry checking is on and
 * the entry is stale or empty. Each service callback writes its result back, either to memory and
 * the database (SaveToDB) or to memory only for live data (SaveTocache), and then sends a local
 * broadcast. A background poller thread, started and stopped by reference-counted startLooper and
 * stopLooper calls, refreshes the live box score and game state on an interval. Callers get
 * whatever is cached at the moment and learn of newer data through these broadcasts or through
 * content-URI change notifications.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.StatsProvider;
import com.melvoto.android.core.sal.olemiss.ScheduleBlockData;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.olemiss.standings.StandingResponse;
import com.melvoto.android.core.sal.olemiss.standings.StandingsData;
import com.melvoto.android.core.sal.olemiss.stats.PlayerData;
import com.melvoto.android.core.sal.olemiss.stats.PlayerResponse;
import com.melvoto.android.core.sal.olemiss.stats.StatsResponse;
import com.melvoto.android.core.sal.olemiss.stats.TeamData;
import com.melvoto.android.core.sal.stats.BoxScore;
import com.melvoto.android.core.sal.stats.BoxScoreResponse;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameBaseResponse;
import com.melvoto.android.core.sal.stats.GameMatchup;
import com.melvoto.android.core.sal.stats.GameMatchupResponse;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.GameTeam;
import com.melvoto.android.core.sal.stats.GamesList;
import com.melvoto.android.core.sal.stats.MetadataResponse;
import com.melvoto.android.core.sal.stats.PlayByPlay;
import com.melvoto.android.core.sal.stats.PlayByPlayResponse;
import com.melvoto.android.core.sal.stats.PlayEvent;
import com.melvoto.android.core.sal.stats.PlayerStats;
import com.melvoto.android.core.sal.stats.PlayerStatsResponse;
import com.melvoto.android.core.sal.stats.ScheduleResponse;
import com.melvoto.android.core.sal.stats.Standing;
import com.melvoto.android.core.sal.stats.StandingsResponse;
import com.melvoto.android.core.sal.stats.StatsBaseResponse;
import com.melvoto.android.core.sal.stats.StatsDataService;
import com.melvoto.android.core.sal.stats.StatsMetaData;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.sal.stats.TeamInfo;
import com.melvoto.android.core.sal.stats.TeamInfoResponse;
import com.melvoto.android.core.sal.stats.TeamPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public enum StatsManager  {

	/**
	 * The single constant is the one instance for the whole process; the cache map, team id and
	 * poller thread all live on it.
	 */
	Instance;

	/**
	 * Extra keys for broadcast intents: the error code is added by broadcast(int, String) and the
	 * refresh value by broadcast(String, int).
	 */
	public static final  String INTENT_ERROR_CODE = "INTENT_ERROR_CODE";
	public static final  String INTENT_REFRESH_INTERVAL = "INTENT_REFRESH_INTERVAL";


	private String mAppteamId;
	private static String mLogTag="STATS_MGR";
	/**
	 * Computed at class initialisation from the application object, so CoreApplication must exist
	 * before StatsManager is first used; the action strings below are built from it.
	 */
	private static String PACKAGE = CoreApplication.getInstance().getAppPackageName();

	private AsyncPoller mAsyncPoller;

	/**
	 * 5 * 60 * 1000 = 300000 ms. This is the validity given to entries backed by the database, and
	 * the fallback when a stored valid_time is 0.
	 */
	private final static long MAX_AGE = 5 * 60 * 1000;
	/**
	 * 10 * 1000 = 10000 ms, the validity given to live entries that are kept only in memory.
	 */
	private final static long LIVE_AGE = 10 * 1000;

	public final static String TEAMSTATS_ACTION_UPDATING = PACKAGE + ".TEAM_STATS_UPDATING";
	public final static String TEAMSTATS_ACTION_UPDATE_ERROR = PACKAGE + ".TEAM_STATS_UPDATE_ERROR";

	/**
	 * These suffixes tell receivers where the data came from: the memory map in Get, the provider
	 * read in Get, or a completed service callback.
	 */
	public final static String TEAMSTATS_ACTION_UPDATE_FINISHED_MEM = PACKAGE + ".TEAM_STATS_UPDATE_FINISHED_MEM";
	public final static String TEAMSTATS_ACTION_UPDATE_FINISHED_DB = PACKAGE + ".TEAM_STATS_UPDATE_FINISHED_DB";
	public final static String TEAMSTATS_ACTION_UPDATE_FINISHED_NET = PACKAGE + ".TEAM_STATS_UPDATE__FINISHED_NET";
	
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_LOADING = 2;

	/**
	 * One cache entry. mData may be null, for example when the database had no row or a game-state
	 * response had no game. mLastUpdated plus mValidFor decide expiry, and mPending is set by
	 * checkAndSetPending. Saving a result replaces the whole holder with one whose flag is false.
	 */
	private class CacheDataHolder {
		public Object mData;
		public Date 	mLastUpdated;
		public Boolean	mPending;
		public long		mValidFor;
	}

	/**
	 * Created lazily inside synchronized(this) by each accessor. Keys come from getKey.
	 */
	private HashMap<String, CacheDataHolder> mCacheDict;

	/**
	 * Returns the remembered team id. When it is empty, it reads TeamInfo through Get with expiry
	 * checking off, so only memory or the database are consulted, and it returns null if neither
	 * has it. Any successful service response also refreshes the id through updateAppTeam.
	 */
	public String getTeamid() 
	{
		if (TextUtils.isEmpty(mAppteamId)) {
			TeamInfo ti = this.Get(StatsRequestType.TeamInfo, null, false, false);
			if (ti != null) {
				mAppteamId = ti.teamId;
			}

		}
		return mAppteamId;
	}

	/**
	 * Reads memory only, under the key with no id suffix. Returns null until metadata has been
	 * stored by a fetch or loaded by Get.
	 */
	public StatsMetaData GetStatMetaData() 
	{
		StatsMetaData ret = null; 
		CacheDataHolder cob = getCachedObject(StatsRequestType.MetaData, "");
		if (cob != null) {
			ret = (StatsMetaData) cob.mData;
		}
		return ret;
	}

	/**
	 * Reads only the memory entry stored under the empty id. With no entry or null data, null is
	 * passed to GameStatusType.fromStr, so the result is whatever that method maps null to.
	 */
	public GameStatusType GetGameStatus() 
	{
		String gsStr = null;
		GameBase gm;
		CacheDataHolder cob = getCachedObject(StatsRequestType.GameState, "");

		if (cob !=null && cob.mData != null) {
			gm = (GameBase) cob.mData;
			gsStr = gm.gameStatus;
		}
		GameStatusType gsType = GameStatusType.fromStr(gsStr);
		return gsType;
	}

	/**
	 * Yields an id only when the cached game state under the empty id parses as HasStarted;
	 * otherwise it returns null. The live callbacks write that empty-id entry only for started
	 * games, while GetGameStateFromService writes under the caller's id.
	 */
	public String GetLiveGameId() 
	{
		GameBase gs;
		String gid = null;

		CacheDataHolder cob = getCachedObject(StatsRequestType.GameState, "");
		gs = (cob == null ? null : (GameBase)cob.mData);

		GameStatusType gsType = (gs == null ? GameStatusType.NoGame : GameStatusType.fromStr(gs.gameStatus) );

		if (gsType == GameStatusType.HasStarted) {
			gid = gs.gameId;
		}
		return gid;
	}

	/**
	 * Maps the configured league code to a StatsSource, ignoring case; for example "nhl" gives
	 * NHL. A null or unrecognised code gives None.
	 */
	public StatsBaseFragment.StatsSource getStatsSource () {
		String sLeagueCode = Config.Instance.getConfigStrVal(18);
		if (sLeagueCode != null) {
			if ("NBA".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.NBA;
			else if ("ALPB".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.ALPB;
			else if ("ECHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.ECHL;
			else if ("GWL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.GWL;
			else if ("NHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.NHL;
			else if ("NLL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.NLL;
			else if ("OHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.OHL;
			else if ("PBA".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.PBA;
			else if ("QMJHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.QMJHL;
			else if ("SPHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.SPHL;
			else if ("NAHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.NAHL;
			else if ("USHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.USHL;
			else if ("WSHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.WSHL;
			else if ("LHJMQ".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.LHJMQ;
			else if ("WHL".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.WHL;
			else if ("LHJMQ".compareToIgnoreCase(sLeagueCode) ==0 ) return StatsBaseFragment.StatsSource.LHJMQ;
		}
		return StatsBaseFragment.StatsSource.None;
	}


	/**
	 * Generic read. T is chosen by the caller and the casts are unchecked, so asking for a type
	 * other than getClassType's class fails with a ClassCastException at the caller's assignment.
	 * With isLive the method returns only what is in memory and never touches the database or the
	 * network. Otherwise a memory hit broadcasts MEM, a miss loads the first provider row and
	 * broadcasts DB, and with chkExpiry a stale or empty entry also starts an asynchronous fetch.
	 * The value returned is still the old one.
	 */
	@SuppressWarnings("unchecked")
	public <T> T Get(StatsRequestType dataType, String dataId, Boolean chkExpiry, Boolean isLive) 
	{
		CacheDataHolder cob;
		T data = null; 

		Logger.d(mLogTag, "Get:" + dataType +":" + dataId);

		// A type missing from getClassType gives null here, so the method returns null without
		// caching or fetching anything.
		Class<T> cls = getClassType(dataType);
		if (cls != null) {
			cob = getCachedObject(dataType, dataId);
			if (isLive) {
				data = (cob != null ? (T) cob.mData : null);
			} else {
				if (cob == null) {
					// These defaults apply when the provider has no row or column. An epoch
					// timestamp makes the entry count as expired at once, so with chkExpiry a
					// fetch follows.
					Date lUpdate = new Date(0L);
					long vfor = MAX_AGE;
					Logger.d(mLogTag, "GetTeamInfoFromDB");

					String[] dbColumns = new String[] {"_id", "data_id", "data_type", "date_updated", "valid_time", "json"};	

					ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
					Cursor cursor = null;
					try {
						cursor = cr.query(StatsProvider.getContentUri(dataType, dataId), dbColumns,
								null, null,
								null);
						// Only the first row is read. A null cursor throws here, and the exception
						// is caught and logged below, leaving the defaults in place.
						if (cursor.moveToFirst()) {
							int jcol = cursor.getColumnIndex("json");
							if (jcol >= 0) {
								String jstr = cursor.getString(jcol);
								data =  new Gson().fromJson(jstr, cls);	
							}
							jcol = cursor.getColumnIndex("date_updated");
							if (jcol >= 0) {
								String jstr = cursor.getString(jcol);
								// A date string that cannot be parsed falls back to the epoch,
								// which again makes the entry look expired.
								lUpdate = DateTimeHelper.getDateTimeFromString(jstr, Locale.getDefault());
								if (lUpdate == null) lUpdate = new Date(0L);
							}
							jcol = cursor.getColumnIndex("valid_time");
							if (jcol >= 0) {
								vfor = cursor.getLong(jcol);
								// A stored validity of 0 is treated as MAX_AGE.
								if (vfor == 0) vfor = MAX_AGE;
							}
						
						}
					} catch (Exception e) {
						Logger.logException(mLogTag, e);
					} finally {
						if (cursor != null) cursor.close();
					}
					// The DB broadcast goes out whether or not a row was found.
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_DB);
					cob = new CacheDataHolder();
					cob.mData = data;
					cob.mLastUpdated = lUpdate;
					cob.mValidFor = vfor;
					cob.mPending = false;
					// The entry is cached even when data is null, so the next Get takes the memory
					// branch instead of querying the provider again.
					addObjectToCache(dataType, dataId, cob);

				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_MEM);
					data = (T) cob.mData;
				}

				// Both branches above leave cob set, so this first test fires only for a memory
				// entry that has no timestamp.
				if (cob == null || cob.mLastUpdated == null) {
					GetFromService(dataType, dataId);
				} else if (chkExpiry) {
					// refresh when expired or empty
					long lm = new Date().getTime() - cob.mLastUpdated.getTime();
					if (lm > cob.mValidFor || cob.mData == null) {
						GetFromService(dataType, dataId);
					}
				}
			}
		}
		return data;
	}

	/**
	 * Created each time a poller thread starts. The poller counts it down when run ends, and
	 * stopLooper waits on it.
	 */
	CountDownLatch mThreadLatch;
	private Thread mAsyncLoadThread;
	/**
	 * Registers interest in one live type. setData bumps that type's counter and overwrites the
	 * shared interval and game id, so the latest call's interval applies to every registration. A
	 * thread is started only when none is recorded, and every registration shares one poller and
	 * one thread, named after the key of the call that started it.
	 */
	public void startLooper(StatsRequestType dataType, String dataId, long interval) {
		Logger.d(mLogTag, "startLooper invoked...");

		String key = getKey(dataType, dataId);
		if (mAsyncPoller == null) {
			mAsyncPoller = new AsyncPoller();
		}
		mAsyncPoller.setData(dataType, dataId, interval);
		
		Logger.d(mLogTag, "startLooper key is " + key);
		if (mAsyncLoadThread == null) {
			// Create the latch
			mThreadLatch = new CountDownLatch(1);
			mAsyncPoller.setLatch(mThreadLatch);
			mAsyncLoadThread = new Thread( mAsyncPoller,  "StatsAsyncPoller" + key);
			mAsyncLoadThread.start();
		} 
	}

	/**
	 * Each call removes one registration. When every counter has reached zero or below, this
	 * interrupts the poller, blocks the calling thread until run counts the latch down, and then
	 * clears the references so the next startLooper builds a fresh thread and latch.
	 */
	public void stopLooper(StatsRequestType dataType, String dataId) {
		Logger.d(mLogTag, "stopLooper invoked...");
		
		String key = getKey(dataType, dataId);
		Logger.d(mLogTag, "stopLooper " + key);

		if (mAsyncPoller == null) return;

		boolean willExit = mAsyncPoller.unsetData(dataType, dataId);
		if (willExit && mThreadLatch != null) {
			try {
				if (mAsyncLoadThread != null && mAsyncLoadThread.isAlive()) {
					Logger.d(mLogTag, "Waiting for looper thread to stop...");
					// The interrupt wakes the poller out of Thread.sleep, so it stops without
					// waiting out the rest of the interval.
					mAsyncLoadThread.interrupt();
					mThreadLatch.await();
					Logger.d(mLogTag, "Looper thread is now stopped.");
				}
			} catch (InterruptedException ie) {
				Logger.d(mLogTag, "Interrupted exception on thread latch...");
			}
			mThreadLatch = null;
			mAsyncLoadThread = null;
		}
	}

	/**
	 * Runnable shared by all live registrations. The int fields act as reference counts per live
	 * type, and every access to them is synchronized on the poller, a different monitor from the
	 * cache's.
	 */
	public class AsyncPoller implements Runnable {
		private int  mIsGameState = 0;

		private int  mIsBoxScore = 0;
		private int  mIsPlaybyPlay = 0;
		private long  mInterval;
		private String mDataId;
		
		private CountDownLatch mLatch;

		public AsyncPoller() {
		}
		
		public synchronized void setLatch(CountDownLatch latch) 
		{
			mLatch = latch;
		}
		
		/**
		 * An empty id keeps the previous mDataId. BoxscoreLive and PlayByPlayLive both raise
		 * mIsBoxScore, because the poller refreshes the live box score, whose callback also
		 * rebuilds the live play-by-play. Each call must be matched by an unsetData with the same
		 * type.
		 */
		public synchronized void setData(StatsRequestType dtype, String did, long dinterval) 
		{
			if (!TextUtils.isEmpty(did))
				mDataId= did;

			mInterval = dinterval;
			if (dtype == StatsRequestType.GameState) {
				mIsGameState++;
			} else if (dtype == StatsRequestType.BoxscoreLive) {
				mIsBoxScore++;
			} else if (dtype == StatsRequestType.PlayByPlayLive) {
				mIsBoxScore++;
			}
			Logger.d(mLogTag, String.format("setData[%s, %s, %d]. New Values: mIsBoxScore:%d mIsGameState:%d mIsPlaybyPlay:%d interval:%d", 
					dtype.toString(), did, dinterval, mIsBoxScore, mIsGameState, mIsPlaybyPlay, mInterval));
		}


		/**
		 * Decrements only when the id matches the current mDataId or is empty. For example, after
		 * setData(GameState, "g1"), unsetData(GameState, "g2") changes nothing. Returns whether
		 * every counter is now inactive.
		 */
		public synchronized boolean unsetData(StatsRequestType dtype, String did) 
		{
			if (TextUtils.equals(mDataId, did) || TextUtils.isEmpty(did)) {
				if (dtype == StatsRequestType.GameState) {
					mIsGameState--;
				} else if (dtype == StatsRequestType.BoxscoreLive) {
					mIsBoxScore--;
				} else if (dtype == StatsRequestType.PlayByPlayLive) {
					mIsBoxScore--;
				}
			}
			
			Logger.d(mLogTag, String.format("unsetData[%s, %s]. New Values: mIsBoxScore:%d mIsGameState:%d mIsPlaybyPlay:%d interval:%d", 
					dtype.toString(), did, mIsBoxScore, mIsGameState, mIsPlaybyPlay, mInterval));

			return shouldExit(); 
		}


		/**
		 * Counters that go negative after extra stops still count as inactive here.
		 */
		private synchronized boolean shouldExit() 
		{
			return (mIsPlaybyPlay <= 0 &&  mIsBoxScore <= 0 && mIsGameState <= 0); 
		}

		/**
		 * Each pass reads the counters under the lock, starts a live box-score request if that
		 * count is positive, starts a game-state request if its count is positive, and then sleeps
		 * for the interval. Both requests are asynchronous, so a pass only starts them. The loop
		 * ends when shouldExit holds or the sleep is interrupted, and either way the latch is then
		 * counted down so stopLooper can return.
		 */
		@Override
		public void run() {
			int keepGoing;
			long interval;

			try {
				do {
					synchronized (this) {
						Logger.d(mLogTag, String.format("In Thread mode mIsBoxScore:%d mIsGameState:%d mIsPlaybyPlay:%d interval:%d", 
								this.mIsBoxScore, this.mIsGameState, this.mIsPlaybyPlay, this.mInterval));
						keepGoing = this.mIsBoxScore;
					}
					if (keepGoing > 0) {
						// Check if interrupted
						if (Thread.interrupted()) {
							Thread.currentThread().interrupt();
						} else {
							GetFromService(StatsRequestType.BoxscoreLive, mDataId);
						}
					}
					synchronized (this) {
						interval = this.mInterval;
						keepGoing = this.mIsGameState;
					}
					if (keepGoing > 0) {
						if (Thread.interrupted()) {
							Thread.currentThread().interrupt();
						} else {
							GetFromService(StatsRequestType.GameState, mDataId);
						}
					}

					// Only sleep if there's further work
					if (!shouldExit()) {
						// The interval was read under the lock above. An interrupt during the
						// sleep lands in the catch below.
						Thread.sleep(interval);
					}
				}
				while (!shouldExit());
				Logger.d(mLogTag, "Thread  Ended");
			} catch(InterruptedException ie) {
				Logger.d(mLogTag, "Thread  Interrupted");
			}
			// Signal that we are done
			if (mLatch != null) mLatch.countDown();
		}
	}

	/**
	 * Starts a fetch no matter how fresh the cached entry is.
	 */
	public void nudgeRefresh(StatsRequestType dataType, String dataId) 
	{
		GetFromService(dataType, dataId);
	}

	/**
	 * Sends a local broadcast whose action is msg and that carries no extras.
	 */
	private void broadcast(String msg) 
	{
		Logger.d(mLogTag, "broadcast");
		Intent i = new Intent(msg);
		CoreApplication.getInstance().localBroadcast(i);
	}

	private void broadcast(int errorCode,  String msg) 
	{
		Logger.d(mLogTag, "broadcast");
		Intent i = new Intent(msg);
		i.putExtra(INTENT_ERROR_CODE, errorCode);
		CoreApplication.getInstance().localBroadcast(i);
	}

	/**
	 * Adds the refresh value taken from a response's Refresh field, under INTENT_REFRESH_INTERVAL.
	 */
	private void broadcast(String msg, int refreshSecs) 
	{
		Logger.d(mLogTag, "broadcast");
		Intent i = new Intent(msg);
		i.putExtra(INTENT_REFRESH_INTERVAL, refreshSecs);
		CoreApplication.getInstance().localBroadcast(i);
	}

	/**
	 * On success it saves the team info to memory and the database, then starts one bulk
	 * player-stats request for every roster player id. This is the one error path here that puts
	 * the error code on its broadcast.
	 */
	private <T> void GetTeamInfoFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetTeamInfoFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(TeamInfoResponse.class, dataType, dataId, null, new OperationDataListener<TeamInfoResponse>() {

			@Override
			public  void onOperationComplete(int errorCode, String errorDetails, TeamInfoResponse data) {
                Logger.d(mLogTag, "GetTeamInfoFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
					if (data.data != null && data.data.roster != null) {
						List<String> playerids = new ArrayList<String>();
						for (TeamPlayer tp : data.data.roster) {
							playerids.add(tp.playerId);
						}
						GetAllPlayerStatsFromService(StatsRequestType.Player, playerids);
					}
				} else {
					broadcast(errorCode, TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Saves the schedule payload to memory and the database for MAX_AGE.
	 */
	private <T> void GetScheduleFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetScheduleFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(ScheduleResponse.class, dataType, dataId, null, new OperationDataListener<ScheduleResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, ScheduleResponse data) {
                Logger.d(mLogTag, "GetScheduleFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Uses a different service overload that takes the id last, and does not update the team id
	 * from the response.
	 */
	private <T> void GetSportsSchedulesFromService(final StatsRequestType dataType, final String dataId)
	{
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(ScheduleBlockData.class, new OperationDataListener<ScheduleBlockData>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, ScheduleBlockData data) {
				Logger.d(mLogTag, "GetScheduleFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}, dataId);
	}

	/**
	 * Sends the single id as a one-element list. Every returned PlayerStats is saved under the
	 * same dataId key, so the memory entry ends up holding the last one saved.
	 */
	private <T> void GetPlayerStatsFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetPlayerStatsFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		List<String> data = new ArrayList<String> ();
		data.add(dataId);
		StatsDataService.Instance.makeStatsServiceCall(PlayerStatsResponse.class, dataType, dataId, data, new OperationDataListener<PlayerStatsResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, PlayerStatsResponse data) {
				Logger.d(mLogTag, "GetPlayerStatsFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					if (data.data != null && data.data.size() > 0) {
						for( PlayerStats ps : data.data) {
							SaveToDB(dataType, dataId, ps, MAX_AGE);
						}
					}
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Sends an empty id plus the id list. Each result is stored under its own player's id, so each
	 * ps.player must be non-null.
	 */
	private void GetAllPlayerStatsFromService(final StatsRequestType dataType, List<String> playerIds) {
		Logger.d(mLogTag, "GetAllPlayerStatsFromService :" + dataType);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(PlayerStatsResponse.class, dataType, "", playerIds, new OperationDataListener<PlayerStatsResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, PlayerStatsResponse data) {
				Logger.d(mLogTag, "GetAllPlayerStatsFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					if (data.data != null && data.data.size() > 0) {
						for( PlayerStats ps : data.data) {
							SaveToDB(dataType, ps.player.playerId, ps, MAX_AGE);
						}
					}
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Saves the box score for MAX_AGE, then derives a PlayByPlay from it, builds its period index
	 * and keeps it in memory under the PlayByPlay key for LIVE_AGE. This is how GetPlayByPlay's
	 * fallback fetch fills that entry.
	 */
	private <T> void GetBoxScoreFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetBoxScoreFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(BoxScoreResponse.class, dataType, dataId, null, new OperationDataListener<BoxScoreResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, BoxScoreResponse data) {
				Logger.d(mLogTag, "GetBoxScoreFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					PlayByPlay newPP = copyFromBoxScore(data.data);
					if (newPP != null) {
						updatePeriods(newPP);
						SaveTocache(StatsRequestType.PlayByPlay, dataId, newPP, LIVE_AGE);
					}
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Makes no request of its own. If a Boxscore entry is cached, the play-by-play is derived from
	 * it straight away; if that entry's data is null, nothing is saved. Otherwise it fetches the
	 * box score, and the callback fills the PlayByPlay entry.
	 */
	private void GetPlayByPlay(StatsRequestType dataType, String dataId) {
		Logger.d(mLogTag, "GetPlayByPlay :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);

		CacheDataHolder cacheObj = getCachedObject(StatsRequestType.Boxscore, dataId);
		if (cacheObj != null) {
			BoxScore bs = (BoxScore) cacheObj.mData;
			PlayByPlay newPP = copyFromBoxScore(bs);
			if (newPP != null) {
				SaveTocache(StatsRequestType.PlayByPlay, dataId, newPP, LIVE_AGE);
			}
		} else {
			GetBoxScoreFromService(StatsRequestType.Boxscore, dataId);
		}
	}

	/**
	 * Prefers the flat allEvents list. Otherwise it concatenates the per-period map under the keys
	 * "1" through the map's size, in that order; a map with keys "1", "2" and "3" yields period 1,
	 * 2 and 3 events in sequence, and keys outside that range are skipped. Returns null for a null
	 * box score.
	 */
	private PlayByPlay copyFromBoxScore(BoxScore bs) {
		PlayByPlay newPP = null;
		if (bs != null) {
			newPP = new PlayByPlay();
			newPP.events = new ArrayList<PlayEvent>();
			if (bs.allEvents != null && bs.allEvents.size() > 0) {
				newPP.events.addAll(bs.allEvents);	
			} else if (bs.events != null &&  bs.events.size() > 0){
				int size = bs.events.size();
				for ( int i = 1; i <= size; i++) {
					String sKey = String.format("%d", i);
					List<PlayEvent> pl = bs.events.get(sKey);
					if (pl != null) {
						newPP.events.addAll(pl);
					}
				}
			}

			newPP.gameInfo = bs.gameInfo;

			// The game info is rebuilt from the box score's top-level fields when it is missing,
			// which needs homeTeam and awayTeam to be non-null.
			if (newPP.gameInfo == null) {
				newPP.gameInfo = new GameBase();
				newPP.gameInfo.gameId = bs.gameId;
				newPP.gameInfo.gameStatus = bs.gameStatus;

				newPP.gameInfo.homeTeam = new GameTeam();
				newPP.gameInfo.homeTeam.teamId = bs.homeTeam.teamId;
				newPP.gameInfo.homeTeam.teamAbbr = bs.homeTeam.teamAbbr;
				newPP.gameInfo.homeTeam.teamName = bs.homeTeam.teamName;
				newPP.gameInfo.homeTeam.teamCity = bs.homeTeam.teamCity;
				newPP.gameInfo.homeTeam.teamLogo = bs.homeTeam.teamLogo;

				newPP.gameInfo.awayTeam = new GameTeam();
				newPP.gameInfo.awayTeam.teamId = bs.awayTeam.teamId;
				newPP.gameInfo.awayTeam.teamAbbr = bs.awayTeam.teamAbbr;
				newPP.gameInfo.awayTeam.teamName = bs.awayTeam.teamName;
				newPP.gameInfo.awayTeam.teamCity = bs.awayTeam.teamCity;
				newPP.gameInfo.awayTeam.teamLogo = bs.awayTeam.teamLogo;
			}
		}
		return newPP;
	}

	/**
	 * Incremental live fetch. The cached live box score's lastEvt is sent as the extra parameter.
	 * The response is kept in memory only, its events are appended to the live play-by-play, and
	 * its game info is cached under this id and, for a started game, also under the empty id.
	 */
	private void GetBoxScoreLiveFromService(final StatsRequestType dataType, final String dataId) {

		List<String> lastId = null;

		Logger.d(mLogTag, "GetBoxScoreLiveFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);

		CacheDataHolder cacheObj = getCachedObject(dataType, dataId);
		if (cacheObj != null) {
			BoxScore bs = (BoxScore) cacheObj.mData;
			// A lastEvt of 0 or less sends no extra; for example, a lastEvt of 57 sends ["57"].
			if (bs != null && bs.lastEvt > 0) {
				lastId = new ArrayList<String>();
				lastId.add(String.format("%d", bs.lastEvt));
			}
		}

		StatsDataService.Instance.makeStatsServiceCall(BoxScoreResponse.class, dataType, dataId, lastId, new OperationDataListener<BoxScoreResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, BoxScoreResponse data) {
				Logger.d(mLogTag, "GetBoxScoreLiveFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					// A successful response with no payload only broadcasts completion and leaves
					// every cache entry untouched.
					if (data.data == null) {
						broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
						return;
					}
					SaveTocache(dataType, dataId, data.data, LIVE_AGE);

					PlayByPlay newPP = new PlayByPlay();
					newPP.events =  new ArrayList<PlayEvent>();

					// Events already cached are copied first, so the combined list keeps the old
					// events followed by the new ones.
					CacheDataHolder cacheObj = getCachedObject(StatsRequestType.PlayByPlayLive, dataId);
					if (cacheObj != null) {
						PlayByPlay pp = (PlayByPlay) cacheObj.mData;
						if (pp != null && pp.events != null) {
							newPP.events .addAll(pp.events);
						}
					}
					if (data.data.allEvents != null) {
						newPP.events .addAll(data.data.allEvents);
					}
					newPP.gameInfo = data.data.gameInfo;
					updatePeriods(newPP);
					SaveTocache(StatsRequestType.PlayByPlayLive, dataId, newPP, LIVE_AGE);

					SaveTocache(StatsRequestType.GameState, dataId, data.data.gameInfo, LIVE_AGE);

					// The status is taken from the box score itself. Only a started game is also
					// written under the empty id that GetLiveGameId and GetGameStatus read.
					GameStatusType gsType = GameStatusType.fromStr(data.data.status);
					if (gsType == GameStatusType.HasStarted) {
						SaveTocache(StatsRequestType.GameState, null, data.data.gameInfo, LIVE_AGE);
					}
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * The extra parameter is the evt of the last cached live event, and it is omitted when nothing
	 * is cached. A response with no events leaves the cache as it is but still broadcasts
	 * completion.
	 */
	private void GetPlaybyPlayLiveFromService(final StatsRequestType dataType, final String dataId) {
		List<String> lastId = null;

		Logger.d(mLogTag, "GetPlaybyPlayLiveFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		CacheDataHolder cacheObj = getCachedObject(dataType, dataId);
		if (cacheObj != null) {
			PlayByPlay pp = (PlayByPlay) cacheObj.mData;
			if (pp != null && pp.events != null && pp.events.size() > 0) {
				lastId = new ArrayList<String>();
				int lastEvt = pp.events.get(pp.events.size() - 1).evt;
				lastId.add(String.format("%d", lastEvt));
			}
		}

		StatsDataService.Instance.makeStatsServiceCall(PlayByPlayResponse.class, dataType, dataId, lastId, new OperationDataListener<PlayByPlayResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, PlayByPlayResponse data) {
				Logger.d(mLogTag, "GetPlaybyPlayLiveFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					if (data.data != null && data.data.events != null && data.data.events.size() > 0) {

						PlayByPlay newPP = new PlayByPlay();
						newPP.events =  new ArrayList<PlayEvent>();

						CacheDataHolder cacheObj = getCachedObject(dataType, dataId);
						if (cacheObj != null) {
							PlayByPlay pp = (PlayByPlay) cacheObj.mData;
							if (pp != null && pp.events != null) {
								newPP.events.addAll(pp.events);
							}
						}
						newPP.events .addAll(data.data.events);

						updatePeriods(newPP);
						SaveTocache(dataType, dataId, newPP, LIVE_AGE);
						SaveTocache(StatsRequestType.GameState, dataId, data.data.gameInfo, LIVE_AGE);
						// A missing game info counts as NoGame, so nothing is written under the
						// empty id.
						GameStatusType gsType = (data.data.gameInfo == null? GameStatusType.NoGame : GameStatusType.fromStr(data.data.gameInfo.gameStatus));

						if (gsType == GameStatusType.HasStarted) {
							SaveTocache(StatsRequestType.GameState, null, data.data.gameInfo, LIVE_AGE);
						}
					}

					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Rebuilds pp.periods so that element period-1 holds the index of that period's first event.
	 * For example, periods 1,1,2,2,2,3 give [0,2,5]. List.add with an index needs that index to be
	 * no greater than the current size, so events must be grouped by period starting at 1 and
	 * rising by one; otherwise IndexOutOfBoundsException is thrown.
	 */
	private void updatePeriods(PlayByPlay pp) 
	{
		if (pp != null && pp.events != null && pp.events.size() > 0) {
			int period = 0;
			int idx = 0;
			
			pp.periods = new ArrayList<Integer>();
			for (PlayEvent pe : pp.events) {
				if (period != pe.period) {
					pp.periods.add(pe.period - 1, idx);
					period = pe.period;
				}
				idx++;
			}
		}
	}
	
	/**
	 * Saves the standings payload to memory and the database for MAX_AGE.
	 */
	private void GetStandingsFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetStandingsFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(StandingsResponse.class, dataType, dataId, null, new OperationDataListener<StandingsResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, StandingsResponse data) {
				Logger.d(mLogTag, "GetStandingsFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Uses the standings service call that takes the id last, and passes the response's Refresh
	 * value along in the completion broadcast.
	 */
	private void GetV3StandingsFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetStandingsFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeV3StandingsServiceCall(StandingResponse.class, new OperationDataListener<StandingResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, StandingResponse data) {
				Logger.d(mLogTag, "GetStandingsFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.Data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET, data.Refresh);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}
		}, dataId);
	}

	/**
	 * Same pattern as the standings call above, but for the player service, and it also forwards
	 * Refresh.
	 */
	private void GetV3PlayersFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetPlayerStatFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makePlayerServiceCall(PlayerResponse.class, new OperationDataListener<PlayerResponse>() {

								   @Override
								   public void onOperationComplete(int errorCode, String errorDetails, PlayerResponse data) {
									   Logger.d(mLogTag, "GetPlayerStatService : got data:" + errorCode);
									   if (errorCode == 0 && data != null) {
										   updateAppTeam(data);
										   SaveToDB(dataType, dataId, data.Data, MAX_AGE);
										   broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET, data.Refresh);
									   } else {
										   broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
									   }
								   }
							   }, dataId
		);
	}

/**
 * Saves the payload's Data field for MAX_AGE and broadcasts without a refresh value.
 */
private void GetV3StatsFromService(final StatsRequestType dataType, final String dataId) {
	Logger.d(mLogTag, "GetTeamStatsFromService :" + dataType + ":" + dataId);
	broadcast(TEAMSTATS_ACTION_UPDATING);
	StatsDataService.Instance.makeV3StatsServiceCall(StatsResponse.class, new OperationDataListener<StatsResponse>() {

		@Override
		public void onOperationComplete(int errorCode, String errorDetails, StatsResponse data) {
			Logger.d(mLogTag, "GetTeamFromService : got data:" + errorCode );
			if (errorCode == 0 && data != null) {
				updateAppTeam(data);
				SaveToDB(dataType, dataId, data.Data, MAX_AGE);
				broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
			} else {
				broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
			}
		}}, dataId
	);
}

	/**
	 * Stores the metadata that GetStatMetaData later reads from memory.
	 */
	private void GetMetaDataFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetMetaDataFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(MetadataResponse.class, dataType, dataId, null, new OperationDataListener<MetadataResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, MetadataResponse data) {
				Logger.d(mLogTag, "GetMetaDataFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Saves the matchup payload to memory and the database for MAX_AGE.
	 */
	private void GetGameMatchupFromService(final StatsRequestType dataType, final String dataId) {
		Logger.d(mLogTag, "GetGameMatchupFromService :" + dataType + ":" + dataId);
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(GameMatchupResponse.class, dataType, dataId, null, new OperationDataListener<GameMatchupResponse>() {

			@Override
			public void onOperationComplete(int errorCode, String errorDetails, GameMatchupResponse data) {
				Logger.d(mLogTag, "GetGameMatchupFromService : got data:" + errorCode );
				if (errorCode == 0 && data != null) {
					updateAppTeam(data);
					SaveToDB(dataType, dataId, data.data, MAX_AGE);
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}


	/**
	 * Routes a type to its fetcher. An already-set pending flag is only logged, and the request
	 * below runs either way. A type with no case does nothing.
	 */
	@SuppressWarnings("unused")
	private <T> void GetFromService(StatsRequestType dataType, String dataId) 
	{
		Boolean isPending = checkAndSetPending(dataType, dataId);
		if (isPending)
			Logger.d(mLogTag, String.format("Service call is still pending for %s %s", dataType.toString(), dataId));

		switch (dataType) {
		case TeamInfo:
			GetTeamInfoFromService(dataType, dataId);
			break;
		case Schedule:
			GetScheduleFromService(dataType, dataId);
			break;
		case Player:
			GetPlayerStatsFromService(dataType, dataId);	
			break;
		case Boxscore:
			GetBoxScoreFromService(dataType, dataId);
			break;
		case BoxscoreLive:
			GetBoxScoreLiveFromService(dataType, dataId);
			break;
		case GameState:
			GetGameStateFromService(dataType, dataId);		
			break;
		case Standings:
			GetStandingsFromService(dataType, dataId);
			break;
		case StandingsSports:
			GetV3StandingsFromService(dataType, dataId);
			break;
		case Stats:
			GetV3StatsFromService(dataType, dataId);
			break;
		case CollegePlayer:
			GetV3PlayersFromService(dataType, dataId);
			break;
		case GameMatchUp:
			GetGameMatchupFromService(dataType, dataId);
			break;
		case MetaData:
			GetMetaDataFromService(dataType, dataId);
			break;
		case PlayByPlay:
			GetPlayByPlay(dataType, dataId);
			break;
		case PlayByPlayLive:
			GetPlaybyPlayLiveFromService(dataType, dataId);
			break;
		case ScheduleOlemiss:
			GetSportsSchedulesFromService(dataType, dataId);
			break;
		}
	}

	/**
	 * Any successful response overwrites the remembered team id, even when the response's teamId
	 * is null.
	 */
	private void updateAppTeam (StatsBaseResponse resp) 
	{
		if (resp != null) {
			mAppteamId = resp.teamId;
		}
	}

	/**
	 * The request is sent with a null id, and dataId is used only as the cache key. The first game
	 * in the list is cached in memory for LIVE_AGE, or null when the list is empty, so a later Get
	 * sees a fresh entry that holds no game.
	 */
	private void GetGameStateFromService(final StatsRequestType dataType, final String dataId) 
	{
		Logger.d(mLogTag, "GetGameStateFromService :" + dataType + ":" + dataId);
		if (dataId != null) {
			Logger.d(mLogTag, "GetGameStateFromService : suppressing game id " + dataId + " from server.");
		}

		List<String> extra = null;
		broadcast(TEAMSTATS_ACTION_UPDATING);
		StatsDataService.Instance.makeStatsServiceCall(GameBaseResponse.class, dataType, null, extra, 
				new OperationDataListener<GameBaseResponse>() {

			@Override
			public  void onOperationComplete(int errorCode, String errorDetails, GameBaseResponse data) {
				Logger.d(mLogTag, "GetGameStateFromService : got data:" + errorCode );
				if (data != null && errorCode == 0) {
					updateAppTeam(data);
					if (data.data != null && data.data.size() > 0) {
						SaveTocache(dataType, dataId, data.data.get(0), LIVE_AGE);
					} else {
						SaveTocache(dataType, dataId, null, LIVE_AGE);
					}
					broadcast(TEAMSTATS_ACTION_UPDATE_FINISHED_NET);
				} else {
					broadcast(TEAMSTATS_ACTION_UPDATE_ERROR);
				}
			}}
				);
	}

	/**
	 * Gives the class Gson uses to read a database row back. Live and non-live variants share a
	 * class, and unlisted types return null.
	 */
	private <T> Class<T>  getClassType (StatsRequestType dataType) 
	{
		Class<T> ret = null;
		switch (dataType) {
		case TeamInfo:
			ret = (Class<T>)TeamInfo.class;
			break;
		case Schedule:
			ret = (Class<T>)GamesList.class;
			break;
		case Player:
			ret = (Class<T>)PlayerStats.class;
			break;
		case Boxscore:
			ret = (Class<T>)BoxScore.class;
			break;
		case BoxscoreLive:
			ret = (Class<T>)BoxScore.class;
			break;
		case GameState:
			ret = (Class<T>)GameBase.class;
			break;
		case Standings:
			ret = (Class<T>)Standing.class;
			break;
		case StandingsSports:
			ret = (Class<T>)StandingsData.class;
			break;
		case Stats:
			ret = (Class<T>)TeamData.class;
			break;
		case CollegePlayer:
			ret = (Class<T>)PlayerData.class;
			break;
		case GameMatchUp:
			ret = (Class<T>)GameMatchup.class;
			break;
		case MetaData:
			ret = (Class<T>)StatsMetaData.class;
			break;
		case PlayByPlay:
			ret = (Class<T>)PlayByPlay.class;
			break;
		case PlayByPlayLive:
			ret = (Class<T>)PlayByPlay.class;
			break;
		case ScheduleOlemiss:
			ret = (Class<T>)ScheduleData.class;
			break;
		}
		return ret;
	}

	/**
	 * Synchronizes on the enum instance, the same monitor used by addObjectToCache and
	 * checkAndSetPending.
	 */
	private CacheDataHolder getCachedObject(StatsRequestType dataType, String dataId) 
	{
		String key = getKey(dataType, dataId);

		synchronized(this) {
			if (mCacheDict == null) {
				mCacheDict = new HashMap<String, CacheDataHolder>();
			}
			return mCacheDict.get(key);
		}
	}

	private void addObjectToCache (StatsRequestType dataType, String dataId, CacheDataHolder data) 
	{
		String key = getKey(dataType, dataId);

		synchronized(this) {
			if (mCacheDict == null) {
				mCacheDict = new HashMap<String, CacheDataHolder>();
			}
			mCacheDict.put(key, data);
		}
	}

	/**
	 * With no entry for the key it returns false and sets nothing. If the flag is already set it
	 * returns true; otherwise it sets the flag and returns false. Only a save clears the flag, by
	 * replacing the holder, so after an error callback the flag stays set.
	 */
	private Boolean checkAndSetPending (StatsRequestType dataType, String dataId) 
	{
		CacheDataHolder ret;
		Boolean isPending = false;

		String key = getKey(dataType, dataId);
		synchronized(this) {
			if (mCacheDict == null) {
				mCacheDict = new HashMap<String, CacheDataHolder>();
			}
			ret = mCacheDict.get(key);
			if (ret != null) {
				if (!ret.mPending) {
					ret.mPending = true;
					mCacheDict.put(key, ret);
				} else {
					isPending = true;
				}
			}
		}
		return isPending;
	}

	/**
	 * For example, Player with "123" gives the type's string, then "_123". A null or empty id adds
	 * no suffix, so those two share one entry.
	 */
	private String getKey(StatsRequestType dataType, String dataId) 
	{
		return dataType.toString() + (TextUtils.isEmpty(dataId) ? "" : "_" + dataId);
	}

	/**
	 * Null data is ignored, so nothing is cached or written. Otherwise the value is cached in
	 * memory first and then inserted as a JSON row; the id is lower-cased in the row but not in
	 * the memory key. Observers of the URI for this type and id are notified afterwards.
	 */
	private <T> void SaveToDB(StatsRequestType dataType, String dataId, T data, long validTime) 
	{
		Logger.d(mLogTag, "SaveToDB :" + dataType + ":" + dataId);

		if (data == null) return;


		CacheDataHolder cachedObject = new CacheDataHolder();
		cachedObject.mData = data;
		cachedObject.mLastUpdated = new Date();
		cachedObject.mValidFor = validTime;
		cachedObject.mPending = false;

		addObjectToCache(dataType, dataId, cachedObject);
		Logger.d(mLogTag, "SaveToDB Added to cache :" + dataType + ":" + dataId);
        
		// Serialises with the runtime class, matching the class getClassType gives for reading it
		// back.
		String tjson = new Gson().toJson(data, data.getClass());
		ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		ContentValues val = new ContentValues();

		if (dataId != null) {
			val.put("data_id", dataId.toLowerCase());
		} else {
			val.put("data_id", "");
		}
		val.put("data_type", dataType.toString());
		// Written with the default locale, the same locale Get uses to parse it.
		val.put("date_updated", DateTimeHelper.getDateTimeString(Locale.getDefault()));
		val.put("valid_time", validTime);
		val.put("json", tjson);

		cr.insert(StatsProvider.getContentUri(), val);
		Logger.d(mLogTag, "SaveToDB Added to DB :" + dataType + ":" + dataId);
		// notify listeners
		CoreApplication.getInstance().getApplicationContext().getContentResolver().notifyChange(StatsProvider.getContentUri(dataType, dataId), null);
	}

	/**
	 * Memory only, and null data is allowed, which records a fresh but empty entry. URI observers
	 * are still notified even though no row changed.
	 */
	private <T> void SaveTocache(StatsRequestType dataType, String dataId, T data, long validTime) 
	{
		Logger.d(mLogTag, "SaveToCache :" + dataType + ":" + dataId);
		CacheDataHolder cachedObject = new CacheDataHolder();
		cachedObject.mData = data;
		cachedObject.mLastUpdated = new Date();
		cachedObject.mValidFor = validTime;
		cachedObject.mPending = false;

		addObjectToCache(dataType, dataId, cachedObject);
		Logger.d(mLogTag, "SaveTocache Added to Cache :" + dataType + ":" + dataId);
		CoreApplication.getInstance().getApplicationContext().getContentResolver().notifyChange(StatsProvider.getContentUri(dataType, dataId), null);
	}


}
