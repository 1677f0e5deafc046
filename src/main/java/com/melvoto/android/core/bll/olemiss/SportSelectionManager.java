/*
 * Keeps the app's sport categories in a local content-provider table and an in-memory cache, and
 * syncs the user's favorite sports with a server property bag. getAllSportsFromServer downloads
 * the category JSON and its wrapping listener drops suppressed codes, giving a list that
 * saveSportsToDb stores by rewriting every row while keeping earlier favorite flags. Read helpers
 * fill the shared categories cache from the table on first use, and every method that writes the
 * table sets the cache back to null so the next read reloads it. Favorite edits stamp a modified
 * time in the per-user preference file. syncFavouriteSportsToServer posts the selected ids only
 * when that time is newer than the last sync, and the push helpers turn cached categories into
 * notification tag groups.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.config.activity.CategorySelectionConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.symenix.android.base.interfaces.NotificationTags;
import com.melvoto.android.core.sal.olemiss.SubCategories;
import com.melvoto.android.core.sal.user.PropertyBag;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The single enum constant is the one shared instance; its synchronized methods all lock on that
 * constant, so the cache readers and table writers below run one at a time.
 */
public enum SportSelectionManager {
    Instance;

	private static final String TAG = SportSelectionManager.class.getName();
	public static final String STRINGID_ALL_SPORTS = "ALL_SPORTS";
	public static final String SPORTS_CATEGORY_UPDATED = "sports_category_updated";
	public static final String FOOTBAAL = "football";
	public static final String STRINGID_BASEBALL = "BASEBALL";
	public static final String STRINGID_MY_SPORTS = "MY_SPORTS";
	public static final String STRINGID_FOOTBALL = "FOOTBALL";
	public static final String STRINGID_MENS_BASKETBALL = "MENS_BASKETBALL";
	public static final String STRINGID_WOMENS_BASKETBALL = "WOMENS_BASKETBALL";
	public static final String STRINGID_SOFTBALL = "SOFTBALL";
    public static final String STRINGID_REBELLETTES = "REBELETTES";
    public static final String STRINGID_CHEERLEADERS = "CHEERLEADERS";

	/**
	 * Loaded lazily from a raw resource by initConfig; getListenerFilter reads this field
	 * directly, so getConfig must have run before a filtered response arrives.
	 */
	private CategorySelectionConfig mConfig;
	/**
	 * Fixed id written in place of the server's id for the ALL_SPORTS category, so that row has a
	 * known id whatever the server sends.
	 */
	private static final int CATEGORY_ID_ALL_SPORTS = -2;

	/**
	 * Keeps syncFavouriteSportsToServer from starting a second request while one is in flight; it
	 * is set before the request and cleared once a response or a null result comes back.
	 */
	private boolean isSyncAlreadyRunning = false;

	private final String FAVORITE_SPORTS_PROPERTY = "FavoriteSports";
	/**
	 * Epoch millis of the last successful favorites sync, mirrored in the user preference file
	 * under PREF_FAV_SYNC_TIME; 0 means never synced.
	 */
	private long mLastSync;
	/**
	 * Epoch millis of the last local favorite change, mirrored under PREF_FAV_UPDATE_TIME; a sync
	 * runs when this is later than mLastSync.
	 */
	private long mLastUpdated;
	private final String PREF_FAV_UPDATE_TIME = "FavoritesSportsModifiedTime";
	private final String PREF_FAV_SYNC_TIME = "FavoritesSportsSyncTime";
	/**
	 * Key in the shared Settings file for the ", "-separated list of category string ids written
	 * by generateSportsIdsString.
	 */
	private static final String PREF_SORTED_ID_STRING = "sorted-id-string";
    public static final String mPrefFile = "Settings"; // File where stuff is saved

	SportSelectionManager() {
	}

    public void clearCategoriesPrefrences() {
        // Resets the three category-selection keys in the shared Settings file to empty strings;
        // the cached categories and the table are left untouched.
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_last_category_selected", "");
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_selected_category_ids", "");
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_selected_category_code", "");
    }
    /**
     * Cache of all category rows in sort_order order, shared by every reader below; null means not
     * loaded or invalidated, and each method that writes the table sets it to null first.
     */
    private ArrayList<Categories> categories=null;

