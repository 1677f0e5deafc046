/*
 * Content provider over one SQLite table, dynamic_feed. Inserts run in transactions and notify
 * observers of the URI given; query picks its mode from substrings of the URI: row counts per
 * group type, the newest modification date, raw SQL, or a plain table query. Static helpers clear
 * rows by group type, category and feed name, and find the earliest or latest dated row without
 * going through a ContentResolver.
 */
package com.melvoto.android.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.DatabaseManager;

public class ListProvider extends ContentProvider {
	
	/**
	 * Computed when the class loads, so CoreApplication's instance must already exist by then; the
	 * authority is the package name plus ".listprovider".
	 */
	public static final String AUTHORITY = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".listprovider";
	private static final String mLogTag = "LIST_PROVIDER";
	
	public static Uri getContentUri() {
		return Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), "dynamic_feed");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(Uri uri, ContentValues record) {
		SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
		db.beginTransaction();
		Uri newUri = null;
        try
        {
            // Set before the insert so success returns the incoming URI; the catch resets it to
            // null, which is how callers tell a failed insert apart, and the change notification
            // is sent only after a successful insert.
            newUri = uri; // Default to incoming URI, assuming no DB failure.
            db.insertOrThrow("dynamic_feed", null, record);
	        db.setTransactionSuccessful();
	        getContext().getContentResolver().notifyChange(newUri, null);
        } catch (SQLiteException e) {
        	e.printStackTrace();
        	newUri = null;
        } finally {
        	db.endTransaction();
        }
        return newUri;	
	}

    @Override
    public int bulkInsert(Uri uri, ContentValues[] records) {
        int ret = 0;

        SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
        db.beginTransaction();
        try {
            for (ContentValues record : records) {
                // Each record has its own catch, so one failing row is logged and skipped while
                // the others still commit in the same transaction.
                try {
                    db.insertOrThrow("dynamic_feed", null, record);
                } catch (SQLiteException ex) {
                    Logger.e(mLogTag, "Exception inserting bulk record.");
                    Logger.logException(mLogTag, ex);
                }
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // The result is records.length whatever the per-row outcome: 5 records with one
            // rejected still return 5.
            ret = records.length;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return (ret);
    }

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getReadableDatabase(getContext());
            // Matching is case-insensitive on the whole URI string and tried in this order, so a
            // URI containing both /count/ and /rawquery/ is treated as a count.
            String uriStr = uri.toString().toLowerCase();
            if (uriStr.contains("/count/")) {
                projection = new String[] { "COUNT(*)" };
                selection = String.format("%s=?", "group_type");
                // The last path segment is the group_type value: a URI ending in /count/2 counts
                // rows whose group_type is 2.
                selectionArgs = new String[] { uri.getLastPathSegment() };
                sortOrder = null; // Clear sort order since this is a count.
                cursor = db.query("dynamic_feed", projection, selection, selectionArgs, null, null, sortOrder);
            } else if (uriStr.contains("/lastmodified/")) {
                projection = new String[] { "modified_date" };
                sortOrder = "modified_date" + " DESC";
                selection = String.format("%s=?", "group_type");
                selectionArgs = new String[] { uri.getLastPathSegment() };
                // Sorted descending and limited to one row, so the cursor holds only the newest
                // modified_date for that group type, or no row if none match.
                cursor = db.query("dynamic_feed", projection, selection, selectionArgs, null, null, sortOrder, "1");
            } else if (uriStr.contains("/rawquery/")) {
                // In this mode the selection argument carries the full SQL statement and
                // selectionArgs its bound values; projection and sort order are ignored.
                cursor = db.rawQuery(selection, selectionArgs);
            } else {
                cursor = db.query("dynamic_feed", projection, selection, selectionArgs, null, null, sortOrder);
            }
            if (cursor != null) {
                // Ties the cursor to the requested URI so a notifyChange on it, as insert sends,
                // makes observers requery; a SQLite failure returns null instead of throwing.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (SQLiteException ex) {
            Logger.e(mLogTag, "Exception while executing query.");
            Logger.logException(mLogTag, ex);
            cursor = null;
        }
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = DatabaseManager.getWritableDatabase(getContext());
		int noResults = 0;
		try {
			// Runs outside a transaction and sends no change notification; a failure is printed
			// and reported as 0 rows updated.
			noResults = db.update("dynamic_feed", values, selection, selectionArgs);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		return noResults;
	}

	/**
	 * Deletes all rows of one group type in a transaction, then notifies observers of the base
	 * dynamic_feed URI.
	 */
	public static void clearFeedTable(Context ctx, FeedManager.FeedGroupType groupType) {
		SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
		db.beginTransaction();
		try {
		    db.delete("dynamic_feed", "group_type" + "=?", new String[] {String.valueOf(groupType.getValue())});
	        db.setTransactionSuccessful();
	        CoreApplication.getInstance().getApplicationContext().getContentResolver().notifyChange(getContentUri(), null);
        } catch (SQLiteException e) {
        	e.printStackTrace();
        } finally {
        	db.endTransaction();
        }
	}

    /**
     * Deletes rows matching a group type and a category stored in feed_sort_number_1; unlike the
     * single-filter version it sends no change notification.
     */
    public static void clearFeedTable(Context ctx, FeedManager.FeedGroupType groupType, int categoryId) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
        db.beginTransaction();
        try {
            final String query = "group_type" + "=? AND " + "feed_sort_number_1" + "=?";
            int count = db.delete("dynamic_feed", query, new String[] {String.valueOf(groupType.getValue()), String.valueOf(categoryId)});
            Log.d(mLogTag, "clearFeedTable(): Deleted rows = " + count + " for categoryId = " + categoryId + " and groupType = " + groupType);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public static void clearFeedTable(Context ctx, FeedManager.FeedGroupType groupType, int categoryId, String feedName) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(ctx);
        db.beginTransaction();
        try {
            int count;
            // With a null or empty feed name this behaves like the category-only clear; otherwise
            // feed_name is matched with LIKE, so % or _ in feedName act as wildcards.
            if (TextUtils.isEmpty(feedName)) {
                count = db.delete("dynamic_feed", "group_type" + "=? AND " + "feed_sort_number_1" + "=?",
                        new String[]{String.valueOf(groupType.getValue()), String.valueOf(categoryId)});
            } else {
                count = db.delete("dynamic_feed", "group_type" + "=? AND " + "feed_sort_number_1" + "=? AND " + "feed_name" + " LIKE ?",
                        new String[]{String.valueOf(groupType.getValue()), String.valueOf(categoryId), feedName});
            }
            Log.d(mLogTag, "clearFeedTable(): Deleted rows = " + count + " for categoryId = " + categoryId + ", groupType = " + groupType + " and feedName = " + feedName);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

	/**
	 * Returns the start_date text of the row with the smallest start_date_ms when ascending is
	 * true, or the largest when false, and null if the table has no rows. getString(2) reads
	 * start_date, the third column of the projection.
	 */
	public static String getTopDatedItem(Context ctx, boolean ascending)
	{
		SQLiteDatabase db = DatabaseManager.getReadableDatabase(ctx);
		
		Cursor cursor = db.query(false, "dynamic_feed", new String[]{"_id", "start_date_ms", "start_date"},
				null, null, null, null, "start_date_ms" + (ascending?" ASC":" DESC"), "1");
		
		String minDate = null;
		
		if (cursor.moveToFirst())
			minDate = cursor.getString(2);

		cursor.close();
		return minDate;
	} 
}
