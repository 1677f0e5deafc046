/*
 * Keeps the signed-in user's favorite items as rows in a local content-provider table and mirrors
 * them to a server-side property bag. The add, remove and bulk-import methods write through a
 * ContentResolver on the user-feed URI and stamp a modified time. Sync reloads that time and the
 * last sync time from a per-user preferences file, and posts the favorite ids as a JSON array
 * string only when no sync is recorded or the sync time is older. Download reads the same property
 * back as strings that updateUserFavouritesInDb can insert. getFavoriteData looks up the feature
 * rows for each favorite id and decodes their stored JSON.
 */
package com.melvoto.android.core.bll.tlg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.sal.user.PropertyBag;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Instance is the only value, so the sync flag and both timestamps below are shared by every
 * caller in the process.
 */
public enum FavoriteManager {

    Instance;

    private String TAG = FavoriteManager.class.getName();
    /**
     * Guards syncFavouritesToServer against starting a second upload while one is in flight; that
     * method sets it before the network call and clears it on each of its exit paths.
     */
    private boolean isSyncAlreadyRunning = false;

    /**
     * Property name used when reading from the server; the save path builds its PropertyBag with
     * the same literal text.
     */
    private final String FAVORITE_LIST_PROPERTY = "favorites";
    /**
     * Preference keys stored in the per-user file named by getUserPreferencesFile; when that name
     * is null, the times are kept only in the fields.
     */
    private final String PREF_FAV_UPDATE_TIME = "FavoritesModifiedTime";
    private final String PREF_FAV_SYNC_TIME  = "FavoritesSyncTime";
    /**
     * In-memory copies of the two times, reloaded from preferences at the start of each sync
     * attempt and written by the two private setters.
     */
    private long mLastUpdated;
    private long mLastSync;


    FavoriteManager() {}


    /**
     * Returns true only when the provider reports exactly one inserted row; with an empty user id
     * nothing is written and the result is false.
     */
    public boolean addToFavorite(int itemId) {

        boolean success = false;
        String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot save to My favorite");
        }
        else {
            ContentValues newValue = new ContentValues();
            newValue.put("user_id", userId);
            newValue.put("item_id", itemId);
            newValue.put("item_type", FavoriteType.RosterRebelFavorite.getValue());
            newValue.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            // bulkInsert with a one-element array returns the number of rows the provider
            // inserted, which is compared against 1 below.
            int result = resolver.bulkInsert(uri, new ContentValues[] {newValue});

            if(result == 1)
                success = true;
            else {
                Logger.e(TAG, String.format("Error: cannot add My favourite item[%d] to DB", itemId));
            }

            // The modified time is stamped after the insert whether or not it succeeded, which
            // makes the next sync see local data newer than the last upload.
            setModifiedTime(System.currentTimeMillis());

        }

