/*
 * Keeps the signed-in user's favorites (My Shows, groups and other typed items) in the UserFeed
 * table of the app's content provider, and reconciles that table with the server through
 * UserService. Sign-in starts a background thread that pulls the server's My Shows list, diffs it
 * against local rows and bulk-inserts or deletes the difference. A second path,
 * refreshUserFavorites, loads per-user timestamps from preferences, reads all local favorites and
 * compares last-modified times to decide whether to pull from or push to the server. Each refresh
 * is framed by local broadcasts: REFRESHING first, then UPDATING and UPDATED around local writes,
 * and REFRESHED last. Background threads share the sync fields through synchronized accessors that
 * lock on the single enum instance.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.user.FavoriteItem;
import com.melvoto.android.core.sal.user.FavoriteList;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.sal.user.PropertyBagResponse;
import com.melvoto.android.core.sal.user.UserFavorites;
import com.melvoto.android.core.sal.user.UserService;
import com.melvoto.android.core.utils.DBHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A single-constant enum, so Instance is the one shared object, and its synchronized methods all
 * lock on that constant.
 */
public enum UserManager
{
	Instance;
	
	/**
	 * Sentinel item id for updateUserFavorite: when passed, the update matches every row of the
	 * given type for the user instead of a single item_id.
	 */
	public static final int USER_FAVORITES_SELECT_ALL = -99999;
	/**
	 * Broadcast action names are prefixed with the app package name. A listener sees REFRESHING,
	 * then optionally UPDATING and UPDATED when local rows change, then REFRESHED.
	 */
	public static final String USER_FAVORITES_REFRESHING = 
			CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_REFRESHING";
	public static final String USER_FAVORITES_REFRESHED = 
			CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_REFRESHED";
	public static final String USER_FAVORITES_UPDATING = 
			CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_UPDATING";
	public static final String USER_FAVORITES_UPDATED = 
			CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_UPDATED";

	
	/**
	 * Millisecond timestamp of the last sync. setLastSyncTime writes it to the per-user preference
	 * file under PREF_SYNC_TIME, and refreshUserFavorites reads it back from there.
	 */
	private long mLastSync;
	/**
	 * Millisecond last-modified time of the user's favorites, stored under PREF_UPDATE_TIME.
	 * syncIfNeeded copies it onto the local favorites before they are compared with the server's.
	 */
	private long mLastUpdated;
	/**
	 * Used only in the debug log line in syncIfNeeded; no timing decision reads it in this class.
	 */
	private long SYNC_INTERVAL = 10000;
	/**
	 * Written through setSyncError with the success flag of the last completed syncWithServer run;
	 * starts as true and clearUser sets it back to true.
	 */
	private boolean mSyncError = true;
	/**
	 * Preference key names used inside the per-user file returned by getUserPreferencesFile.
	 */
	private final String PREF_UPDATE_TIME = "FavoritesModifiedTime";
	private final String PREF_SYNC_TIME = "FavoritesSyncTime";
	
	
	private final String mLogTag = "USER_MGR";

	/**
	 * Returns at once: all loading happens on the thread started by loadUserDataAsync.
	 */
	public void initUser()
	{
		this.loadUserDataAsync();
	}
	
	/**
	 * Resets per-user state when a user goes away; previousUser names whose favorite players to
	 * delete and whose segment push tags to update. Everything runs in one try block, so an
	 * exception from any step is logged and the steps after it are skipped.
	 */
	public void clearUser(String previousUser)
	{
		try
		{
			// clear rewards
			RewardsManager.Instance.clear();

            //clear favourite players.
            FavoriteManager.Instance.deleteAllFavoritePlayersFromDb(previousUser);

			// reset in-memory and stored values
			this.mLastUpdated = 0;
			// Only the in-memory fields change here; the per-user preference entries remain and
			// are loaded again by refreshUserFavorites for that user's file.
			this.mLastSync = 0;
			this.mSyncError = true;

			// reset stored favorite sport
			if (BaseApplication.theInstance().isFavouriteSportSupported()) {
				// Runs only when the application reports favourite-sport support.
				SportSelectionManager.Instance.deleteAllFavorites();
			}
			// Config flag 1017 also gates the My Shows server calls in loadUserDataAsync,
			// addToMyShows and removeFromMyShows.
			if(Config.Instance.getConfigBoolVal(1017)) {
				RunOnce.MyShowLoginPrompt.resetHasRun();
			}
			// Config flag 1022 also gates the segment refresh in loadUserDataAsync.
			if (Config.Instance.getConfigBoolVal(1022)) {
				SegmentsManager.Instance.updateSegmentPushTags(previousUser, false);
			}
		}
		catch(Exception e)
		{
			Logger.logException(mLogTag, e);
		}
	}
	
	/**
	 * Builds the per-user preference file name, or returns null when the login state is not 1 or
	 * the user id is empty. For user id "42" the name is "user_42". Callers skip storing or
	 * loading timestamps on null.
	 */
	public String getUserPreferencesFile()
	{
		String prefs = null;
		
		final AuthManager am = AuthManager.Instance;
		if (am.getLoginState() == 1)
		{
			final String userId = am.getUserId();
			if(!TextUtils.isEmpty(userId))
			{
				prefs = "user_" + userId;
			}
		}
		return prefs;
	}
	