	public void initConfig() {
		// Parsed only once per process; later calls return the same object.
		if (mConfig == null) {
			mConfig = (CategorySelectionConfig) ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.category_selection_config, CategorySelectionConfig.class);
		}

	}

	public CategorySelectionConfig getConfig() {
		initConfig();
		return mConfig;
	}

	/**
	 * Function to get all sports from remote configuration.
	 * @param opListener
	 * @param respListener
	 */
	public void getAllSportsFromServer(final OperationListener opListener, final Response.Listener<CategoryData> respListener) {
		try {
			mConfig = getConfig();
			String baseUrl;
			// The config flag chooses the host: either the server-config static image base URL or
			// a base value from Config.
			if(mConfig.isUseStaticImageBaseUrl()){
			  baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.StaticImageBaseUrl);
			}
			else{
				baseUrl =  Config.Instance.getConfigStrVal(112);
			}

            // The category JSON path is a format string whose placeholder is filled with the
            // channel id.
            String baseUri = CoreApplication.getInstance().getCollegeStatsHelper().getCategoryJsonUrl();
            String configID = CoreApplication.getInstance().getChannelID();
            baseUri = String.format(baseUri, configID);

            // A slash is inserted only when the base does not end with one and the path does not
            // start with one, e.g. "host" and "cats.json" give "host/cats.json"; if both supply a
            // slash, both are kept.
            String url = String.format("%s%s%s", baseUrl, (!baseUrl.endsWith("/") && !baseUri.startsWith("/")) ? "/" : "", baseUri);
			ServiceHelper.logServerRequest(TAG, url, false, true, null, null);
			// Sent as a POST; the filtering wrapper runs before respListener, and failures reach
			// opListener through ServiceHelper's error listener.
			ServiceHelper.invokePostAPI(url, true, null, null, CategoryData.class, getListenerFilter(respListener), ServiceHelper.getErrorListener(opListener));

		} catch (MalformedURLException malEx) {
			malEx.printStackTrace();
            Logger.logException(malEx);
		} catch (IOException ioEx) {
			Logger.logException(ioEx);
		}
	}

	/**
	 * Filtering sport/category when the server returns response of sports.
	 * @param originalListener
	 * @return
	 */
	private Response.Listener<CategoryData> getListenerFilter(final Response.Listener<CategoryData> originalListener) {
		Response.Listener<CategoryData> respFilter = new Response.Listener<CategoryData>() {

			@Override
			public void onResponse(CategoryData response) {
				// Entries are removed in place through the iterator, so the caller's listener gets
				// the same CategoryData minus null and suppressed categories, e.g. five categories
				// with one suppressed code leave four.
				if (response != null && response.getCategories() != null) {
					Iterator<Categories> itr = response.getCategories().iterator();
					while (itr.hasNext()) {
						Categories cat = itr.next();
						if (cat == null || mConfig.isCategorySuppressed(cat.getCategoryCode())) {
							itr.remove();
						}
					}
				}
				// Forwarded even when the response or its list is null, so the original listener
				// has to handle null.
				if (originalListener != null)
					originalListener.onResponse(response);
			}
		};
		return respFilter;
	}

	/**
	 * Function to save the sports to local DB.
	 * @param categoriesAll
	 */
	public synchronized void saveSportsToDb(ArrayList<Categories> categoriesAll) {
		// A null or empty list leaves both the table and the cache as they are, so an empty
		// download does not wipe the stored sports.
		if (categoriesAll != null && categoriesAll.size() > 0) {

            categories = null;
			
			// Favorite ids are read before the rows are deleted; the rebuilt rows take is_selected
			// from this list, which is how favorites survive a refresh.
			ArrayList<Integer> favIds = getSelectedSportsFromDb();
			// Deleting all sports from database.
			deleteAllSportsFromDb();
			String json = "";
			String notificationJson = "";
			// One slot per input entry; a null category leaves its slot unset.
			ContentValues[] sportsContent = new ContentValues[categoriesAll.size()];
			for (int i = 0; i < categoriesAll.size(); i++) {
				Categories category = categoriesAll.get(i);
				if (category != null) {
                    if(category.getSubcategories() == null) {
                        json = "";
                    } else {
                        // Subcategories and notification tags are stored as JSON strings in their
                        // own columns; an absent array becomes an empty string, which the push
                        // helpers skip.
                        json = new Gson().toJson(category.getSubcategories(), SubCategories[].class);
                    }
                    category.setJson(json);

                    if(category.getNotificationTags() == null) {
                        notificationJson = "";
                    } else {
                        notificationJson = new Gson().toJson(category.getNotificationTags(), NotificationTags[].class);
                    }
					
					category.setNotificationJson(notificationJson);
                    // Example: a category with stringId "all_sports" and server id 5 is stored
                    // with id -2, since the match ignores case.
                    if (!TextUtils.isEmpty(category.getStringId())
                            && category.getStringId().equalsIgnoreCase(STRINGID_ALL_SPORTS)) {
                        category.setCategoryId(CATEGORY_ID_ALL_SPORTS);
                    }
					sportsContent[i] = new ContentValues();
					sportsContent[i].put("category_id", category.getCategoryId());
					sportsContent[i].put("stringId", category.getStringId());
					sportsContent[i].put("name", category.getDisplayTitle());
					sportsContent[i].put("code", category.getCategoryCode());
					sportsContent[i].put("sort_order", category.getSortOrder());
					sportsContent[i].put("background_image_base", category.getCategoryImageBase());
					sportsContent[i].put("background_image_suffix", category.getCategoryImageAndroid());
					sportsContent[i].put("background_image_extension", category.getContentImageType());
					sportsContent[i].put("showInSideMenu", category.getShowInSideMenu());
					sportsContent[i].put("liveStreamUrl", category.getLiveStreamUrl());
					sportsContent[i].put("json", category.getJson());
					sportsContent[i].put("notification_json", category.getNotificationJson());

					// When no row was selected before the refresh, is_selected is left out of the
					// values entirely.
					if (favIds != null) {
						sportsContent[i].put("is_selected", favIds.contains(category.getCategoryId()) ? 1 : 0);
					}
				}
			}
			
			// Every table operation in this class uses this same SelectedSports content URI.
			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);

	        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			// Inserts all rows in one provider call; the returned count is only logged.
			int createdRows = resolver.bulkInsert(uri, sportsContent);
			Log.d(TAG, "saveSportsToDb(): Newly created rows = " + createdRows);
        } else {
			Log.w(TAG, "saveSportsToDb(): Sports list is empty or null");
		}
	}

	/**
	 * Delete all sports from local DB.
	 */
	private synchronized void deleteAllSportsFromDb() {

        // The cache is invalidated before the rows go, so no reader returns deleted categories.
        categories = null;

		Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);

        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		// A null selection deletes every row of the table.
		resolver.delete(uri, null, null);
	}


	/**
	 * To save the category ids in helping string format.
	 */
	public void saveSortedIdString(String sortedIds) {
		PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, PREF_SORTED_ID_STRING, sortedIds);
	}


	/**
	 * To generate category ids in helping string format.
	 * @param categories
	 * @return
	 */
	public String generateSportsIdsString(ArrayList<Categories> categories) {
		// Example: stringIds BASEBALL and FOOTBALL store "BASEBALL, FOOTBALL" (brackets stripped
		// from List.toString) and return "[BASEBALL, FOOTBALL]"; a null or empty list stores
		// nothing and returns null.
		String sortedIds = null;
		if(categories != null && categories.size() > 0){
			ArrayList<String> idList = new ArrayList<String> (categories.size());

			for(Categories sportBean : categories) {
				if (sportBean != null && !TextUtils.isEmpty(sportBean.getStringId())) {
					idList.add(sportBean.getStringId());
				}
			}
			// The saved form keeps the ", " separator that isCategoriesChanged splits on.
			saveSortedIdString(idList.toString().replace("[", "").replace("]", ""));
			sortedIds = idList.toString();
		}
		return sortedIds;
	}

	/**
	 * To check if the categories are same as saved.
	 * @param categories
	 * @return
	 */
	public boolean isCategoriesChanged(ArrayList<Categories> categories) {
		// Returns true only when some incoming non-empty stringId is absent from the saved list;
		// ids dropped from the new list or a new order do not count. Example: saved "BASEBALL,
		// FOOTBALL" and an incoming SOFTBALL gives true.
		boolean change = false;
		String str = getSavedSortedIdString();
		// Splitting on ", " matches the format written by generateSportsIdsString.
		String [] arr = str.split(", ");
		// Converting the comma separated string into a list
		List<String> list = Arrays.asList(arr);

		if (list != null && categories != null ) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i) != null && !TextUtils.isEmpty(categories.get(i).getStringId())) {
					if (!list.contains(categories.get(i).getStringId())) {
						change = true;
						break;
					}
				}
			}
		}
		return change;
	}

	/**
	 * Get the saved category IDs in helping string format.
	 * @return
	 */
	public String getSavedSortedIdString() {
		// Null is the default when nothing has been saved under this key.
		return PreferencesManager.Instance.retrieveValue(String.class, mPrefFile, PREF_SORTED_ID_STRING, null);
	}

	/**
	 * Function to get the all categories from local DB.
	 * Returns null if they could not be read.
	 */
	private synchronized ArrayList<Categories> getAllSportsCategories() {
		// Reads every row sorted by sort_order ascending into a new list, which becomes the
		// categories cache and is also returned.
		Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);

        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, "sort_order" + " ASC");

		try {
			// An empty table leaves the cache as it was, which is null when reached from
			// getAllSportsCategoriesFromDb.
			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
                    categories = new ArrayList<Categories>();
					do {
						int id = cursor.getInt(cursor.getColumnIndex("category_id"));
						int showInSideMenu = cursor.getInt(cursor.getColumnIndex("showInSideMenu"));
						String sportName = cursor.getString(cursor.getColumnIndex("name"));
						String code = cursor.getString(cursor.getColumnIndex("code"));
						String stringId = cursor.getString(cursor.getColumnIndex("stringId"));
						int sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
						String sportImageBase = cursor.getString(cursor.getColumnIndex("background_image_base"));
						String sportImageSuffix = cursor.getString(cursor.getColumnIndex("background_image_suffix"));
						String sportImageType = cursor.getString(cursor.getColumnIndex("background_image_extension"));
						String json = cursor.getString(cursor.getColumnIndex("json"));
						String notificationJson = cursor.getString(cursor.getColumnIndex("notification_json"));
						String liveStreamUrl = cursor.getString(cursor.getColumnIndex("liveStreamUrl"));
						// Only a stored 1 counts as selected; any other value maps to false.
						int isSelected = cursor.getInt(cursor.getColumnIndex("is_selected"));

						Categories category = new Categories();
						category.setCategoryId(id);
						category.setDisplayTitle(sportName);
						category.setCategoryCode(code);
						category.setShowInSideMenu(showInSideMenu);
						category.setSortOrder(sortOrder);
						category.setCategoryImageBase(sportImageBase);
						category.setCategoryImageAndroid(sportImageSuffix);
						category.setContentImageType(sportImageType);
						category.setStringId(stringId);
						category.setJson(json);
						category.setLiveStreamUrl(liveStreamUrl);
						category.setNotificationJson(notificationJson);
						category.setIsSelected(isSelected == 1 ? true : false);
                        categories.add(category); // Insert to array list
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// A read failure drops the partly filled list and clears the cache, so the result is
			// null.
			Logger.logException(e);
			categories = null;
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null)
				cursor.close();
		}

        return categories;
	}

	/**
	 * Returns a copy of the cached categories, loading them from DB if needed.
	 */
	public synchronized ArrayList<Categories> getAllSportsCategoriesFromDb() {
        // Loads the cache on first use; the caller gets a new list holding the same Categories
        // objects, so adding or removing entries leaves the cache alone while edits to an element
        // are seen by every reader. Never returns null, only an empty list.
        if(categories==null){
            categories= getAllSportsCategories();
        }
        ArrayList<Categories> list = new ArrayList<Categories>();
        if(categories!=null) {
            list.addAll(categories);
        }
        return list;
	}


	/**
	 * Function which is used to get sport and it's corresponding categories.
	 * @return  ArrayList<SportsBean>
	 */
	public synchronized ArrayList<Categories> getSportsWithCategories() {
		// getting all sports + all categories.
        ArrayList<Categories> sportsList = new ArrayList<Categories>();
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            sportsList.addAll(categories);
			// Collects the ALL_SPORTS and MY_SPORTS entries and removes them, leaving individual
			// categories in sort order; e.g. rows ALL_SPORTS, BASEBALL, MY_SPORTS give just
			// BASEBALL.
			ArrayList<Categories> list = new ArrayList<Categories>();
			for (int i = 0; i < sportsList.size(); i++) {
				if (!TextUtils.isEmpty(sportsList.get(i).getStringId()) &&
					(sportsList.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS) == 0
					|| categories.get(i).getStringId().compareToIgnoreCase(STRINGID_MY_SPORTS) == 0)){
					list.add(sportsList.get(i));
				}
			}
			if (list.size() > 0){
				sportsList.removeAll(list);
			}
		}
		return sportsList;
	}

	/**
	 * Function which is used to get sports only. It will filter categories and return only sport id.
	 * @return  ArrayList<SportsBean>
     */
	public synchronized ArrayList<Categories> getSportsOnly() {
		ArrayList<Categories> sportsList = new ArrayList<Categories>();
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
		if (categories != null && categories.size() > 0) {
			sportsList.addAll(categories);
			// Same filter as getSportsWithCategories, also dropping the REBELETTES and
			// CHEERLEADERS string ids, all compared ignoring case.
			ArrayList<Categories> list = new ArrayList<Categories>();
			for (int i = 0; i < sportsList.size(); i++) {
				if (!TextUtils.isEmpty(sportsList.get(i).getStringId()) &&
						(sportsList.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS) == 0
								|| categories.get(i).getStringId().compareToIgnoreCase(STRINGID_MY_SPORTS) == 0
                                || sportsList.get(i).getStringId().compareToIgnoreCase(STRINGID_REBELLETTES) == 0
                                || categories.get(i).getStringId().compareToIgnoreCase(STRINGID_CHEERLEADERS) == 0
						)){
					list.add(sportsList.get(i));
				}
			}
			if (list.size() > 0){
				sportsList.removeAll(list);
			}
		}
		return sportsList;
	}

	/**
	 * To get string-id, for example-BASEBALL, from the category id.
	 * @param categoryId
	 * @return
	 */
	public synchronized String getStringIdFromCategoryId(int categoryId) {
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
		// Linear scan of the cache; entries with an empty stringId are skipped even if their id
		// matches, and an unknown id yields "". Example: id -2 returns the ALL_SPORTS row's
		// stringId.
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
					if (categories.get(i).getCategoryId() == categoryId) {
						return categories.get(i).getStringId();
                    }
				}
			}
		}
		return "";
	}

	/**
	 * To get the display title from the category id.
	 * @param categoryId
	 * @return
	 */
	public synchronized String getDisplayTitleFromCategoryId(int categoryId) {
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
		// Same lookup as getStringIdFromCategoryId but returns the title; "" when no entry with a
		// stringId has that id.
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
					if (categories.get(i).getCategoryId() == categoryId) {
						return categories.get(i).getDisplayTitle();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Function which returns sort order of a category
	 * @param stringId
	 * @return sort order int value
     */
	public synchronized int  getSortIdFromStringID(String stringId) {
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
		// Matches stringId ignoring case and returns its sort order; 0 when nothing matches, which
		// reads the same as a stored order of 0. Entries with an empty stringId are logged and
		// skipped.
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
					if (categories.get(i).getStringId().equalsIgnoreCase(stringId)) {
						return categories.get(i).getSortOrder();
					}
				} else {
					Logger.e("Empty stringId passed");
				}
			}
		}
		return 0;
	}

    /**
	 * function to get list of category that has schedules
	 * @return ArrayList<CategoriesBean>
	 */
	public synchronized ArrayList<Categories> getSportsHavingSchedules() {

		ArrayList<Categories> sportsList = new ArrayList<>();
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
		// Keeps entries whose showInSideMenu value is 1, in cache order; any other value excludes
		// the entry.
		if (categories != null && categories.size() > 0) {
			for (int i=0; i<categories.size(); i++) {
				if (categories.get(i).getShowInSideMenu() == 1) {
					sportsList.add(categories.get(i));
				}
			}
		}
		return sportsList;
	}

	/**
	 * To get live URL for listen live from the string-id, for example-BASEBALL.
	 * @param stringId
	 * @return
	 */
	public synchronized String getListenLiveURL(String stringId) {
        if(categories==null){
            categories= getAllSportsCategoriesFromDb();
        }
		// Case-insensitive stringId match returning the stored live stream URL; null when no entry
		// matches.
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
					if (categories.get(i).getStringId().equalsIgnoreCase(stringId)) {
						return categories.get(i).getLiveStreamUrl();
					}
				} else {
					Logger.e("Empty stringId passed");
				}
			}
		}
		return null;
	}


	/**
	 * Update sports selection status into db.
	 * @param category
	 */
	public synchronized void updateSportSelectionStatusInDb(Categories category) {
		if(category == null){
			Log.w(TAG, "updateSportSelectionStatusInDb() : sportsBean is null. Unable to update selection status in db");
		} else {
            // The cache is invalidated first so the next read picks up the new flag.
            categories = null;

			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			ContentValues sportContent = new ContentValues();
			sportContent.put("category_id", category.getCategoryId());
			sportContent.put("is_selected", category.isSelected() ? 1 : 0);

			// Updates only the row whose category_id matches; category_id in the values is written
			// back with the same number.
			int	rows = resolver.update(uri, sportContent, "category_id" + " = ?",
					new String[] { String.valueOf(category.getCategoryId()) });

			Log.d(TAG, "updateSportSelectionStatusInDb(): Number of affected rows = " + rows);

			// The modified time moves only when a row changed, so an unknown id does not make the
			// next sync run.
			if (rows > 0) {
                setModifiedTime(System.currentTimeMillis());
            }
		}
	}

	/**
	 * Update when user favorite some sports.
	 * @param commaSepCategoryIds
	 * @return
	 */
	public synchronized int updateUserFavouriteSports(String commaSepCategoryIds) {
		int updatedRows = 0;
		// Only the listed ids are set to selected; rows not listed keep their current flag.
		if(!TextUtils.isEmpty(commaSepCategoryIds)) {

            categories = null;

			// Example: "3,7" issues two updates, for category_id "3" and "7", and returns the sum
			// of the rows each update changed.
			String[] ids = commaSepCategoryIds.split(",");
			ContentValues[] content = new ContentValues[ids.length];

			Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
			for (int i=0; i<ids.length; i++) {
				content[i] = new ContentValues();
				content[i].put("category_id", ids[i]);
				content[i].put("is_selected", 1);
				updatedRows = updatedRows + resolver.update(uri, content[i], "category_id" + " = ?", new String[] {ids[i]});
			}
			// The modified time is stamped even if no row matched.
			setModifiedTime(System.currentTimeMillis());
		}
		Log.d(TAG, "updateUserFavouriteSports(): Number of affected rows = " + updatedRows);
		return updatedRows;
	}
	
	/**
	 * Function to update the preference to un-favorite all the sports.
	 */
	public synchronized void deleteAllFavorites() {

        categories = null;

		Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

		ContentValues content = new ContentValues();
		content.put("is_selected", 0);

		// A null selection clears is_selected on every row; the modified time is stamped whatever
		// the row count.
		int updatedRows = resolver.update(uri, content, null, null);
		setModifiedTime(System.currentTimeMillis());
		Log.d(TAG, "deleteAllFavorites(): Number of affected rows = " + updatedRows);
	}

	/**
	 * Service proxy for the Rest calls.
	 */
	private interface UserServiceProxy {
		/**
		 * Paths are relative to the base URL from Config value 111 used by the callers below; each
		 * call blocks and returns the raw Retrofit response.
		 */
		@POST("/propertybag")
		retrofit.client.Response savePropertyBag(@Body PropertyBag propertyBag);

		@GET("/propertybag/{propertyName}")
		retrofit.client.Response getPropertyBag(@Path("propertyName") String propertyName);
	}

	/**
	 * Syncing all selected sports with server. Sync with server if there is
	 * something new. Make a service call to update user information.
	 * @return
	 */
	public ServiceResponse syncFavouriteSportsToServer() throws AppException {
        ServiceResponse response = null;
		// Returns null without a request unless the login state is 1, and also when a sync is
		// already running or nothing changed.
		if (AuthManager.Instance.getLoginState() == 1) {
			if (isSyncAlreadyRunning) {
				Log.d(TAG, "syncFavouriteSportsToServer(): Sync is already in progress, returning...");
			} else {
				String prefFile = getUserPreferencesFile();
				// Both times come from the current user's file, defaulting to 0. Example: updated
				// 2000 and synced 1000 runs a sync, synced 3000 skips it, and a sync time of 0
				// always runs one.
				mLastUpdated = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, (long) 0);
				mLastSync = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, (long) 0);

				if ((mLastSync == 0) || (mLastSync < mLastUpdated)) {
                    isSyncAlreadyRunning = true;

					UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);
                    // The property value is the comma-separated selected category ids, e.g. "3,7",
                    // or "" when none are selected.
                    String json = getCommaSeparatedSelectedSports();

                    PropertyBag propertyBag = new PropertyBag(FAVORITE_SPORTS_PROPERTY, json);

                    retrofit.client.Response r = null;
                    ErrorInfo errInfo = null;
                    try{
                        ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(111) + "/propertybag", true, true, propertyBag, PropertyBag.class);
                        r = service.savePropertyBag(propertyBag);
                    }
                    catch(RetrofitError error){
                        // Only one retry is made. If the retry throws a RetrofitError, its error
                        // info is kept and reported below.
                        if(ServiceHelper.shouldRetry(error)){
                            ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(111) + "/propertybag", true, true, propertyBag, PropertyBag.class);
                            try{
                                r = service.savePropertyBag(propertyBag);
                            }
                            catch(RetrofitError retryError){
                                errInfo = ServiceHelper.getErrorInfo(retryError);
                            }
                        }
                        else{
                            errInfo = ServiceHelper.getErrorInfo(error);
                        }
                    }

                    // With no response the flag is cleared and an AppException carries either the
                    // request's error info or a generic one.
                    if(r==null){
                        isSyncAlreadyRunning = false;
                        if(errInfo!=null){
                            throw new AppException(errInfo);
                        }
                        else{
                            throw new AppException(new ErrorInfo(12, "An error occurred while processing server data."));
                        }
                    }

                    // The sync time is saved only after a response arrives, so a failed sync is
                    // attempted again on the next call.
                    setLastSyncTime(System.currentTimeMillis());
                    isSyncAlreadyRunning = false;
                    // The Retrofit response body is converted into a ServiceResponse for the
                    // caller.
                    response = ServiceHelper.getResponse(r, ServiceResponse.class);
				} else {
					Log.d(TAG, "syncFavouriteSportsToServer(): No need to sync, data is upto date");
				}
			}
		}
        return response;
	}

    public synchronized void clearCategories() {
        // Drops the cache so the next read reloads it from the table.
        categories =null;
    }

	/**
	 * Get user favorite sports from server.
	 */
	public PropertyBagResponse getUserFavoriteSports() throws AppException {
		PropertyBagResponse response = null;
		// Same login check and single-retry flow as the sync, reading the FavoriteSports property;
		// unlike the sync it keeps no running flag or timestamps.
		if (AuthManager.Instance.getLoginState() == 1) {
			try{
				UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);
				retrofit.client.Response r = null;
				ErrorInfo errInfo = null;
				try{
					ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(111) + "/" + FAVORITE_SPORTS_PROPERTY, true, false, null, null);
					r = service.getPropertyBag(FAVORITE_SPORTS_PROPERTY);
				}
				catch(RetrofitError error){
					if(ServiceHelper.shouldRetry(error)){
						ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(111) + "/" + FAVORITE_SPORTS_PROPERTY, true, false, null, null);
						// A RetrofitError from this retry goes to the outer catch, which wraps it
						// in an AppException with its error info.
						r = service.getPropertyBag(FAVORITE_SPORTS_PROPERTY);
					}
					else{
						errInfo = ServiceHelper.getErrorInfo(error);
					}
				}

				if(r==null){
					if (errInfo != null) {
						throw new AppException(errInfo);
					} else {
						throw new AppException(new ErrorInfo(12, "An error occurred while processing server data."));
					}
				}
				else{
					response = ServiceHelper.getResponse(r, PropertyBagResponse.class);
				}
			}
			catch(RetrofitError e){
				throw new AppException(ServiceHelper.getErrorInfo(e), e);
			}
			catch(AppException ae){
				// AppExceptions thrown above pass through unchanged instead of being wrapped as
				// unknown errors by the catch below.
				throw ae;
			}
			catch(Exception e){
				Logger.logException(e);
				// Any other failure is logged and wrapped with a generic unknown-error info.
				throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
			}
		}
		return response;
	}

	/**
	 * Function to return the id (category id) of all the favorite sports.
	 * @return
	 */
	private synchronized ArrayList<Integer> getSelectedSportsFromDb() {
		// Null, not an empty list, is returned when no row is selected, so callers check for null.
		ArrayList<Integer> sportsIds = null;

		Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		// Selects rows where is_selected equals "1", projecting only _id and category_id.
		String selection = String.format("%s=?", "is_selected");
		String[] selectionArgs = new String[] {String.valueOf(1)};
		
		String[] projection = new String[] {"_id", "category_id"};

		Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				sportsIds = new ArrayList<>(cursor.getCount());
				do {
					int id = cursor.getInt(cursor.getColumnIndex("category_id"));
					sportsIds.add(id);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return sportsIds;
	}

	/**
	 * Function to return the comma separated list of the ids of all the favorite sports.
	 * @return
	 */
	public synchronized String getCommaSeparatedSelectedSports() {
		ArrayList<Integer> idsList;
		String ids = "";
		// Example: selected ids 3 and 7 build "3,7," and the trailing comma is cut to give "3,7";
		// no selection gives "".
		idsList = getSelectedSportsFromDb();
		int i;
		if (idsList != null && idsList.size() > 0) {
			ids = new String();
			for (i=0; i<idsList.size(); i++) {
				ids = ids + String.valueOf(idsList.get(i)) + ",";
			}
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
			}
        }
		return ids;
	}

	/**
	 * Function to get last time of the server sync.
	 * @return
	 */
	private synchronized long getLastSyncTime() {
		return mLastSync;
	}

	/**
	 * Function to set the last time of the server sync.
	 */
	private synchronized void setLastSyncTime(long timestamp) {
		// The in-memory time is always updated, but it is persisted only when a user file exists,
		// meaning a logged-in user with a non-empty id.
		mLastSync = timestamp;
		String prefFile = getUserPreferencesFile();
		if(!TextUtils.isEmpty(prefFile)) {
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, timestamp);
		}
	}

	/**
	 * Function to last time the changes were made to the list of the favorite
	 * sports.
	 * @return
	 */
	private synchronized long getModifiedTime() {
		return mLastUpdated;
	}

	/**
	 * Function to set the last time the changes were made to the list of the
	 * favorite sports.
	 */
	private synchronized void setModifiedTime(long timestamp) {
		// Same rule as setLastSyncTime; a change made while logged out moves only the in-memory
		// value, which syncFavouriteSportsToServer replaces from preferences before comparing.
		mLastUpdated = timestamp;
		String prefFile = getUserPreferencesFile();
		if(!TextUtils.isEmpty(prefFile)) {
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, timestamp);
		}
	}

	/**
	 * Function to get the preference file of the current user.
	 * @return
	 */
	public String getUserPreferencesFile() {
        String prefFile = null;
		// Per-user file name is "user_" plus the user id, e.g. id 42 gives "user_42"; null when
		// not logged in or the id is empty.
		if (AuthManager.Instance.getLoginState() == 1) {
			String userId = AuthManager.Instance.getUserId();
			if (!TextUtils.isEmpty(userId)) {
                prefFile = "user_" + userId;
            }
		}
		return prefFile;
	}


    //Returns selected prefernce ids of user categories
    public String getselectedCategoriesIds(String defaultValue){
        // A null or empty default is replaced by "0" before the lookup.
        return PreferencesManager.Instance.retrieveValue(String.class, mPrefFile, "pref_selected_category_ids",TextUtils.isEmpty(defaultValue) ? "0" : defaultValue);
    }

    //Returns selected category code of user categories
    public String getselectedCategoriesCode(){
        // Falls back to an empty string when no code is stored.
        return PreferencesManager.Instance.retrieveValue(String.class, mPrefFile, "pref_selected_category_code", "");
    }

    /**
     * Set the User Push tags based on this list of selected sports
     */
    public void setPushNotificationTags() {
        // Runs only when push is supported and Config flag 2000 is on; one tag group is built per
        // category from getSportsWithCategories, so ALL_SPORTS and MY_SPORTS get none.
        if (BaseApplication.theInstance().isPushNotificationsSupported() && Config.Instance.getConfigBoolVal(2000)) {
            ArrayList<Categories> sports = getSportsWithCategories();
            if (sports != null && !sports.isEmpty()) {
                // The array has a slot per category; a category with empty or tagless notification
                // JSON leaves its slot null, and the array is passed on with those nulls.
                NotificationTagGroup[] sportGroups = new NotificationTagGroup[sports.size()];

                for (int i = 0; i < sportGroups.length; ++i) {
                    Categories aCategory = sports.get(i);

                    if (aCategory != null && !TextUtils.isEmpty(aCategory.getNotificationJson())) {
                        com.symenix.android.base.interfaces.NotificationTags[] notificationTags = new Gson().fromJson(aCategory.getNotificationJson(), com.symenix.android.base.interfaces.NotificationTags[].class);
                        if (notificationTags != null && notificationTags.length > 0) {
                            com.symenix.android.base.interfaces.NotificationTags[] tags = new com.symenix.android.base.interfaces.NotificationTags[notificationTags.length];
                            for (int j = 0; j < notificationTags.length; ++j) {
                                // The tag name falls back to the tag code when absent; a tag is
                                // enabled when its category is a favorite or the tag is enabled by
                                // default.
                                tags[j] = new com.symenix.android.base.interfaces.NotificationTags(notificationTags[j].getTagName() == null ? notificationTags[j].getTagCode() : notificationTags[j].getTagName(),
                                        notificationTags[j].getTagCode(), aCategory.isSelected() || notificationTags[j].isTagDefaultEnabled());
                            }

                            sportGroups[i] = new NotificationTagGroup(aCategory.getDisplayTitle(),
                                    aCategory.getStringId(), tags);
                        }
                    }
                }
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                // Groups are registered under the RemoteConfig notification type.
                pushHelper.setComplexNotificationTagGroups(PushNotificationHelper.NotificationType.RemoteConfig, sportGroups);
                if (pushHelper.getUserPushPreference()) {
                }
            }
        }
    }

    /**
     * Set the User Push tags based on this list of selected sports
     */
    public void setPushNotificationTags(String defaultGroupId) {
        if (BaseApplication.theInstance().isPushNotificationsSupported() && Config.Instance.getConfigBoolVal(2000)) {
            ArrayList<Categories> sports = getSportsWithCategories();
            if (sports != null && !sports.isEmpty()) {
                NotificationTagGroup[] sportGroups = new NotificationTagGroup[sports.size()];

                for (int i = 0; i < sportGroups.length; ++i) {
                    Categories aCategory = sports.get(i);

                    if (aCategory != null && !TextUtils.isEmpty(aCategory.getNotificationJson())) {
                        com.symenix.android.base.interfaces.NotificationTags[] notificationTags = new Gson().fromJson(aCategory.getNotificationJson(), com.symenix.android.base.interfaces.NotificationTags[].class);
                        if (notificationTags != null && notificationTags.length > 0) {
							com.symenix.android.base.interfaces.NotificationTags[] tags = new com.symenix.android.base.interfaces.NotificationTags[notificationTags.length];
							for (int j = 0; j < notificationTags.length; ++j) {
								// Only the group whose stringId equals defaultGroupId, ignoring
								// case, gets its tags enabled; favorites and tag defaults play no
								// part here.
								tags[j] = new com.symenix.android.base.interfaces.NotificationTags(notificationTags[j].getTagName() == null ? notificationTags[j].getTagCode() : notificationTags[j].getTagName(),
										notificationTags[j].getTagCode(), aCategory.getStringId().equalsIgnoreCase(defaultGroupId));
							}


							sportGroups[i] = new NotificationTagGroup(aCategory.getDisplayTitle(),
                                    aCategory.getStringId(), tags);
                        }
                    }
                }

                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                pushHelper.setComplexNotificationTagGroups(PushNotificationHelper.NotificationType.RemoteConfig, sportGroups);
                // When the user's push preference is on, all tags are added at once through the
                // helper.
                if (pushHelper.getUserPushPreference()) {
					pushHelper.addAllTags(CoreApplication.theInstance());
                }
            }
        }
    }

}