        return success;
    }

    /**
     * Deletes rows matching this user, item and favorite type; success means at least one row
     * went, and only then is the modified time stamped.
     */
    public boolean removeFromFavorite(int itemId) {

        boolean success = false;

        String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot remove from My Favorites");
        }
        else {
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            // Each ? is bound from args in the same order: user id, item id, then the favorite
            // type value.
            String where = String.format("%s=? AND %s=? AND %s=?",
                    "user_id",
                    "item_id",
                    "item_type");

            String[] args  = {
                    userId,
                    String.valueOf(itemId),
                    String.valueOf(FavoriteType.RosterRebelFavorite.getValue())};

            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            int result = resolver.delete(uri, where, args);

            if(result > 0) {
                success = true;
            }
            else {
                Logger.e(TAG, String.format("Error: cannot remove from My Favorites item[%d] from DB", itemId));
            }

            if(success) {
                setModifiedTime(System.currentTimeMillis());
            }
        }

        return success;
    }

    /**
     * Returns null on an empty user id, a null cursor, a failed moveToFirst or any exception;
     * returns an empty list when no rows match; otherwise the distinct item ids in cursor order.
     */
    public ArrayList<Integer> getMyFavorites() {

        ArrayList<Integer> list = null;

        String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot retrieve favorite information.");
        }
        else {

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            String[] projection = { "_id", "item_id" };
            String where = String.format("%s=? AND %s=?", "user_id", "item_type");
            String[] args  = { userId, String.valueOf(FavoriteType.RosterRebelFavorite.getValue()) };

            String sortBy = null;
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            Cursor cursor = resolver.query(uri, projection, where, args, sortBy);
            // The finally block closes the cursor on every path, including when an exception is
            // caught.
            try
            {
                if (cursor == null) {
                    Logger.e(TAG, String.format("Error: retrieved my favorite cursor is null for user id %s.", userId));
                }
                else if (cursor.getCount() == 0) {
                    list = new ArrayList<Integer>();
                    Logger.d(TAG, String.format("No my favorites found for user id %s.", userId));
                }
                else {

                    Logger.d(TAG, String.format("%d favorites found for user id %s.", Integer.valueOf(cursor.getCount()), userId));

                    if(cursor.moveToFirst()) {
                        list = new ArrayList<Integer>();
                        do {
                            // The column index is looked up on each row, so the loop works
                            // whatever order the provider returns the projected columns in.
                            int colIndex = cursor.getColumnIndex("item_id");
                            int id = cursor.getInt(colIndex);
                            // Duplicate item ids are dropped with a linear contains check, so rows
                            // 7, 3, 7 yield [7, 3].
                            if(!list.contains(id))
                                list.add(id);
                        } while(cursor.moveToNext());
                    }
                    else {
                        Logger.e(TAG, "Cannot retrieve user my shows. Error moving DB cursor.");
                    }
                }
            }
            catch (Exception e) {
                // Null here, unlike the empty list above, tells callers the read failed rather
                // than that the user has no favorites.
                list = null;
                Logger.logException(TAG, e);
            }
            finally {
                if(cursor != null)
                    cursor.close();
            }
        }

        return list;
    }

    /**
     * Matches on user and item id only, with no item_type filter, so a row of any type for this
     * item counts; exceptions are printed and the answer stays false.
     */
    public boolean isFavorite(int itemId) {
        boolean isFavorite = false;

        String userId = AuthManager.Instance.getUserId();
        if(TextUtils.isEmpty(userId)) {
            Logger.e(TAG, "Error: user id is empty. Cannot retrieve favorite information.");
        }
        else {

            String where = String.format("%s=? AND %s=?", "user_id", "item_id");
            String[] args  = { userId, String.valueOf(itemId) };
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
            Cursor cursor = resolver.query(uri, null, where, args, null);

            try {

                if (cursor == null) {
                    Logger.e(TAG, String.format("Error: retrieved my favorite cursor is null for user id %s.", userId));
                }
                else {

                    isFavorite = (cursor.getCount() > 0);
                }
            }
            catch (Exception exec) {
                exec.printStackTrace();
            }
            finally {
                if(cursor != null)
                    cursor.close();
            }
        }
        return isFavorite;
    }

    /**
     * Returns null when getMyFavorites fails or finds nothing; otherwise a list with one decoded
     * TalentPojo per matching feature row, possibly empty.
     */
    public ArrayList<TalentPojo> getFavoriteData() {

        ArrayList<TalentPojo> list = null;

        ArrayList<Integer> favList = FavoriteManager.Instance.getMyFavorites();

        if(favList != null && favList.size() > 0) {

            list = new ArrayList<>(favList.size());

             // Builds a parenthesised id list for an IN clause: favorites [5, 9] give "(5,9)".
             String csIds = "(";
             for(int index = 0; index < favList.size(); index++) {
                 csIds += String.valueOf(favList.get(index)) + ",";
             }
            // The list is non-empty at this point, so the trailing comma is always present and
            // removed here.
            if(csIds.endsWith(",")) {
                csIds = csIds.substring(0, csIds.length() - 1);
            }
            csIds += ")";

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Feature);
            ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();

            // GROUP BY is appended inside the selection text, so the provider receives it as part
            // of the WHERE string and collapses repeated feed_item_id rows.
            String where = String.format("%s IN %s", "feed_item_id", csIds);
            where += " GROUP BY " + "feed_item_id";

            Cursor c = cr.query(uri, null, where, null, null);

            // Stays null when no feature rows match, leaving the returned list empty.
            String[] arr = null;

            if (c.moveToFirst()) {
                arr = new String[c.getCount()];
                int index = 0;
                do {
                    arr[index] = c.getString(c.getColumnIndex("json"));
                    index++;
                } while(c.moveToNext());
            }
            c.close();

             if(arr!=null) {
                for (int index=0; index < arr.length; index++) {

                    // Each row's json column is decoded with Gson, keeping the cursor's order.
                    TalentPojo pojo = new Gson().fromJson(arr[index], TalentPojo.class);
                    list.add(pojo);
                }
            }
        }

        return list;
    }

    /**
     * Returns null when the login state is not 1, a sync is running, data is up to date, or no
     * favorites could be read; returns the parsed response after a successful post; throws
     * AppException or a retried RetrofitError on failure.
     */
    public ServiceResponse syncFavouritesToServer() throws AppException {

        ServiceResponse response = null;

        if(AuthManager.Instance.getLoginState() == 1) {
            if(isSyncAlreadyRunning) {
                Log.d(TAG, "syncFavouritesToServer(): Sync is already in progress, returning...");
            }
            else {
                // Check if we need to sync these data
                String prefFile = getUserPreferencesFile();
                mLastUpdated = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, 0L);
                mLastSync = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, 0L);
                // Skips only when a sync is recorded and is not older than the last change: sync
                // 1000 with update 900 skips, while sync 0 always uploads.
                if(mLastSync != 0L && mLastSync >= mLastUpdated) {
                    Log.d(TAG, "syncFavouritesToServer(): No need to sync, data is upto date");
                }
                else {

                    // The flag is set before the network call and cleared on every path below,
                    // including the throw, so a later call is not blocked forever. A RetrofitError
                    // from the retry call clears it before propagating.
                    isSyncAlreadyRunning = true;

                    UserServiceProxy service =
                            ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);

                    String favJson = getFavouritesJson();

                    // Null means getMyFavorites failed; both times get the same value, so sync >=
                    // update and later calls skip until a local change stamps a newer modified
                    // time.
                    if(favJson == null) {
                        long sysMs = System.currentTimeMillis();
                        setLastSyncTime(sysMs);
                        setModifiedTime(sysMs);
                        isSyncAlreadyRunning = false;
                        Log.d(TAG, "syncFavouritesToServer(): No favorite date found");
                    }
                    else {

                        // favJson comes from ArrayList.toString, e.g. "[3, 7]", which is valid
                        // JSON array text for the server and for the download parser.
                        PropertyBag bag = new PropertyBag("favorites", favJson);

                        Response result = null;
                        ErrorInfo ei = null;
                        try {
                            result = service.savePropertyBag(bag);
                        } catch (RetrofitError e) {
                            // Only one retry is made, and only when ServiceHelper says the error
                            // is retryable; a failing retry escapes as RetrofitError, not
                            // AppException.
                            if (ServiceHelper.shouldRetry(e)) {
                                try {
                                    result = service.savePropertyBag(bag);
                                } catch (RetrofitError retryError) {
                                    isSyncAlreadyRunning = false;
                                    throw retryError;
                                }
                            } else {
                                ei = ServiceHelper.getErrorInfo(e);
                            }
                        }

                        // A null result means a non-retryable error or a retry that returned
                        // nothing; code 12 is the fallback when no error info was extracted.
                        if (result == null) {
                            if (ei == null) {
                                ei = new ErrorInfo(12, "An error occurred while processing server data.");
                            }
                            isSyncAlreadyRunning = false;
                            throw new AppException(ei);
                        } else {
                            // The sync time is stamped only after a successful post, so a failed
                            // upload is attempted again on the next call.
                            setLastSyncTime(System.currentTimeMillis());
                            isSyncAlreadyRunning = false;
                            response = ServiceHelper.getResponse(result, ServiceResponse.class);
                        }
                    }
                }
            }
        }

        return  response;
    }

    /**
     * Returns null when the login state is not 1 or the stored value is not a JSON array; each
     * element becomes its string form, so [3,7] gives ["3","7"].
     */
    public ArrayList<String> getUserFavoritesFromServer() throws AppException {

        ArrayList<String> favList = null;

        if(AuthManager.Instance.getLoginState() == 1) {
            try {
                UserServiceProxy service =
                        ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);

                Response result = null;
                ErrorInfo ei = null;
                try {
                    result = service.getPropertyBag(FAVORITE_LIST_PROPERTY);
                } catch (RetrofitError e) {
                    e.printStackTrace();
                    if (ServiceHelper.shouldRetry(e)) {
                        // This retry is not wrapped, so a second RetrofitError reaches the outer
                        // catch and is converted to an AppException.
                        result = service.getPropertyBag(FAVORITE_LIST_PROPERTY);
                    } else {
                        ei = ServiceHelper.getErrorInfo(e);
                    }
                }

                if (result == null) {
                    if (ei == null) {
                        ei = new ErrorInfo(12, "An error occurred while processing server data.");
                    }
                    throw new AppException(ei);
                } else {

                    PropertyBagResponse pbResponse = ServiceHelper.getResponse(result, PropertyBagResponse.class);
                    String jsonValue = pbResponse.getValue();

                    favList = new ArrayList<>();
                    try {
                        JSONArray arrayObj = new JSONArray(jsonValue);
                        for(int index = 0; index < arrayObj.length(); index++) {
                            favList.add(arrayObj.get(index).toString());
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure returns null rather than a partial list.
                        favList = null;
                    }
                }
            }
            catch (RetrofitError ex) {
                throw new AppException(ServiceHelper.getErrorInfo(ex), ex);
            }
            catch (AppException ae) {
                throw ae;
            }
            catch (Exception ex) {
                Logger.logException(ex);
                throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), ex);
            }
        }

        return favList;
    }

    /**
     * Inserts one row per remote id string for the current user and returns the provider's count;
     * 0 when the list is null or empty or the user id is empty.
     */
    public int updateUserFavouritesInDb(ArrayList<String> remoteList) {

        int rowsAffected = 0;
        if(remoteList != null && remoteList.size() > 0) {

            String userId = AuthManager.Instance.getUserId();
            if (TextUtils.isEmpty(userId)) {
                Logger.e(TAG, "updateUserFavouritesInDb() : Error- user id is empty. Cannot add to My Favorites");
            } else {

                ContentValues[] cvList = new ContentValues[remoteList.size()];

                Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
                ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

                for (int index = 0; index < remoteList.size(); index++) {
                    cvList[index] = new ContentValues();

                    cvList[index].put("user_id", userId);
                    // The item id is stored as the string received from the server, not parsed to
                    // an int.
                    cvList[index].put("item_id", remoteList.get(index));
                    cvList[index].put("item_type", FavoriteType.RosterRebelFavorite.getValue());
                    cvList[index].put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
                }
                rowsAffected = resolver.bulkInsert(uri,cvList);
                // Stamping the modified time here means the next sync treats the imported rows as
                // unsynced changes and uploads them.
                setModifiedTime(System.currentTimeMillis());
            }
        }

        Log.d(TAG, "updateUserFavouritesInDb(): Number of affected rows = " + rowsAffected);

        return  rowsAffected;
    }


    /**
     * Removes every favorite-type row of the given user; synchronized on the enum instance, the
     * same lock the two time setters use.
     */
    public synchronized void deleteAllFavoritePlayersFromDb(String userId) {

        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.UserFeed);
        ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();

        // The user id is bound as an argument while the type value is formatted straight into the
        // SQL with %d.
        String where = String.format("%s=? AND %s=%d", "user_id", "item_type", FavoriteType.RosterRebelFavorite.getValue());
        // Casting to Object makes valueOf return the text "null" for a null user id instead of
        // throwing.
        String[] args = { String.valueOf((Object) userId) };
        cr.delete(uri, where, args);
    }

    /**
     * Gives "user_" plus the id only when the login state is 1 and the id is non-empty; otherwise
     * null, which the setters treat as "do not persist".
     */
    public String getUserPreferencesFile() {
        String file = null;
        if (AuthManager.Instance.getLoginState() == 1) {
            String userId = AuthManager.Instance.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                file = "user_" + userId;
            }
        }
        return file;
    }


    /**
     * Returns the favorite ids in ArrayList.toString form, or null when getMyFavorites failed; an
     * empty list gives "[]".
     */
    private String getFavouritesJson() {

        ArrayList<Integer> favList = getMyFavorites();

        String json = null;

        if (favList != null) {
            json = favList.toString();
        }

        return json;
    }

    /**
     * Updates the field first, then persists only when a per-user preferences file is available.
     */
    private synchronized void setLastSyncTime(long lastTimeMs) {

        mLastSync = lastTimeMs;
        String prefFile = getUserPreferencesFile();
        if(!TextUtils.isEmpty(prefFile))
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, lastTimeMs);
    }


    private synchronized void setModifiedTime(long lastTimeMs) {

        mLastUpdated = lastTimeMs;
        String prefFile = getUserPreferencesFile();
        if(!TextUtils.isEmpty(prefFile))
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, lastTimeMs);
    }


    /**
     * Retrofit interface: GET reads one named property and POST saves a bag; both return the raw
     * Response, which ServiceHelper.getResponse parses into a typed object.
     */
    private interface UserServiceProxy {

        @GET("/propertybag/{propertyName}")
        Response getPropertyBag(@Path("propertyName") String property);

        @POST("/propertybag")
        Response savePropertyBag(@Body PropertyBag propertyBag);
    }
}