	/**
     * Runs refreshMyPlannerData on a background thread, in case we're called from the main thread
     */
	public void refreshUserMyShows()
	{
		// The refresh makes network and provider calls, so it runs on a thread named
		// "RefreshMyPlanner". The method returns before the refresh ends; callers learn of
		// completion through the REFRESHED broadcast.
		new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	// refresh my shows
            	refreshMyPlannerData();
            }
        }, "RefreshMyPlanner").start();
	}
	
	/**
	 * One background thread runs each step in order, so a slow server call delays the steps after
	 * it, including the segment work.
	 */
	private void loadUserDataAsync()
	{
		// sync stored user favorites, if required
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Rewards, My Shows and favorite players load only in login state 1.
            	if (AuthManager.Instance.getLoginState() == 1)
            	{
            		// Rewards are initialized before any server sync in this thread.
            		RewardsManager.Instance.init();

					if (Config.Instance.getConfigBoolVal(1017)) {
						refreshMyPlannerData();
					}

                    // Config flag 1021 enables pulling favourite players from the server into the
                    // local store.
                    if (Config.Instance.getConfigBoolVal(1021))
                    {
                        // Sync User favourite players from server and push to local DB.
                        getUserFavouritesPlayerFromServer();
                    }
            	}
            	// Segments initialize for any login state other than 0, so they also run for
            	// states that skip the block above.
            	if (AuthManager.Instance.getLoginState() != 0) {
            		SegmentsManager.Instance.init();
					if (Config.Instance.getConfigBoolVal(1022)) {
						SegmentsManager.Instance.refreshUserSegments();
					}
            	}
            }
        }, "UserManagerSync").start();
	}


	/**
	 * Blocking: it calls the server and the content provider, so it must not run on the main
	 * thread; refreshUserMyShows and loadUserDataAsync call it from background threads. When the
	 * server returns null, listeners receive only REFRESHING and REFRESHED.
	 */
	public void refreshMyPlannerData()
	{
		boolean updatingIntentBroadcast = false;
		// Sent before the network call, so listeners can show progress while it waits.
		this.broadcastEvent(USER_FAVORITES_REFRESHING); // inform listeners we're refreshing
        try
        {
			//refresh my shows
			List<Integer> newMyShows = getUserMyShowsFromServer();
        	if(newMyShows != null) {
				// Local ids to diff against; if this is null because the user id is empty,
				// updateUserData treats every server id as new.
				List<Integer> oldMyShows = getUserDataByType(FavoriteType.MyShows);
				this.broadcastEvent(USER_FAVORITES_UPDATING); // inform listeners we're updating the favorites
				// Set before updateUserData so the catch block can send the matching UPDATED when
				// the write throws after UPDATING went out.
				updatingIntentBroadcast = true;
        		this.updateUserData(FavoriteType.MyShows, oldMyShows, newMyShows);
        		this.broadcastEvent(USER_FAVORITES_UPDATED); // inform listeners we're done
        	}
        }
        catch(Exception e)
        {
        	Logger.e(mLogTag, "Exception while attempting to run sync.");
        	// Keeps every UPDATING paired with one UPDATED even when updating fails partway.
        	if (updatingIntentBroadcast) { this.broadcastEvent(USER_FAVORITES_UPDATED); }
        	Logger.logException(mLogTag, e);
        }
        // Outside the try, so REFRESHED follows the exception path as well.
        this.broadcastEvent(USER_FAVORITES_REFRESHED); // inform listeners we're refreshed
	}

	/**
	 * Returns null when the call throws AppException, when the response is null, or when it is
	 * unsuccessful; returns an empty list for a successful empty value. Callers use null to mean
	 * the server could not be read.
	 */
	public List<Integer> getUserMyShowsFromServer()
	{
		List<Integer> userMyShows = null;

		try
        {
			final PropertyBagResponse response;
	    	response = UserService.Instance.getUserMyShows();
	    	if(response != null)
	    	{
	    		if(response.isSuccess)
	    		{
	    			userMyShows = new ArrayList<>();
	    			final String value = response.getValue();
	    			if(!TextUtils.isEmpty(value))
	    			{
	    		        // Strips braces, newlines and all double quotes, leaving comma-separated
	    		        // "id:value" pairs. For a value shaped like {"12":"a","15":"b"} this
	    		        // yields "12:a,15:b", which the loop turns into [12, 15].
	    		        final String valueNoBrackets = value.replace("{", "").replace("}", "").replace("\n", "").replace("\"", "");
	    		        // Splits on every comma, so a pair whose value part contains a comma
	    		        // yields extra fragments; each fragment that does not parse as an integer
	    		        // is dropped by the catch below.
	    		        final String[] myShowsStr = valueNoBrackets.split(",");
	    		        
	    		        for(final String myShowStr: myShowsStr)
	    				{
	    		        	try
	    					{
	    		        		final String show = myShowStr.split(":")[0]; // the show id is the part before ':'
	    		        		// Integer.valueOf throws on non-numeric or out-of-range text, such
	    		        		// as a trailing empty fragment, and that entry is skipped.
	    		        		userMyShows.add(Integer.valueOf(show.trim()));
	    					}
	    		        	catch(Exception e)
			            	{
	    		        		// skip entries that are not valid ids
			            	}
	    				}
	    			}
	    		}
	    		else
	    		{
	    			final int errorCode = response.errorCode;
	    		}
	    	}
		}
		catch (AppException e)
		{
			// Resets any partly filled list so a failed call is never mistaken for a real, smaller
			// list.
			userMyShows = null;
			
			Logger.logException(mLogTag, e);
			
			ErrorInfo err = e.getError();
	        if(err != null)
	        {
	            switch(err.getError())
	            {
	                case 703:
	                    break;
	            }
	        }
		}
		
		return userMyShows;
	}

	/**
	 * Returns false without querying when there is no current user id. Type and item id are
	 * written into the selection as integer literals; only the user id is bound as an argument.
	 */
	public boolean userFavoriteExists(FavoriteType favoriteType, int favoriteItemId)
	{
		boolean exists = false;
		final String userId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(userId))
        {
			Logger.e(mLogTag, "Error: user id is empty. Cannot check if user favorite exists in DB.");
        }
		else
		{
        	// Every favorites query in this class goes through the UserFeed content URI.
        	Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
    		String query = String.format(Locale.US, "%s=? AND %s=%d AND %s=%d", "user_id",
                    "item_type", favoriteType.getValue(), "item_id", favoriteItemId);
            String[] queryParams = new String[]{ userId };
            exists = DBHelper.rowExists(uri, query, queryParams);
		}
		return exists;
	}

	/**
	 * Queries for user data based on the specified favorite type.
	 * @param favType - The user favorite type to query users data for.
	 * @return A list of unique integer ids (referenced by column 'item_id') where each entry represents an item in the database
	 * 		that matched the query.
	 */
	public List<Integer> getUserDataByType(FavoriteType favType)
	{ return getUserData(null, favType, null, null, null); }

	/**
	 * Queries the user data stored locally in the database.<br/>
	 * This method returns a non-null list if the query was successful even if no data was returned.<br/>
	 * This method returns a unique list of integers referenced under column 'item_id' in the UserFeed
	 * table specified by the user id and the following optional parameters:<br/>
	 * 		- Favorite Type ID<br/>
	 * 		- Value Based ID<br/>
	 * 		- String Data<br/>
	 * 		- Record Status
	 * @param userId - The unique user id to query data for. If empty, the current user id is used.
	 * @param favType - The user favorite type to query users data for.
	 * @param valueBasedId - If non-null, this is used to query entries whose 'item_data_int' column matches
	 * 						   the parameter value.<br/>
	 *						   If this value is null, this parameter is ignored and not used in the query.
	 * @param stringData - If non-empty, this is used to query entries whose 'item_data_str' column matches
	 * 						   the parameter string data.<br/>
	 * 						   If this value is null or empty, this parameter is ignored and not used in the query.
	 * @param recStatus - If non-empty, this is used to query entries whose 'rec_status' column matches
	 * 						   the parameter record status.<br/>
	 * 						   If this value is null or empty, this parameter is ignored and not used in the query.
	 * @return A list of unique integer ids (referenced by column 'item_id') where each entry represents an item in the database
	 * 		that matched the query.
	 */
	public List<Integer> getUserData(String userId, FavoriteType favType, Integer valueBasedId, String stringData,
								   String recStatus)
	{
		// Sanity checks
        if(TextUtils.isEmpty(userId))
        { userId = AuthManager.Instance.getUserId(); }
        // Checked again after falling back to the current user; null here, as opposed to an empty
        // list, tells callers the query could not run.
        if(TextUtils.isEmpty(userId))
        {
        	Logger.e(mLogTag, "Error: user id is empty. Cannot retrieve user data from DB.");
        	return null;
        }

        // Query data
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
        // item_id is the only column read below; _id is also requested.
        String[] columns = new String[] { "_id", "item_id" };

        StringBuilder whereBuilder = new StringBuilder();
        // user_id and item_type are always bound as the first two arguments; the optional filters
        // below add placeholders after them.
        whereBuilder.append(String.format("%s=? AND %s=?", "user_id", "item_type"));
        // valueBasedId is written into the selection as an integer literal, so it adds no
        // argument.
        if(valueBasedId != null)
        { whereBuilder.append(String.format(" AND %s=%d", "item_data_int", valueBasedId)); }
		if(!TextUtils.isEmpty(stringData))
		{ whereBuilder.append(String.format(" AND %s=?", "item_data_str")); }
		if(!TextUtils.isEmpty(recStatus))
		{ whereBuilder.append(String.format(" AND %s=?", "rec_status")); }

		// Counts the placeholders so the argument array matches them in order. With stringData "x"
		// and recStatus "ready" there are 4 arguments: user id, type, "x", "ready". With only
		// recStatus there are 3, and recStatus sits at index 2.
		final int numArgs = 2 + (!TextUtils.isEmpty(stringData) ? 1 : 0) + (!TextUtils.isEmpty(recStatus) ? 1 : 0);
		String[] queryParams = new String[numArgs];
		queryParams[0] = userId;
		// The favorite type value is bound as a string; the provider compares it with the
		// item_type column.
		queryParams[1] = String.valueOf( favType.getValue() );
		if(!TextUtils.isEmpty(stringData))
		{ queryParams[2] = stringData; }
		if(!TextUtils.isEmpty(recStatus))
		{ queryParams[queryParams.length - 1] = recStatus; }

        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        // A null cursor is possible and is handled below by returning null.
        Cursor cursor = resolver.query(uri, columns, whereBuilder.toString(), queryParams, null);
		
        /* we need to process cursor values and return it back */
        ArrayList<Integer> ids = null;
        try
        {
            if(cursor != null)
            {
				// A query that succeeds with no rows returns an empty, non-null list, as the
				// method's Javadoc promises.
				if(cursor.getCount() == 0)
				{
					ids = new ArrayList<>();
                    Logger.d(mLogTag, String.format("No user data found for user id %s.", userId));
                    return ids;
				}
                else
                {
                    Logger.d(mLogTag, String.format("%d user data found for user id %s.", cursor.getCount(), userId));
                    // If the cursor cannot move to its first row, ids stays null and null is
                    // returned even though the count was positive.
                    if(cursor.moveToFirst())
                    {
						ids = new ArrayList<>();
						// Obtain item ids
                    	do
                    	{
							final int id = cursor.getInt(cursor.getColumnIndex("item_id"));

							// Duplicate item_ids, for example rows that differ only in
							// item_data_int, are collapsed. First-seen order is kept, and contains
							// is a linear scan, so the cost grows with the square of the row
							// count.
							if(!ids.contains(id))
							{ ids.add(id); }
						}
						while(cursor.moveToNext());
                    }
                    else
                    { Logger.e(mLogTag, "Cannot retrieve user data. Error moving DB cursor."); }
                }
                // Returning inside try still runs the finally block, so the cursor is closed on
                // every path.
                return ids;
            }
            else
            { Logger.e(mLogTag, String.format("Error: retrieved user feed data cursor is null for user id %s.", userId)); }
        }
        catch(Exception e)
        {
            // Any exception while reading rows discards partial results, so callers see null
            // rather than a truncated list.
            ids = null;
            Logger.logException(mLogTag, e);
        }
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		// Reached only when the cursor was null or an exception was caught; ids is null on both
		// paths.
		return ids;
	}
	
	/**
	 * Makes the local rows of one type match newFavorites: ids only in oldFavorites are deleted
	 * and ids only in newFavorites are inserted. It works only in login state 1. It returns true
	 * once the provider calls are made, whatever row counts they report, and provider exceptions
	 * propagate to the caller.
	 */
	public boolean updateUserData(FavoriteType type, List<Integer> oldFavorites, List<Integer> newFavorites)
	{
		boolean success = false;
		
		String userId = null;
		final AuthManager am = AuthManager.Instance;
		if(am.getLoginState() == 1)
		{
			userId = am.getUserId();
		}

		if (TextUtils.isEmpty(userId))
		{
			Logger.e(mLogTag, "Error - cannot update user my shows as user id is invalid");
		}
		else
		{
			StringBuilder deletionQuery = new StringBuilder();
            // Used as a set of ids present in both lists; the values are never read.
            HashMap<Integer, Integer> newFavoritesIndicesMap = new HashMap<>();

            // compare previous and new favorites to find old favorites that are no longer favorites and create a list of ids to be deleted
            if(oldFavorites != null && oldFavorites.size() > 0)
            {
            	StringBuilder usersCSV = new StringBuilder();
            	// obtain unique identifiers
				for(Integer old : oldFavorites)
				{
					// For old [1,2,3] and new [2,3,4]: 2 and 3 go into the keep map, and 1 goes
					// into the delete CSV as "1,".
					if(newFavorites != null && newFavorites.contains(old))
					{
						// favorite item still exists
						newFavoritesIndicesMap.put(old, 0);
					}
					else
					{
						// favorite has been deleted, add it to our delete list
						usersCSV.append(old + ",");
					}
				}
				// Finally, build the delete query
				if(usersCSV.length() > 0)
				{
					// Removes the trailing comma, so "1,5," becomes "1,5" before it goes into the
					// IN list.
					usersCSV.deleteCharAt(usersCSV.length() - 1);
		            // Produces, for example, "(item_id IN (1) AND item_type=T)". The selection
		            // filters by item_id and item_type only, not by user_id, and passes no
		            // arguments.
		            deletionQuery.append(String.format("(%s IN (%s) AND %s=%d)",
                			"item_id", usersCSV.toString(), "item_type", type.getValue()));
				}
            }
            
            // compare previous and new favorites to find new favorites that need to be saved
            List<ContentValues> rows = new ArrayList<>();
            if(newFavorites != null && newFavorites.size() > 0)
            {
            	for(Integer item : newFavorites)
                {
            		// Null entries are skipped. The keep map is not updated here, so an id
            		// repeated in newFavorites but absent from oldFavorites yields one row per
            		// repetition.
            		if(item != null && !newFavoritesIndicesMap.containsKey(item))
            		{
            			ContentValues values = new ContentValues();
                        values.put("user_id", userId);
                        values.put("item_id", item);
                        values.put("item_type", type.getValue());
                        // New rows are written with the ready record status, the same value
                        // addToMyShows uses.
                        values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
                        rows.add(values);
            		}
                }
            }
			// save to DB
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			if (rows != null && rows.size() > 0)
			{
                ContentValues[] valuesArr = new ContentValues[rows.size()];
                rows.toArray(valuesArr);
                // bulkInsert returns the number of rows the provider reports as inserted; the
                // result is only logged.
                int affectedRows = resolver.bulkInsert(uri, valuesArr);
                Logger.d(mLogTag, String.format("Added %d [Attempted:%d] new items favorite items.",
                		affectedRows, valuesArr.length));
			}
            if(deletionQuery.length() > 0)
            {
            	// Deletion runs after insertion; the selection carries literal ids, so no
            	// selection arguments are needed.
            	int deleted = resolver.delete(uri, deletionQuery.toString(), null);
                Logger.d(mLogTag, String.format("Deleted %d discarded favorite items.", deleted));
            }
			success = true;
		}
		return success;
	}
	
	// load the stored modified and sync times, then synchronize with the server in the background
	public void refreshUserFavorites()
	{
		// With no per-user file (not login state 1 or no user id), the in-memory timestamps keep
		// their current values, which are 0 after clearUser.
		final String prefFile = getUserPreferencesFile();
		if (!TextUtils.isEmpty(prefFile))
		{
			mLastUpdated = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_UPDATE_TIME, 0L);
			mLastSync = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_SYNC_TIME, 0L);
		}
		
		// The local modified time handed to the sync is the stored preference value, not a date
		// read from the favorite rows.
		syncIfNeeded(mLastUpdated);
	}
	
	/**
	 * Returns null when the response is null, when it fails with an error other than 31, when its
	 * value is empty or not valid JSON, or when an AppException other than 703 is thrown. Errors
	 * 31 and 703 return an empty UserFavorites, which callers treat as a user with no favorites.
	 */
	public UserFavorites getUserFavoritesFromServer()
	{
		UserFavorites userFavorites = null;
		
		try
	    {
			final PropertyBagResponse response = UserService.Instance.getUserFavorites();
			if(response != null)
	    	{
				if(response.isSuccess)
	    		{
					final String value = response.getValue();
					if(!TextUtils.isEmpty(value))
					{
						// replace escaped quotes in the returned value before parsing
                        final String cleanData = value.replace("\\\"", "\"");

                        try
                        {
                            // parse json
                            Gson gson = new Gson();
                            // Gson maps the JSON onto UserFavorites fields by name; malformed text
                            // throws JsonSyntaxException and leaves userFavorites null.
                            userFavorites = gson.fromJson(cleanData, UserFavorites.class);
                            // The user id always comes from the response, whatever the JSON body
                            // contained.
                            userFavorites.setUserId(String.valueOf(response.getUserId()));
                        }
                        catch(JsonSyntaxException jse)
                        { Logger.logException(mLogTag, jse); }
					}
				}
				else if(response.errorCode == 31)
		    	{
                    // favorite properties do not yet exist for user
                    userFavorites = new UserFavorites();
                }
			}
	    }
	    catch(AppException ae)
	    {
			Logger.logException(mLogTag, ae);
			
	    	ErrorInfo ei = ae.getError();
	    	if(ei != null)
	    	{
                switch(ei.getError())
                { case 703: userFavorites = new UserFavorites(); /* treated as the user having no favorites */ }
	    	}
	    }
		
		return userFavorites;
	}
				
	/**
	 * Reads every local row of the current user, groups the rows into one FavoriteList per
	 * item_type, and tracks the newest rec_updated_date overall and per list. It returns null for
	 * an empty user id, a null cursor or a read exception, and an empty UserFavorites when the
	 * user has no rows.
	 */
	public UserFavorites getUserFavorites()
	{
		UserFavorites favorites = null;

		// Sanity checks
		String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId))
        {
        	Logger.e(mLogTag, "Error: user id is empty. Cannot retrieve favorites information.");
        	return null;
        }

        // Query data
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
        // rec_updated_date supplies the modified times; item_type decides which list each row
        // joins.
        String[] columns = new String[] { "_id", "item_id",
        		"rec_updated_date", "item_type" };
		
		String query = String.format("%s=?", "user_id");
		String[] queryParams = new String[] { userId };
        // Rows are sorted by type, but the lists are later taken out of a HashMap, so the order of
        // the lists in the result is not the sort order.
        String sort = "item_type";
        
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(uri, columns, query, queryParams, sort);
		
        /* we need to process cursor values and return it back */
        try
        {
            if(cursor != null)
            {
				if(cursor.getCount() == 0)
				{
					favorites = new UserFavorites();
                    Logger.d(mLogTag, String.format("No favorites found for user id %s.", userId));
                    return favorites;
				}
                else
                {
                    Logger.d(mLogTag, String.format("%d favorites found for user id %s.", cursor.getCount(), userId));
                    
                    Map<Integer, FavoriteList> favorList = new HashMap<>();
                    if(cursor.moveToFirst())
                    {
                    	favorites = new UserFavorites();
                    	// Obtain favorite items grouped by type
                    	do
                    	{
                    		// Stays 0 when the date cannot be parsed, so such an item is kept with
                    		// time 0 and does not move either last-modified value.
                    		long dt = 0;
                    		String date = cursor.getString(cursor.getColumnIndex("rec_updated_date"));
                    		final int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
                    		int type = cursor.getInt(cursor.getColumnIndex("item_type"));
                    		try
                    		{
								// Parses the stored SQLite date text; the result's millisecond
								// value is compared with the running maximum below.
								final Date d = DateTimeHelper.getSqlLiteDate(date);
								dt = d.getTime();
								// update last modified favorites time
								if(dt > favorites.getLastModified())
								{ favorites.setLastModified(dt); }
                    		}
                    		catch(ParseException pe)
                    		{
                    			// do nothing. Cannot parse date.
                    		}

							FavoriteItem item = new FavoriteItem(String.valueOf(itemId), dt);
							// The map is keyed by the raw item_type integer; FavoriteType.fromInt
							// converts it only when a new list is created.
							FavoriteList fav = favorList.get(type);
							if(fav == null)
							{
								fav = new FavoriteList(FavoriteType.fromInt(type));
								favorList.put(type, fav);
							}
							fav.addFavoriteItem(item);

							// Each list's updated time ends as the newest date among its own
							// items.
							if(dt > fav.getListUpdatedTime())
							{ fav.setListUpdatedTime(dt); }
                    	}
                    	while(cursor.moveToNext());
                    	
                    	// Lists are added in HashMap key order, which is unspecified.
                    	if(!favorList.isEmpty())
                    	{
                    		for(Integer key : favorList.keySet())
                        	{ favorites.addFavorites(favorList.get(key)); }
                    	}
                    	
                    	// Always non-null at this point; the user id is the current user's, not
                    	// one read from the rows.
                    	if(favorites != null)
                    	{ favorites.setUserId(userId); }
                    }
                    else
                    { Logger.e(mLogTag, "Cannot retrieve user favorites. Error moving DB cursor."); }
                }
            }
            else
            { Logger.e(mLogTag, String.format("Error: retrieved favorites cursor is null for user id %s.", userId)); }
        }
        catch(Exception e)
        {
            // A failure partway discards the partly built object, so callers see null.
            favorites = null;
            Logger.logException(mLogTag, e);
        }
		finally
		{
			if(cursor != null) { cursor.close(); }
		}
        
		return favorites;
	}
	
	/**
	 * Inserts one My Shows row for the current user and returns true only when bulkInsert reports
	 * exactly 1 row. Analytics and the server push that follow run on both success and failure.
	 */
	public boolean addToMyShows(int showId)
	{
		boolean success = false;

		final String userId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(userId))
        {
			Logger.e(mLogTag, "Error: user id is empty. Cannot save to My Shows");
        }
		else
        {
        	// add to local database
        	ContentValues values = new ContentValues();
            // Columns match those written by updateUserData, so rows added here and rows synced
            // from the server look the same.
            values.put("user_id", userId);
            values.put("item_id", showId);
            values.put("item_type", FavoriteType.MyShows.getValue());
            values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            
            // save value to DB
            if( resolver.bulkInsert(uri, new ContentValues[] { values }) == 1 )
            {
            	success = true;
            	// Timestamp is used only for the log line.
            	final long t = System.currentTimeMillis();
                Logger.d(mLogTag, String.format("Added item %d to My Shows at %s [%d]", showId, DateTimeHelper.getLocalTimestamp(t), t));
            }
            else
            { Logger.e(mLogTag, String.format("Error: cannot add My Shows item[%d] to DB", showId)); }

			// Config flag 1010 enables analytics; the event records the show id and the outcome as
			// "success" or "fail".
			if (Config.Instance.getConfigBoolVal(1010)) {
				Map<AnalyticsEventProperty, String> mapValues = new HashMap<>();
				mapValues.put(AnalyticsEventProperty.feedid, String.valueOf(showId));
				mapValues.put(AnalyticsEventProperty.result, success ? "success" : "fail");
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_MY_SHOWS, mapValues);
			}

			// Sends the whole local My Shows list in the background, not just this id, so the
			// server copy mirrors the local table once the push completes.
			if(AuthManager.Instance.getLoginState() == 1 && Config.Instance.getConfigBoolVal(1017)) {
				this.saveUserMyShowsToServer(); // user is logged in so we can save it to the server
			}
        }
		return success;
	}
	
	/**
	 * Deletes the current user's My Shows row for showId and returns true when at least one row
	 * was deleted; duplicate rows for the id are all removed. Analytics and the server push follow
	 * as in addToMyShows.
	 */
	public boolean removeFromMyShows(int showId)
	{
		boolean success = false;

		final String userId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(userId))
        {
			Logger.e(mLogTag, "Error: user id is empty. Cannot remove from My Shows");
        }
		else
        {
        	Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
    		// All three values are bound as arguments here, whereas userFavoriteExists writes type
    		// and id as integer literals.
    		String query = String.format("%s=? AND %s=? AND %s=?", "user_id",
                    "item_id", "item_type");
            String[] queryParams = new String[]{ userId, String.valueOf(showId), String.valueOf(FavoriteType.MyShows.getValue()) };

            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            
            // remove value from DB
            if( resolver.delete(uri, query, queryParams) > 0 )
            {
            	success = true;
            	final long t = System.currentTimeMillis();
				Logger.d(mLogTag, String.format("Removed item %d from My Shows at %s [%d]", showId, DateTimeHelper.getLocalTimestamp(t), t));
			}
            else
            { Logger.e(mLogTag, String.format("Error: cannot remove from My Shows item[%d] from DB", showId)); }

			if (Config.Instance.getConfigBoolVal(1010)) {
				Map<AnalyticsEventProperty, String> mapValues = new HashMap<>();
				mapValues.put(AnalyticsEventProperty.feedid, String.valueOf(showId));
				mapValues.put(AnalyticsEventProperty.result, success ? "success" : "fail");
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_REMOVE_FROM_MY_SHOWS, mapValues);
			}
        	
        	if(AuthManager.Instance.getLoginState() == 1 && Config.Instance.getConfigBoolVal(1017)) {
				this.saveUserMyShowsToServer(); // user is logged in so we can save it to the server
			}
        }
		return success;
	}
	
	/**
	 * Returns false when there is no current user id, since the selection is then empty and no
	 * query runs.
	 */
	public boolean isAddedToMyShows(int showId)
	{
		boolean success = false;
		Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
		ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		String[] columns = new String[] { "_id" };
		// The selection contains exactly one placeholder, for the user id, which is bound in the
		// query below.
		String query = this.getMyShowsItemQuery(showId);
		
		if(TextUtils.isEmpty(query))
        {
			Logger.e(mLogTag, "Error generating user query for determining show status");
        }
		else
        {
        	// The user id is read again here; the selection builder read it once before.
        	Cursor cursor = resolver.query(uri, columns, query, new String[] { AuthManager.Instance.getUserId() }, null);
        	try
            {
				// Any row counts, so duplicate rows for the show still report true.
				success = cursor.getCount() > 0;
            }
        	catch(Exception e)
        	{
        		Logger.logException(mLogTag, e);
        	}
            finally
		    {
		    	if(cursor != null)
		    	{
		    		cursor.close();
		    	}
		    }
        }
		return success;
	}
	
	// related to groups
	public boolean manipulateMyGroups(int groupId, int date, boolean added)
	{
		// The date argument is stored as item_data_int, not in the date columns, and updateServer
		// is false, so group changes stay local. added chooses between inserting a row and
		// deleting it.
		return added? this.addUserFavorite(FavoriteType.MyGroups, groupId, date, null, null, null,
            DatabaseManager.DB_REC_STATUS.ready.toString(), false) : this.removeUserFavorite(FavoriteType.MyGroups, groupId, false);
	}
	
	public boolean updateMyGroupsData(int groupId, int date)
	{
		// Rewrites the data columns of the matching group row and stamps a new rec_updated_date;
		// item_id, type and user stay unchanged.
		return this.updateUserFavorite(FavoriteType.MyGroups, groupId, date, null, null, null,
            DatabaseManager.DB_REC_STATUS.ready.toString(), false);
	}

    /**
     * includeIds chooses between deleting the listed ids (IN) and deleting every other id of the
     * type (NOT IN). With queryMatchingOnly false there is no user_id filter, so rows of every
     * user match. It returns false when the user id is needed but empty, or when an exception
     * occurs.
     */
    public boolean deleteAllFavorites(FavoriteType type, Integer[] ids, boolean includeIds, boolean queryMatchingOnly)
    {
        boolean success = true;
		try
		{
			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
			ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

			String[] whereArgs = null;

			StringBuilder whereQuery = new StringBuilder();
			// ids go into the SQL text through StringHelper.getCSV, and the type value is written
			// as an integer literal.
			whereQuery.append(String.format("%s %s (%s) AND %s=%d", "item_id", (includeIds ? "IN" : "NOT IN"),
					StringHelper.getCSV(ids), "item_type", type.getValue()));
			if(queryMatchingOnly)
			{
				String userId = AuthManager.Instance.getUserId();
				if (TextUtils.isEmpty(userId))
				{
					success = false;
					Logger.e(mLogTag, "Error: user id is empty. Cannot delete all favorites.");
				}
				else
				{
					whereQuery.append(String.format(" AND %s=?", "user_id"));
					// The user id is the only bound argument, matching the single placeholder
					// added just above.
					whereArgs = new String[] { userId };
				}
			}

			if(success)
			{
				int deleted = resolver.delete(uri, whereQuery.toString(), whereArgs);
				Logger.d(mLogTag, String.format("Deleted %d favorite items.", deleted));
			}
		}
		catch (Exception e)
		{
			success = false;
			// The exception is caught here, and the method returns false.
			Logger.e(mLogTag);
		}
		return success;
    }
	
	// logic to transfer the current logged in user's data from another account
	public boolean transferUsersData(String previousUserId)
	{
		// previousUserId must be non-null, because isEmpty is called on it directly.
		boolean success = false;

		String currUserId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(currUserId) || previousUserId.isEmpty())
		{
			success = false;
			Logger.e(mLogTag, "Error: user id is empty. Cannot transfer that user's data.");
		}
		else if(currUserId.equalsIgnoreCase(previousUserId))
		{
			success = false;
			Logger.d(mLogTag, "Error: The source and destination user of the requested transfer is the same.");
		}
		else
		{
			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
			ContentValues updatedVals= new ContentValues ();
			updatedVals.put ("user_id", currUserId);
			
			ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			
			try
			{
				// Re-keys every row of the previous user to the current user in one update.
				// Success does not depend on how many rows changed, so a user with no rows also
				// gets true.
				resolver.update(uri, updatedVals, "user_id" + " = ?", new String[] {previousUserId});
				success = true;
				Logger.d(mLogTag, String.format("Transferred user data from user:%s to user:%s.", previousUserId, currUserId));
			}
			catch (Exception e)
			{
				Logger.logException(mLogTag, e);
			}
		}

		return success;
	}
	
	// private functions ---------------------------------------------
	
	// builds the selection for a my shows item of the current user; the user id is passed as the only selection argument
	private String getMyShowsItemQuery(int showId)
	{
		// Stays null when there is no user id; isAddedToMyShows checks for that before querying.
		String selection = null;
		final String userId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(userId))
        {
			// do nothing
        }
		else
        {
        	// With MyShows value V and showId 12 this produces "item_type=V AND user_id=? AND
        	// item_id=12".
        	selection = String.format("%s=%d AND %s=? AND %s=%d", "item_type", FavoriteType.MyShows.getValue(),
        			"user_id", "item_id", showId );
        }
		return selection;
	}
	
	/**
	 * A general single-row insert for any favorite type, with optional data and date columns; null
	 * arguments are stored as SQL NULL through ContentValues. It returns true only when bulkInsert
	 * reports 1 row.
	 */
	private boolean addUserFavorite(FavoriteType favoriteType, int favoriteItemId, Integer getValueBasedDataForCompare, String stringData,
		String dateValue, Long longDateValue, String status, boolean updateServer)
	{
		boolean success = false;

		final String userId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(userId))
        {
			Logger.e(mLogTag, "Error: user id is empty. Cannot save to the user info in the DB");
        }
		else
        {
        	// add to local database
        	ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("item_id", favoriteItemId);
            values.put("item_type", favoriteType.getValue());
			// item_data_int is the column getUserData filters on through its valueBasedId
			// argument.
			values.put("item_data_int", getValueBasedDataForCompare);
			values.put("item_data_str", stringData);
			values.put("item_date", dateValue);
			values.put("item_date_ms", longDateValue);
            values.put("rec_status", status);

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            
            // save value to DB
            if( resolver.bulkInsert(uri, new ContentValues[] { values }) == 1 )
            {
            	success = true;
            	final long t = System.currentTimeMillis();
                // Timestamp is used only for the log line.
                Logger.d(mLogTag, String.format("Added [%s] item [ID:%d to the DB user data at %s [%d]", favoriteType, favoriteItemId, DateTimeHelper.getLocalTimestamp(t), t));
            }
            else
            { Logger.e(mLogTag, String.format("Error: cannot add [%s] item [ID:%d to the DB user data", favoriteType, favoriteItemId)); }

			if (Config.Instance.getConfigBoolVal(1010)) {
				Map<AnalyticsEventProperty, String> mapValues = new HashMap<>();
				mapValues.put(AnalyticsEventProperty.feedid, String.valueOf(favoriteItemId));
				mapValues.put(AnalyticsEventProperty.result, success ? "success" : "fail");
				// Maps MyShows and MyGroups to their add events; other types map to null.
				final AnalyticsEvent event = this.getAnalyticsEventForFavoriteItem(favoriteType, true);
				AnalyticsManager.Instance.recordEvent(event, mapValues);
			}
        	
        	if(AuthManager.Instance.getLoginState() == 1 && updateServer && Config.Instance.getConfigBoolVal(1017)) {
			}
        }
		return success;
	}
	
	/**
	 * Updates the data columns and stamps rec_updated_date, matching one item or, with
	 * USER_FAVORITES_SELECT_ALL, every item of the type. It returns true once the update call
	 * returns, even when no rows matched, and false on an empty user id or an exception.
	 */
	private boolean updateUserFavorite(FavoriteType favoriteType, int favoriteItemId, Integer getValueBasedDataForCompare, String stringData,
                 String dateValue, Long longDateValue, String status, boolean updateServer)
	{
		boolean success = false;
		try
		{
			final String userId = AuthManager.Instance.getUserId();
			if(TextUtils.isEmpty(userId))
			{
				success = false;
				Logger.e(mLogTag, "Error: user id is empty. Cannot update user favorite in the DB");
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("item_data_int", getValueBasedDataForCompare);
				values.put("item_data_str", stringData);
				values.put("item_date", dateValue);
				values.put("item_date_ms", longDateValue);
				values.put("rec_status", status);
				// Stamping the modified date moves the rows' updated time, which getUserFavorites
				// reads into lastModified.
				values.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());

				Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
				ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

				String selection;
				// For favoriteItemId -99999 and type T the selection is "user_id = ? AND item_type
				// = T"; any other id adds "item_id = <id>".
				if (favoriteItemId == UserManager.USER_FAVORITES_SELECT_ALL)
				{
					selection = String.format("%s = ? AND %s = %d", "user_id",
							"item_type", favoriteType.getValue());
				}
				else
				{
					selection = String.format("%s = ? AND %s = %d AND %s = %d",
							"user_id", "item_id", favoriteItemId,
							"item_type", favoriteType.getValue());
				}

				// Only the user id is bound; type and item id are literals in the selection.
				resolver.update(uri, values, selection, new String[]{ userId });
				Logger.d(mLogTag, String.format("Updated favorite type[%s] item[%d] in the database.", favoriteType.toString(), favoriteItemId));

				if (AuthManager.Instance.getLoginState() == 1 && updateServer && Config.Instance.getConfigBoolVal(1017)) {
				}
				success = true;
			}
		}
		catch (Exception e)
		{ Logger.logException(mLogTag, e); }
		
		return success;
	}
	
	/**
	 * Deletes the current user's rows matching the type and id, all bound as arguments, and
	 * returns true when at least one row was removed. Analytics follows as in addUserFavorite.
	 */
	private boolean removeUserFavorite(FavoriteType favoriteType, int favoriteItemId, boolean updateServer)
	{
		boolean success = false;
		
		final String userId = AuthManager.Instance.getUserId();
		if(TextUtils.isEmpty(userId))
        {
			Logger.e(mLogTag, "Error: user id is empty. Cannot remove from DB user data.");
        }
		else
        {
        	Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
    		String query = String.format("%s=? AND %s=? AND %s=?", "user_id",
                    "item_id", "item_type");
            String[] queryParams = new String[]{ userId, String.valueOf(favoriteItemId), String.valueOf(favoriteType.getValue()) };

            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            
            // remove value from DB
            if( resolver.delete(uri, query, queryParams) > 0 )
            {
            	success = true;
            	final long t = System.currentTimeMillis();
            	Logger.d(mLogTag, String.format("Removed [%s] item [ID:%d from the DB user data at %s [%d]", favoriteType, favoriteItemId, DateTimeHelper.getLocalTimestamp(t), t));
			}
            else
            { Logger.e(mLogTag, String.format("Error: cannot remove [%s] item [ID:%d from the DB user data", favoriteType, favoriteItemId)); }

			if (Config.Instance.getConfigBoolVal(1010)) {
				Map<AnalyticsEventProperty, String> mapValues = new HashMap<>();
				mapValues.put(AnalyticsEventProperty.feedid, String.valueOf(favoriteItemId));
				mapValues.put(AnalyticsEventProperty.result, success ? "success" : "fail");
				// false picks the remove event for the type.
				final AnalyticsEvent event = this.getAnalyticsEventForFavoriteItem(favoriteType, false);
				AnalyticsManager.Instance.recordEvent(event, mapValues);
			}
        	
        	if(AuthManager.Instance.getLoginState() == 1 && updateServer
					&& Config.Instance.getConfigBoolVal(1017)) {
			}
        }
		return success;
	}
	
	/**
	 * These accessors are synchronized because the sync threads read and write the fields while
	 * other threads may call in.
	 */
	private synchronized boolean getSyncError() { return mSyncError; }
	
	private synchronized void setSyncError(boolean error) { mSyncError = error; }
	
	private synchronized long getLastSyncTime()
	{
		return mLastSync;
	}
	
	/**
	 * Updates memory always, but persists only when a per-user preference file exists, that is, in
	 * login state 1 with a user id.
	 */
	private synchronized void setLastSyncTime(long timestamp)
	{
		mLastSync = timestamp;
		final String prefFile = getUserPreferencesFile();
		if(!TextUtils.isEmpty(prefFile))
		{ PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_SYNC_TIME, timestamp); }
	}
	
	private synchronized long getModifiedTime()
	{ return mLastUpdated; }
	
	/**
	 * Same persistence rule as setLastSyncTime, under the PREF_UPDATE_TIME key.
	 */
	private synchronized void setModifiedTime(long timestamp)
	{
		mLastUpdated = timestamp;
		final String prefFile = getUserPreferencesFile();
		if(!TextUtils.isEmpty(prefFile))
		{ PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_UPDATE_TIME, timestamp); }
	}
	
	/**
	 * On a new thread, reads all local favorites and hands them to syncWithServer whenever they
	 * can be read; no interval check is made first. The passed timestamp becomes both the stored
	 * modified time and the local favorites' lastModified, replacing the value getUserFavorites
	 * derived from row dates.
	 */
	private void syncIfNeeded(final long lastModifiedTime)
	{
		// sync stored user favorites in the background
		new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
            		broadcastEvent(USER_FAVORITES_REFRESHING); // inform listeners we're refreshing favorites

            		// Null means no user id, a null cursor or a read error; the sync is then
            		// skipped but REFRESHED is still sent.
            		UserFavorites localFavorites = getUserFavorites();
            		if(localFavorites == null)
                    {
                        Logger.d(mLogTag, "Error obtaining user favorites from the database.");
                    }
            		else
            		{
                        // Read only for the debug line below.
                        long lastSync = getLastSyncTime();

                        setModifiedTime(lastModifiedTime);
                        // This overrides the newest row date that getUserFavorites computed, so
                        // the comparison in syncWithServer uses the stored preference timestamp.
                        localFavorites.setLastModified(lastModifiedTime);

                        // Debugging
						Logger.d(String.format("A sync is required. Timestamp:%d, lastSync:%d, time since last sync:%d, Sync Interval:%d", lastModifiedTime, lastSync, (lastModifiedTime - lastSync), SYNC_INTERVAL));

                        // Perform actual sync
                        syncWithServer(localFavorites);
            		}
            	}
            	catch(Exception e)
                {
                	Logger.e(mLogTag, "Exception while attempting to run sync.");
                	Logger.logException(mLogTag, e);
                }

	            // Sent after both the success and exception paths, closing the REFRESHING sent at
	            // the start.
	            broadcastEvent(USER_FAVORITES_REFRESHED); // inform listeners we're done refreshing favorites
            }
        }, "UserManagerSync").start();
	}
	
	private void syncMyShowsWithServer(List<Integer> oldMyShows)
	{
		boolean updatingIntentBroadcast = false;
		boolean syncSuccessful = false;
	    try
	    {
	    	// A null result, meaning the server could not be read, is only logged here.
	    	List<Integer> newMyShows = getUserMyShowsFromServer();
	        if(newMyShows == null)
	        { Logger.d(mLogTag, "Error obtaining user my shows from the server."); }

            setSyncError(syncSuccessful);
	    }
	    catch(Exception e)
	    {
	    	Logger.e(mLogTag, "Exception while syncing user favorites with the server.");
	    	Logger.logException(mLogTag, e);
	    	if (updatingIntentBroadcast) { this.broadcastEvent(USER_FAVORITES_UPDATED); }
	    }
	}

	/**
	 * Reads the local My Shows ids on a new thread and sends the whole list to the server. When
	 * the local read returns null (no user id, null cursor or error) nothing is sent.
	 */
	private void saveUserMyShowsToServer()
	{
		new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	List<Integer> myShows = getUserDataByType(FavoriteType.MyShows);

            	if (myShows == null)
            	{
            		Logger.e(mLogTag, "Error: my shows object is null.");
            	}
            	else
            	{
            		try
				    {
						// AppException from the service is caught and logged below, so this thread
						// does not end with that exception.
						ServiceResponse response = UserService.Instance.setUserMyShows(myShows);
				    	if(response!= null)
				    	{ boolean isSuccess = response.isSuccess; }
				    }
				    catch(AppException ae)
				    { Logger.logException(mLogTag, ae); }
            	}
            }
        }, "UserManagerSync").start();
	}
	
	/**
	 * Compares the local and server last-modified times. Equal means nothing to do; a newer server
	 * pulls its favorites into the table; a newer local copy pushes to the server. After a
	 * successful pull or push both stored timestamps are set to the winning side's time.
	 */
	private void syncWithServer(UserFavorites localFavorites)
	{
		boolean updatingIntentBroadcast = false;
		boolean syncSuccessful = false;
	    try
	    {
	    	// Null means the server could not be read, and the sync ends with a false success
	    	// flag.
	    	UserFavorites serverFavorites = getUserFavoritesFromServer();
	        if(serverFavorites == null)
	        { Logger.d(mLogTag, "Error obtaining user favorites from the server."); }
	    	else
		    {
		    	final long localUpdatedTimestamp = localFavorites.getLastModified();
            	final long serverUpdatedTimestamp = serverFavorites.getLastModified();
            	
                Logger.d(mLogTag, String.format("Attempting to sync user favorites. Local timestamp:%s [%d], Server timestamp:%s [%d]", DateTimeHelper.getLocalTimestamp(localUpdatedTimestamp), localUpdatedTimestamp, DateTimeHelper.getLocalTimestamp(serverUpdatedTimestamp), serverUpdatedTimestamp));
		    	// For local 1000 and server 1000 nothing is written; for local 1000 and server
		    	// 2000 the pull branch runs; for local 3000 and server 2000 the push branch runs.
		    	if(serverUpdatedTimestamp == localUpdatedTimestamp)
		        {
		            Logger.d(mLogTag, "User favorites already synchronized with server.");
		            syncSuccessful = true;
		        }
		        else if(serverUpdatedTimestamp > localUpdatedTimestamp)
		        {
		            Logger.d(mLogTag, "Updating the user favorites with data obtained from the server...");
		            
				    this.broadcastEvent(USER_FAVORITES_UPDATING); // inform listeners we're updating the favorites
				    // Set before updating so an exception thrown inside updateUserFavorites still
				    // leads the catch block to send UPDATED.
				    updatingIntentBroadcast = true;
                    syncSuccessful = updateUserFavorites(localFavorites, serverFavorites);
		            this.broadcastEvent(USER_FAVORITES_UPDATED); // inform listeners we're done
		            // Cleared once UPDATED has gone out, so the catch block does not send it a
		            // second time.
		            updatingIntentBroadcast = false;
		            
		            if(syncSuccessful)
		            {
		            	Logger.d(mLogTag, "Successfully updated the database with the user's favorites from the server.");
		                // After a pull, storing the server time makes the next comparison equal,
		                // unless the rows change again.
		                setModifiedTime(serverUpdatedTimestamp);
		                setLastSyncTime(serverUpdatedTimestamp);
		            }
		            else
		            { Logger.e(mLogTag, "Error updating the database with the user's favorites from the server."); }
		        }
		        else
		        {
		            Logger.d(mLogTag, "Updating the user favorites on the server...");
		            syncSuccessful = this.saveUserFavoritesToServer(localFavorites);
		            if(syncSuccessful)
		            {
		            	Logger.d(mLogTag, "Successfully updated user's favorites on the server.");
		                // After a push the local time is kept, and the next comparison is equal
		                // once the server reports the same time.
		                setModifiedTime(localUpdatedTimestamp);
		                setLastSyncTime(localUpdatedTimestamp);
		            }
		            else
		            { Logger.e(mLogTag, "Error updating the user's favorites on the server."); }
		        }
		    }
            // Skipped when an exception is thrown, so mSyncError then keeps its previous value.
            setSyncError(syncSuccessful);
	    }
	    catch(Exception e)
	    {
	    	Logger.e(mLogTag, "Exception while syncing user favorites with the server.");
	    	Logger.logException(mLogTag, e);
	    	if (updatingIntentBroadcast) { this.broadcastEvent(USER_FAVORITES_UPDATED); }
	    }
	}

	/**
	 * Diffs two UserFavorites across all types. Items are keyed as "type:itemId", so the same id
	 * under another type counts as a different item. The user id comes from oldFavorites first,
	 * then newFavorites. Returns true once the provider calls are made, and false only when
	 * neither side has a user id.
	 */
	private boolean updateUserFavorites(UserFavorites oldFavorites, UserFavorites newFavorites)
	{
		boolean success = false;
		String userId = (oldFavorites == null ? null : oldFavorites.getUserId());
		if(TextUtils.isEmpty(userId))
        { userId = (newFavorites == null ? null : newFavorites.getUserId()); }
		if (TextUtils.isEmpty(userId))
		{
			Logger.e(mLogTag, "Error - cannot update user favorites as user id is invalid");
		}
		else
		{
			FavoriteList[] oldExistingFavorites = (oldFavorites == null ? null : oldFavorites.getFavorites());
			StringBuilder deletionQuery = new StringBuilder();
            // Used as a set of "type:itemId" keys kept on both sides; the values are never read.
            HashMap<String, Integer> newFavoritesIndicesMap = new HashMap<>();

            // compare previous and new favorites to find old favorites that are no longer favorites and create a list of ids to be deleted
            if(oldExistingFavorites != null && oldExistingFavorites.length > 0)
            {
            	for(int i = 0; i < oldExistingFavorites.length; i++)
                {
            		if(oldExistingFavorites[i] == null)
	                    continue;
            		final FavoriteItem[] fav = oldExistingFavorites[i].getItems();
                	if(fav == null || fav.length <= 0)
	                    continue;

                	// When the new side has no list of this type, every old item of that type is
                	// scheduled for deletion.
                	final FavoriteList newFavorList = (newFavorites == null ? null : newFavorites.getFavoriteListByType(oldExistingFavorites[i].getType()));
                	StringBuilder savedFavorCSV = new StringBuilder();
                	// obtain unique identifiers
	                for(int t = 0; t < fav.length; t++)
                	{
                		if(fav[t] == null)
		                    continue;

		                // For old type 1 items {A, B} and new type 1 items {B, C}: "1:B" is kept,
		                // A goes into the delete CSV, and C is inserted in the second pass.
		                if(newFavorList != null && newFavorList.findItem(fav[t].getItemId()) != null)
                		{
                			// favorite item still exists
                			if(newFavorList != null)
                			{ newFavoritesIndicesMap.put(oldExistingFavorites[i].getType().getValue() + ":" + fav[t].getItemId(), 0); }
                		}
                		else
                		{
                			// favorite has been deleted, add it to our delete list
                			savedFavorCSV.append(fav[t].getItemId() + ",");
                		}
                	}
                	// Finally, build the delete query
                	if(savedFavorCSV.length() > 0)
                	{
                		savedFavorCSV.deleteCharAt(savedFavorCSV.length() - 1);
    		            // Item ids are written unquoted into the IN list and each clause ends with
    		            // " OR ", giving for example "(item_id IN (A) AND item_type=1) OR (item_id
    		            // IN (D) AND item_type=2)" after trimming.
    		            deletionQuery.append(String.format("(%s IN (%s) AND %s=%d) OR ",
                    			"item_id", savedFavorCSV.toString(), "item_type", oldExistingFavorites[i].getType().getValue()));
                	}
                }
            	if(deletionQuery.length() > 0)
            	{
            		// drop the trailing " OR" (the remaining trailing space is harmless)
	                deletionQuery.delete(deletionQuery.length() - 4, deletionQuery.length() - 1);
            	}
            }
            
            // compare previous and new favorites to find new favorites that need to be saved
            List<ContentValues> rows = new ArrayList<>();
            // Every new item whose "type:itemId" key is not in the keep map becomes an insert, so
            // a type absent from the old side is inserted in full.
            if(newFavorites != null && newFavorites.getFavorites() != null)
            {
            	final FavoriteList[] favorList = newFavorites.getFavorites();
            	for(int i = 0; i < favorList.length; i++)
            	{
            		if(favorList[i] == null)
	                    continue;

	                final FavoriteItem[] fav = favorList[i].getItems();
	                if(fav == null || fav.length <= 0)
	                    continue;

                	for(int t = 0; t < fav.length; t++)
	                {
	                    // The keep-map is keyed by favorite type and item id. So only an item kept
	                    // under the same type is not inserted again.
	                    if(fav[t] != null && !newFavoritesIndicesMap.containsKey(favorList[i].getType().getValue() + ":" + fav[t].getItemId()))
	                    {
	                        // favourite item does not already exist, add it to our save list
	                        ContentValues values = new ContentValues();
	                        // Rows are written for the resolved user id, which may be the server's
	                        // id when the local favorites carry none.
	                        values.put("user_id", userId);
	                        values.put("item_id", fav[t].getItemId());
	                        values.put("item_type", favorList[i].getType().getValue());
	                        values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
	                        rows.add(values);
	                    }
	                }
                }
            }
			// save to DB
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			if (rows != null && rows.size() > 0)
			{
                ContentValues[] valuesArr = new ContentValues[rows.size()];
                rows.toArray(valuesArr);
                // Insert before delete, as in updateUserData; the inserted count is only logged.
                int affectedRows = resolver.bulkInsert(uri, valuesArr);
                Logger.d(mLogTag, String.format("Added %d [Attempted:%d] new items favorite items.",
                		affectedRows, valuesArr.length));
			}
            if(deletionQuery.length() > 0)
            {
            	// The combined selection filters by item_id and item_type only, with no user_id
            	// clause and no arguments.
            	int deleted = resolver.delete(uri, deletionQuery.toString(), null);
                Logger.d(mLogTag, String.format("Deleted %d discarded favorite items.", deleted));
            }
			success = true;
		}
		return success;
	}
	
	/**
	 * Returns true only when the service returns a non-null, successful response. Null favorites
	 * or an AppException give false; other exceptions reach syncWithServer's catch block.
	 */
	private boolean saveUserFavoritesToServer(UserFavorites favorites)
	{
		boolean success = false;
		
		if (favorites == null)
    	{
    		Logger.e(mLogTag, "Error: favorites object is null.");
    		success = false;
    	}
    	else
    	{
    		try
		    {
				ServiceResponse response = UserService.Instance.setUserFavorites(favorites);
		    	if(response!= null)
		    	{
		    		if(response.isSuccess)
		    		{
                        success = true;
		    		}
		    	}
		    }
		    catch(AppException ae)
		    {
		        Logger.logException(mLogTag, ae);
		    }
    	}
		return success;
	}
	
	/**
	 * Sends an intent with only the action string and no extras, through the application's local
	 * broadcast, so receivers must register for these exact action names.
	 */
	private void broadcastEvent(String event)
	{
        Intent intent = new Intent(event);
        CoreApplication.getInstance().localBroadcast(intent);
	}

    // Get User favourite players from server and forward it to storage.
    private void getUserFavouritesPlayerFromServer()
    {
        try
        {
            // An AppException from either call is caught below and skips the database update,
            // leaving the stored players unchanged.
            ArrayList<String> favData = FavoriteManager.Instance.getUserFavoritesFromServer();
            FavoriteManager.Instance.updateUserFavouritesInDb(favData);
            Logger.d("user favourites synchronized from server = " + favData);
        }
        catch (AppException e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Maps a favorite type and direction to its analytics event: MyShows to the My Shows add or
	 * remove events, MyGroups to the segment events, and every other type to null.
	 */
	private AnalyticsEvent getAnalyticsEventForFavoriteItem(FavoriteType type, boolean addEvent) {
		AnalyticsEvent event = null;
		switch (type) {
			case MyShows:
				event = addEvent ? AnalyticsEvent.ACTION_ADD_TO_MY_SHOWS : AnalyticsEvent.ACTION_REMOVE_FROM_MY_SHOWS;
				break;
			case MyGroups:
				event = addEvent ? AnalyticsEvent.ACTION_ADD_SEGMENT : AnalyticsEvent.ACTION_REMOVE_SEGMENT;
				break;
		}
		return event;
	}
}
