/*
 * Syncs the user's segments from the segments service into the local MyGroupsList provider table,
 * keeps push-notification tags and MyGroups favorites in step, and reports progress through local
 * broadcasts. refreshUserSegments drives the flow: it fetches the list, upserts rows through
 * insertToDB and insertOrUpdate, deletes rows whose ids the server no longer returns, auto-adds
 * hidden or selected segments for a logged-in user, and then prunes favorites. Other methods
 * subscribe or unsubscribe through the service before updating UserManager, toggle push tags for a
 * user's groups, and read segments back from the table.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.segments.SegmentInfo;
import com.melvoto.android.core.sal.segments.SegmentInfoResponse;
import com.melvoto.android.core.sal.segments.SegmentsService;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public enum SegmentsManager {
	Instance;

	/* Constants */
	private final String mLogTag = "SEGMENTS_MGR";
	/**
	 * These action strings are computed from CoreApplication's package name when the enum class
	 * first initializes.
	 */
	public static final String USER_MY_GROUPS_REFRESHING = CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_REFRESHING";
	public static final String USER_MY_GROUPS_REFRESHED = CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_REFRESHED";
	public static final String USER_MY_GROUPS_UPDATING = CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_UPDATING";
	public static final String USER_MY_GROUPS_UPDATED = CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_UPDATED";

	public void init() {
		//Do manager init here.
	}

	/**
	 * REFRESHING always goes out first and REFRESHED last, even after a failure. UPDATING and
	 * UPDATED bracket the local changes, and the catch sends UPDATED only if UPDATING was already
	 * sent, so listeners see each pair balanced.
	 */
	public void refreshUserSegments() {
		boolean updatingIntentBroadcast = false;
		this.broadcastEvent(USER_MY_GROUPS_REFRESHING);

		try {
			SegmentInfoResponse response = SegmentsService.Instance.getUserSegments();
			SegmentInfo[] data = null;

			// An unsuccessful response or an empty list leaves the table and favorites untouched,
			// and only REFRESHING and REFRESHED are broadcast.
			if (response != null && response.isSuccess) {
				data = response.data;

				if (data != null && data.length > 0) {
					UserManager.Instance.getUserDataByType(FavoriteType.MyGroups);
					Integer[] ids = new Integer[data.length];
					List<Integer> myGroupsOnly = new ArrayList<Integer>();

					//Collect all segment ids and the ids of the selected segments.
					int ctr = 0;

					// ids gathers every id the server returned. It drives both the NOT IN lookup
					// below and the favorites pruning at the end.
					for (SegmentInfo s : data) {
						ids[ctr++] = Integer.valueOf(s.getId());

						if (s.isSelected()) {
							myGroupsOnly.add(s.getId());
						}
					}

					/* Update db with all segments */
					this.insertToDB(data);

					/* Clear push notifications and user prefs of segments that no longer exist */
					SegmentInfo[] segmentsToDelete = this.getSegmentsFromDB(ids, false);

					// The upsert has already run, so a NOT IN lookup on ids returns the rows
					// missing from this response. For example, server ids {3,7} against table ids
					// {3,5,7} yield segment 5.
					if (segmentsToDelete != null && segmentsToDelete.length > 0) {
						Integer[] delIds = new Integer[segmentsToDelete.length];
						Set<String> tags = new HashSet<String>();
						ctr = 0;

						for (SegmentInfo segmentToDelete : segmentsToDelete) {
							delIds[ctr++] = Integer.valueOf(segmentToDelete.getId());

							// Segments without a tag still get their rows deleted but contribute
							// nothing to removeTags.
							if (!TextUtils.isEmpty(segmentToDelete.getTag())) {
								tags.add(segmentToDelete.getTag());
							}
						}

						if (!tags.isEmpty()) {
							String msg = "Clearing push notification tags of segments that no longer exist.";
							Logger.d(this.mLogTag, msg);
							//Remove push tags here
							BaseApplication.theInstance().getPushNotificationHelper().removeTags(BaseApplication.theInstance(), tags);
						}

						// This inner try keeps a failed delete from aborting the refresh, so the
						// favorites steps below still run.
						try {
							Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList);
							ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
							String selection = String.format("%s IN (%s)", "segment_id", StringHelper.getCSV(delIds));
							int rowsDeleted = contentResolver.delete(contentUri, selection, null);
							String msg = String.format("Deleted %d segments that no longer exist.", rowsDeleted);
							Logger.d(this.mLogTag, msg);
						} catch (Exception e3) {
							Logger.e(this.mLogTag);
							Logger.e(this.mLogTag, "Error deleting non-existent segments.");
						}
					}

					this.broadcastEvent(USER_MY_GROUPS_UPDATING);
					updatingIntentBroadcast = true;

					/* User logged in to the app (state 1)? Auto-add segments that are hidden from the user or already selected */
					if (AuthManager.Instance.getLoginState() == 1) {
						Set<String> tags = new HashSet<String>();

						for (SegmentInfo s : data) {
							// A segment qualifies if it is hidden from the user or already
							// selected. The userFavoriteExists check stops existing favorites from
							// being re-added or re-tagged. A failure on one segment is logged and
							// the loop moves on to the next.
							if (!s.isVisibleToUser() || s.isSelected()) {
								try {
									if (!UserManager.Instance.userFavoriteExists(FavoriteType.MyGroups, s.getId())) {
										UserManager.Instance.manipulateMyGroups(s.getId(), 1, true);
										tags.add(s.getTag());
									}
								} catch (Exception e) {
									Logger.logException(this.mLogTag, e);
								}
							}
						}

						if (!tags.isEmpty()) {
							String msg = "Clearing push notification tags of segments that no longer exist.";
							Logger.d(this.mLogTag, msg);
							//Add push tags here
							BaseApplication.theInstance().getPushNotificationHelper().addTags(BaseApplication.theInstance(), tags);
						}
					}

					/* Delete the favorites from the user table. These groups that are no longer on the server need to be removed */
					UserManager.Instance.deleteAllFavorites(FavoriteType.MyGroups, ids, false, true);
					// This closes the UPDATING pair on the normal path. If an exception is thrown
					// after UPDATING, the catch block sends UPDATED instead.
					this.broadcastEvent(USER_MY_GROUPS_UPDATED);
				}
			}
		} catch (Exception e) {
			Logger.e(this.mLogTag, "Exception while attempting to refresh segment information.");

			if (updatingIntentBroadcast) {
				this.broadcastEvent(USER_MY_GROUPS_UPDATED);
			}

			Logger.logException(this.mLogTag, e);
		}

		this.broadcastEvent(USER_MY_GROUPS_REFRESHED);
	}

	/**
	 * Returns 0 on success. Returns 12 when the service gives a null or unsuccessful response, and
	 * the AppException's own code when one is thrown. The local MyGroups store changes only after
	 * the server confirms. Only AppException is caught, so other exceptions reach the caller.
	 */
	public int subscribeToGroup(int segmentId, boolean subscribe) {
		int error = 0; //No error.

		try {
			final ServiceResponse response;

			if (subscribe) {
				response = SegmentsService.Instance.addUserSegments(new Integer[] {segmentId});
			} else {
				response = SegmentsService.Instance.removeUserSegments(new Integer[] {segmentId});
			}

			if (response != null && response.isSuccessful()) {
				//Update the local store after a successful subscribe/unsubscribe call.
				UserManager.Instance.manipulateMyGroups(segmentId, 1, subscribe);
			} else {
				error = 12; //Hard-coded error code.
			}
		} catch (AppException e) {
			Logger.logException(this.mLogTag, e);
			error = e.getError().getError();
		}

		return error;
	}

	/**
	 * Reads the user's MyGroups ids from UserManager, looks up their rows in the segment table to
	 * collect tags, then adds or removes all those tags in one call. A failure while reading user
	 * data is printed and treated as having no groups, so no tag call is made. Ids with no stored
	 * row add no tags.
	 */
	public void updateSegmentPushTags(String userId, boolean enable) {
		List<Integer> segments = null;

		try {
			segments = UserManager.Instance.getUserData(userId, FavoriteType.MyGroups, 1, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Set<String> tags = new HashSet<String>();

		if (segments != null && !segments.isEmpty()) {
			SegmentInfo[] data = this.getSegmentsFromDB(segments.toArray(new Integer[segments.size()]), true);

			if (data != null && data.length > 0) {
				for (SegmentInfo segment : data) {
					if (segment != null && !TextUtils.isEmpty(segment.getTag())) {
						tags.add(segment.getTag());
					}
				}
			}
		}

		// An empty tag set skips the push helper entirely, whether enabling or disabling.
		if (!tags.isEmpty()) {
			if (enable) {
				//Add push tags here
				BaseApplication.theInstance().getPushNotificationHelper().addTags(BaseApplication.theInstance(), tags);
			} else {
				BaseApplication.theInstance().getPushNotificationHelper().removeTags(BaseApplication.theInstance(), tags);
			}
		}
	}

	/**
	 * Reads only the local table, never the service. Returns null when the segment has no row or
	 * the query fails.
	 */
	public SegmentInfo getGroupInfo(int segmentId) {
		SegmentInfo segment = null;

		//Get it out of the local storage:
		segment = this.getSegmentFromDB(segmentId);

		return segment;
	}

	//Applies to all segments; -99999 stands for every segment.
	public boolean enableAllSegmentNotificationsInDB(boolean enable) {
		/* Update group info to the database */
		int value = enable ? 1 : 0;
		boolean result = UserManager.Instance.updateMyGroupsData(-99999, value);

		return result;
	}

	public boolean updateGroupNotificationStatus(int segmentId, boolean enable) {
		/* Update group info to the database */
		int value = enable ? 1 : 0;
		// Writes 1 or 0 for just this segment and passes back UserManager's result.
		boolean result = UserManager.Instance.updateMyGroupsData(segmentId, value);

		return result;
	}

	/* Private Methods */
	private SegmentInfo[] loadFromPreferences() {
		SegmentInfo[] segmentInfos = null;

		String key = "segmentinfo";
		String prefName = "segments";
		String defaultValue = null;
		String jsonInfo = PreferencesManager.Instance.retrieveValue(String.class, prefName, key, defaultValue);

		try {
			if (!TextUtils.isEmpty(jsonInfo)) {
				SegmentInfoResponse segmentInfo = new Gson().fromJson(jsonInfo, SegmentInfoResponse.class);
				SegmentInfo[] segmentInfoArray = new Gson().fromJson(jsonInfo, SegmentInfo[].class);
				segmentInfos = segmentInfo.data;
			}
		} catch (JsonSyntaxException jse) {
			Logger.logException(jse);
			Logger.e("Error - Config info JSON read from the preferences file is Invalid.");
		}

		return segmentInfos;
	}

	/**
	 * Uses the same file and key that loadFromPreferences reads.
	 */
	private void saveToPreferences(SegmentInfo[] segmentInfos) {
		String key = "segmentinfo";
		String prefName = "segments";

		try {
			String json = new Gson().toJson(segmentInfos, SegmentInfoResponse[].class);
			PreferencesManager.Instance.storeKeyValue(String.class, prefName, key, json);
		} catch (JsonSyntaxException jse) {
			Logger.logException(jse);
			Logger.e("Error - Saving SegmentInfo JSON to the preferences file.");
		}
	}

	/**
	 * The intent carries only the action string, with no extras, and is sent through
	 * CoreApplication's local broadcast.
	 */
	private void broadcastEvent(String broadcast) {
		Intent intent = new Intent(broadcast);
		CoreApplication.getInstance().localBroadcast(intent);
	}

	/**
	 * Builds one ContentValues per segment, keyed by segment id, so a duplicate id in the input
	 * keeps only its last entry. rec_updated_date is set to the current DB timestamp and
	 * rec_status to ready before everything goes to insertOrUpdate.
	 */
	private void insertToDB(SegmentInfo[] segmentInfos) {
		Map<Integer, ContentValues> segmentMap = new HashMap<Integer, ContentValues>();

		for (SegmentInfo info : segmentInfos) {
			ContentValues v = new ContentValues();
			String key = "segment_id";
			v.put(key, info.getId());
			key = "segment_name";
			v.put(key, info.getName());
			key = "segment_info";
			v.put(key, info.getInfo());
			key = "segment_tag";
			v.put(key, info.getTag());
			key = "thumb_url";
			v.put(key, info.getThumbUrl());
			key = "read_only";
			v.put(key, info.isReadOnly() ? 1 : 0);
			key = "visible_to_user";
			v.put(key, info.isVisibleToUser() ? 1 : 0);

			try {
				// modified_date is left out when the server sends none or the date fails to parse.
				// insertOrUpdate then never schedules an update for that existing row.
				if (info.getModifiedDate() != null) {
					key = "modified_date";
					v.put(key, DateTimeHelper.getServerModifiedTimestamp(info.getModifiedDate()));
				}
			} catch (ParseException e1) {
				Logger.e("Error - parsing server sent segment timestamp.");
				Logger.logException(e1);
			}

			key = "rec_updated_date";
			v.put(key, DateTimeHelper.getDBModifiedTimestamp());
			key = "rec_status";
			v.put(key, DatabaseManager.DB_REC_STATUS.ready.toString());
			segmentMap.put(info.getId(), v);
		}

		this.insertOrUpdate(segmentMap);
	}

	/** Helper Methods that deal with db **/
	private void insertOrUpdate(Map<Integer, ContentValues> segmentMap) {
		ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList);
		//Build select with segmentIds
		String key = "segment_id";
		String key2 = "modified_date";
		String[] projection = {"_id", key, key2};
		String selection = String.format("%s IN (%s)", key, StringHelper.getCSV(segmentMap.keySet().toArray()));
		Cursor cursor = null;
		ContentValues cv;
		final List<ContentValues> contentValuesToUpdate = new ArrayList<ContentValues>();
		String modifiedDateFromDB;
		String modifiedDateFromServer;

		try {
			cursor = contentResolver.query(contentUri, projection, selection, null, null);

			if (cursor != null && cursor.moveToFirst() ) {
				//Record exists, iterate through and add to DB if modified date is different
				do {
					cv = segmentMap.remove( cursor.getInt(cursor.getColumnIndex(key)) );
					// Remove added after checked. Remove any remaining items and insert it
					modifiedDateFromDB = cursor.getString(cursor.getColumnIndex(key2));
					modifiedDateFromServer = cv.getAsString(key2);

					if ((modifiedDateFromServer != null) &&
							( (modifiedDateFromDB == null) || (modifiedDateFromServer.compareToIgnoreCase(modifiedDateFromDB) != 0) ) ){
						contentValuesToUpdate.add(cv);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// If the query fails part way through, ids not yet removed stay in the map and go to
			// bulkInsert below.
			Logger.logException(this.mLogTag, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		//Nonexistent records to insert:
		if (segmentMap.isEmpty()) {
			Logger.d(this.mLogTag, "No new segments to insert");
		} else {
			Logger.d(this.mLogTag, String.format(Locale.US, "[%d] new segments to insert", segmentMap.size() ));
			contentResolver.bulkInsert(contentUri, segmentMap.values().toArray(new ContentValues[segmentMap.values().size()]));
		}

		if ( contentValuesToUpdate.isEmpty()) {
			Logger.d(this.mLogTag, "No segments to update in the database.");
		} else {
			Logger.d(this.mLogTag, String.format(Locale.US, "[%d] modified segments to update in the database", contentValuesToUpdate.size()) );

			for ( ContentValues contentValues : contentValuesToUpdate) {
				selection = String.format("%s = ?", key);
				String id = String.valueOf(contentValues.get(key));
				// Dropping segment_id leaves the id only in the where clause. modified_date is
				// then replaced with DateTimeHelper.getDBModifiedTimestamp() before the update.
				contentValues.remove(key);
				contentValues.put(key2, DateTimeHelper.getDBModifiedTimestamp());
				Logger.d(this.mLogTag, String.format("Updating segment[%s] in the database.", id ) );
				contentResolver.update(contentUri, contentValues, selection, new String[]{id});
			}
		}
	}

	private SegmentInfo getSegmentFromDB(int segmentId) {
		SegmentInfo[] segment = getSegmentsFromDB(new Integer[] {segmentId}, true);
		// Returns the first matching row, or null when the lookup finds none or fails.
		return (segment == null || segment.length == 0) ? null : segment[0];
	}

	/**
	 * includeSegmentIds chooses IN or NOT IN over the comma-separated ids. Each returned
	 * SegmentInfo is built from five columns: id, name, info, tag and thumb_url. A query error is
	 * logged and yields null.
	 */
	private SegmentInfo[] getSegmentsFromDB(Integer[] segmentIds, boolean includeSegmentIds) {
		SegmentInfo segment;
		SegmentInfo[] segments;
		ContentResolver contentResolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
		Uri contentUri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList);
		String segmentIdKey = "segment_id";
		String selection = String.format("%s %s (%s)", segmentIdKey, (includeSegmentIds ? "IN" : "NOT IN"), StringHelper.getCSV(segmentIds));
		Cursor cursor = null;
		List<SegmentInfo> segmentsToReturn = null;

		try {
			cursor = contentResolver.query(contentUri, null, selection, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				//Build a SegmentInfo for each matching row
				segmentsToReturn = new ArrayList<SegmentInfo>();

				do {
					segment = new SegmentInfo(cursor.getInt(cursor.getColumnIndex(segmentIdKey)),
							cursor.getString(cursor.getColumnIndex("segment_name")),
							cursor.getString(cursor.getColumnIndex("segment_info")),
							cursor.getString(cursor.getColumnIndex("segment_tag")),
							cursor.getString(cursor.getColumnIndex("thumb_url")));
					segmentsToReturn.add(segment);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.logException(this.mLogTag, e);
			segmentsToReturn = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Both no rows and an error come back as null rather than an empty array, so callers must
		// check for null.
		segments = (segmentsToReturn == null || segmentsToReturn.isEmpty()) ? null : segmentsToReturn.toArray(new SegmentInfo[segmentsToReturn.size()]);
		return segments;
	}
}
