/*
 * Fetches college scoreboard data and keeps a local scoreboard table in the content provider in
 * step with it. Two asynchronous methods build a URL from a configured college id and post it
 * through ServiceHelper, passing results to the caller's listener. Two synchronous methods call
 * ScorecardService directly and always return a non-null list. Schedule data is flattened into
 * past, then current, then future games, each tagged with a GameStatus string. saveScoreToDb
 * replaces the whole table, updateScoreToDb rewrites matching rows by id,
 * updateSeenStatusOfCurrentGame marks one game seen on a background thread, and getDefaultIndex
 * picks the first game that is not past.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.GameScoreList;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Schedule;
import com.melvoto.android.core.sal.olemiss.ScheduleBlockData;
import com.melvoto.android.core.sal.olemiss.ScorecardService;
import com.melvoto.android.core.sal.olemiss.Team;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;

import java.net.MalformedURLException;
import java.util.ArrayList;

public enum ScoreBoardManager {

	/**
	 * Single enum constant that serves as the process-wide instance.
	 */
	Instance;

	private static final String TAG = ScoreBoardManager.class.getName();
	public void getCurrentSportsScoreboard(OperationListener opListener,
			Response.Listener<GameScoreList> scoreListener) {
		
		// college id
		String collegeId = Config.Instance
				.getConfigStrVal(104);
		
		String url = CoreApplication.getInstance()
				.getCollegeStatsHelper().getCurrentGameV2Url();
		
		// The helper's URL template is filled with the college id as its only format argument.
		url = String.format(url,collegeId);

		try {
			ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
			// Success goes to scoreListener. Request errors are adapted into calls on opListener.
			ServiceHelper.invokePostAPI(url, true, null, null,
					GameScoreList.class, scoreListener,
					ServiceHelper.getErrorListener(opListener));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	public void getCurrentSportsScoreboardV3(OperationListener opListener,
			Response.Listener<GameDataBaseV3> scoreListener) {
		
		// college id
		String collegeId = Config.Instance
				.getConfigStrVal(104);
		
		String url = CoreApplication.getInstance()
				.getCollegeStatsHelper().getCurrentGameV3Url();
		
		// The V3 template takes two arguments: the college id and the literal "cfb".
		url = String.format(url,collegeId,"cfb");

		try {
			ServiceHelper.logServerRequest(TAG, url, false, false, null, null);
			ServiceHelper.invokePostAPI(url, true, null, null,
					GameDataBaseV3.class, scoreListener,
					ServiceHelper.getErrorListener(opListener));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void saveScoreToDb(ArrayList<Games> scoreboardData) {
		if (scoreboardData != null && scoreboardData.size() > 0) {

			// One ContentValues is built per game, in list order.
			ContentValues cv[] = new ContentValues[scoreboardData.size()];
			for (int i = 0; i < scoreboardData.size(); i++) {
				Games aScoreData = scoreboardData.get(i);
				Gson gson = new Gson();
				// The whole game is serialized with Gson and kept in the json column, next to the
				// few fields stored as separate columns.
				String json = gson.toJson(aScoreData, Games.class);
				aScoreData.setJson(json);
				cv[i] = new ContentValues();
				cv[i].put("id", aScoreData.getId());
				cv[i].put("game_state",
						aScoreData.getGameState());
				cv[i].put("sport_type",
						aScoreData.getSportType());
				cv[i].put("start_time",
						aScoreData.getStartTime());
				// sort_order counts down from the end, so with three games the indexes 0, 1 and 2
				// get 2, 1 and 0.
				cv[i].put("sort_order", cv.length - i - 1);

				// GameStatus.valueOf throws IllegalArgumentException unless game_state is exactly
				// PAST, CURRENT or FUTURE. seen_status is written only for the current game.
				if (GameStatus.valueOf(aScoreData.getGameState()) == GameStatus.CURRENT)
					cv[i].put("seen_status",
							aScoreData.isSeen() ? 1 : 0);
				cv[i].put("json", aScoreData.getJson());
			}

			Uri uri = TeamAppProvider
					.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);

			ContentResolver mContentResolver = CoreApplication.getInstance()
					.getApplicationContext().getContentResolver();
			// Every existing row is deleted before the bulk insert, so the table holds exactly
			// this list afterwards.
			int deletedRows = mContentResolver.delete(uri, null, null);
			Log.d(TAG, "saveScoreToDb(): Number of deleted rows are "
					+ deletedRows);
			int created = mContentResolver.bulkInsert(uri, cv);
			Log.d(TAG, "saveScoreToDb(): Number of Newly created rows are "
					+ created);

		} else {
			Log.w(TAG, "saveScoreToDb(): Score board is empty or null");
		}
	}

	/**
	 * Synchronized on the enum instance, so two calls to this method never interleave their row
	 * updates.
	 */
	public synchronized void updateScoreToDb(ArrayList<Games> scoreboardData) {
		if (scoreboardData != null && scoreboardData.size() > 0) {

			ContentValues cv[] = new ContentValues[scoreboardData.size()];

			Uri uri = TeamAppProvider
					.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);

			ContentResolver mContentResolver = CoreApplication.getInstance()
					.getApplicationContext().getContentResolver();

			int updatedRows = 0;
			for (int i = 0; i < scoreboardData.size(); i++) {
				Games aScoreData = scoreboardData.get(i);
				Gson gson = new Gson();
				String json = gson.toJson(aScoreData, Games.class);
				aScoreData.setJson(json);
				// Unlike saveScoreToDb, neither id nor sort_order is written, so existing ordering
				// is kept. Games with no matching row are not inserted, because update returns 0
				// for them.
				cv[i] = new ContentValues();
				cv[i].put("game_state",
						aScoreData.getGameState());
				cv[i].put("sport_type",
						aScoreData.getSportType());
				cv[i].put("start_time",
						aScoreData.getStartTime());

				if (GameStatus.valueOf(aScoreData.getGameState()) == GameStatus.CURRENT)
					cv[i].put("seen_status",
							aScoreData.isSeen() ? 1 : 0);
				cv[i].put("json", aScoreData.getJson());

				final String sqlClause = String.format("%s = ?",
						"id");
				final String[] sqlSelection = { aScoreData.getId() };
				// Each game is updated on its own by id, and the counts are summed for the log.
				updatedRows += mContentResolver.update(uri, cv[i], sqlClause,
						sqlSelection);
			}
			Log.d(TAG, "updateScoreToDb(): Number of updated rows are "
					+ updatedRows);

		} else {
			Log.w(TAG, "updateScoreToDb(): Score board is empty or null");
		}
	}

	/**
	 * Helper method to retrieve data related sports scoreboard.
	 * 
	 * @return List of Games not null
	 */
	public ArrayList<Games> getFootballScores() {

		// Uses the V3 schedule service and flattens the schedule into games. A null response or
		// any exception leaves the list empty. Null entries produced by the converters are copied
		// in as they are.
		final ArrayList<Games> scoresData = new ArrayList<>();
		ArrayList<Games> convertedList = null;
		try {
			ScheduleBlockData response = ScorecardService.Instance
					.getAllSportsScoreboardV3();
			if (response == null) {
				Logger.d(TAG, "Error - Failed to get scoreboard data");
			} else {
				convertedList = convertScheduleToGameArrObj(response);
				if (convertedList != null && convertedList.size() > 0) {
					scoresData.addAll(convertedList);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
			Logger.d(TAG, "Error getting scoreboard data");
		}
		return scoresData;
	}

	/**
	 * Helper method to retrieve data related sports scoreboard.
	 * 
	 * @return List of Games not null
	 */
	public ArrayList<Games> getScoreBoard() {

		final ArrayList<Games> scores = new ArrayList<Games>();

		try {
			final GameScoreList response = ScorecardService.Instance
					.getAllSportsScoreboard();
			// Games are added only when the response reports success and both data and its game
			// list are present. Otherwise the result stays empty.
			if (response != null && response.getIsSuccess()
					&& response.getData() != null
					&& response.getData().getGames() != null) {
				scores.addAll(response.getData().getGames());
			} else {
				Logger.d(TAG, "Error - Failed to get all sport scoreboard data");
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
			Logger.d(TAG, "Error getting all sport scoreboard data");
		}
		return scores;
	}

	/**
	 * Converts ScheduleBlockData object returned by the webservice to the
	 * Games format which is persisted in db
	 * 
	 * @param scheduleBlockData schedule returned by the webservice
	 * @return ArrayList<Games> array list of Games in required format
	 */
	private ArrayList<Games> convertScheduleToGameArrObj(
			ScheduleBlockData scheduleBlockData) {

		// The result order is all past games, then the current game, then all future games. It is
		// empty when the block, its data or its schedule is null.
		ArrayList<Games> convertedGames = new ArrayList<Games>();
		if (scheduleBlockData != null && scheduleBlockData.data != null
				&& scheduleBlockData.data.getSchedule() != null) {
			Schedule schedule = scheduleBlockData.data.getSchedule();

			// adding previous games
			ArrayList<GameData> pastGames = schedule.getPastGames();
			if (pastGames != null) {
				for (int index = 0; index < pastGames.size(); index++) {
					convertedGames
							.add(convertSchedulePastGameToGameObj(pastGames
									.get(index)));
				}
			}

			// adding present(ongoing or next) game
			if (schedule.getCurrentGame() != null) {
				convertedGames.add(convertScheduleCurrentGameToGameObj(schedule
						.getCurrentGame()));
			}

			// adding future games
			ArrayList<GameData> futureGames = schedule.getFutureGame();
			if (futureGames != null) {
				for (int index = 0; index < futureGames.size(); index++) {
					convertedGames.add(convertScheduleFutureGameToGameObj(futureGames
							.get(index)));
				}
			}

		}

		return convertedGames;
	}

	/**
	 * Converts a past game from the schedule to the game object persisted
	 * in DB
	 * 
	 * @param gameData past game from the schedule
	 * @return converted game, or null if gameData is null
	 */
	private Games convertSchedulePastGameToGameObj(GameData gameData) {
		Games convertedData = null;
		if (gameData != null) {
			// Past and current games reuse GameData's own conversion and then have their state
			// overwritten.
			convertedData = gameData.convertToGameObject();
			convertedData.setGameState(GameStatus.PAST.getValue());
		}
		return convertedData;
	}

	/**
	 * Converts the current game from the schedule to the game object
	 * persisted in DB
	 * 
	 * @param gameData current game from the schedule
	 * @return converted game, or null if gameData is null
	 */
	public Games convertScheduleCurrentGameToGameObj(GameData gameData) {
		Games convertedData = null;
		if (gameData != null) {
			convertedData = gameData.convertToGameObject();
			convertedData.setGameState(GameStatus.CURRENT.getValue());
		}
		return convertedData;
	}

	/**
	 * Converts a future game from the schedule to the game object persisted
	 * in DB
	 * 
	 * @param gameData future game from the schedule
	 * @return converted game, or null if gameData is null
	 */
	private Games convertScheduleFutureGameToGameObj(GameData gameData) {
		Games convertedData = null;
		if (gameData != null) {
			// Future games are assembled field by field, and only the opponent team is filled in.
			convertedData = new Games();
			convertedData
					.setIsHomeField(String.valueOf(gameData.isHomeGame()));
			convertedData.setVenue(gameData.getVenue());
			convertedData.setStartTime(gameData.getStartTime());
			convertedData.setUtcStartTime(gameData.getUtcStartTime());
			convertedData.setSportName(gameData.getSportName());
			convertedData.setSportType(gameData.getSportType());

			Team opponentTeam = new Team();
			opponentTeam.setMascot(gameData.getOpponentMascot());
			opponentTeam.setName(gameData.getOpponentName());
			opponentTeam.setLogo(gameData.getOpponentLogoUrl());

			// The opponent goes on the side the school is not on: for a home game it is the
			// visiting team, otherwise the home team.
			if (gameData.isHomeGame()) {
				convertedData.setVisTeam(opponentTeam);
			} else {
				convertedData.setHomeTeam(opponentTeam);
			}
			convertedData.setGameState(GameStatus.FUTURE.getValue());
		}
		return convertedData;
	}

	public enum GameStatus {
		/**
		 * Each value string matches its constant name, so valueOf(getValue()) returns the same
		 * constant.
		 */
		PAST("PAST"), CURRENT("CURRENT"), FUTURE("FUTURE");

		private String value = null;

		private GameStatus(String str) {
			value = str;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Returns the scoreboard in its current order
	 * 
	 * @param dataList scoreboard games
	 * @return the same list, unchanged
	 */
	public ArrayList<Games> sortScorecard(ArrayList<Games> dataList) {
		CoreApplication.getInstance().getCollegeStatsHelper();
		return dataList;
	}
	
	public void updateSeenStatusOfCurrentGame(final String id) {
		// A new thread is started for each call so the provider update runs off the caller's
		// thread. A null or empty id results in no update.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(id)) {
					Uri schedule_uri = TeamAppProvider
							.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard);
					ContentResolver mContentResolver = CoreApplication
							.getInstance().getApplicationContext()
							.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("seen_status", 1);
					final String sqlClause = String.format("%s = ?",
							"id");
					final String[] sqlSelection = { id };
					// Only the row whose id matches gets seen_status set to 1.
					mContentResolver.update(schedule_uri, values, sqlClause,
							sqlSelection);
				}
			}
		}, "UpdateSeenStatus").start();
	}
	
	public int getDefaultIndex(final ArrayList<Games> games) {
		if (games != null && games.size() > 0) {
			// Returns the first current or future game, compared without regard to case. For
			// example, states PAST, PAST, CURRENT, FUTURE give index 2.
			for (int index = 0; index < games.size(); index++) {
				if (games.get(index).getGameState()
						.equalsIgnoreCase(GameStatus.CURRENT.getValue())
						|| games.get(index).getGameState()
								.equalsIgnoreCase(GameStatus.FUTURE.getValue())) {
					return index;
				}
			}
			// If every game is past, the first entry is used. The same 0 is returned for a null or
			// empty list.
			return 0;
		}
		return 0;
	}

}
